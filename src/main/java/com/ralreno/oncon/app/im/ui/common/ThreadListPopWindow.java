/*
 * Pops up a vertical list of MenuItem2 entries below an anchor view and reports the tapped entry's
 * key instead of its position. As in RightMenuPopWindow, setItems fills the list the adapter
 * holds, a click dismisses before calling itemListener, and outside taps and the back key dismiss;
 * this variant has no divider decoration and always opens below the anchor.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

public class ThreadListPopWindow extends PopupWindow {

    private IMListPMAdapter adapter;
    private List<MenuItem2> items;
    private Context context;
    private RecyclerView recyclerView;
    public View contentView;
    /**
     * Optional; receives MenuItem2.key of the tapped entry, and when null a click only dismisses.
     */
    public ItemClickListener itemListener;

    public ThreadListPopWindow(Context context) {
        super(context);

        this.context = context;
        contentView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_im_thread_list_right_popwindow, null);
        recyclerView = contentView.findViewById(R.id.rv);
        setContentView(contentView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // 实例化一个ColorDrawable颜色为透明
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView.setOnTouchListener((v, event) -> {
            // 当点击屏幕时，使popWindow消失
            int top = contentView.findViewById(R.id.rv).getTop();
            // right holds the list's bottom edge, used as the lower bound of the y test.
            int right = contentView.findViewById(R.id.rv).getBottom();
            int left = contentView.findViewById(R.id.rv).getLeft();

            int y = (int) event.getY();
            int x = (int) event.getX();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < top || y > right) {
                    dismiss();
                } else {
                    // Only the left side is checked on x, so an ACTION_UP to the right of the list
                    // within its vertical range keeps the window open.
                    if (x < left) {
                        dismiss();
                    }
                }
            }
            return true;
        });
        contentView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }
            return false;
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        items = new ArrayList<>();
        adapter = new IMListPMAdapter(context, items);
        adapter.listener = new IMListPMAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                dismiss();
                if (itemListener != null) {
                    // The key is read from the current items at click time, so pos must index that
                    // list.
                    itemListener.onItemClick(items.get(pos).key);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Entries are copied into the adapter's list, so adding to or removing from the caller's list
     * afterwards does not change the popup.
     */
    public void setItems(List<MenuItem2> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }



    public void showAt(View v) {
        View contentView = this.contentView;
        // 弹出窗体与锚点控件的位置信息
        int[] location = new int[2];
        int[] location_v = new int[2];
        // 获取控件在屏幕上的位置
        v.getLocationOnScreen(location_v);

        int height = v.getHeight();
        int width = v.getWidth();

        int screenWidth = v.getContext().getResources().getDisplayMetrics().widthPixels;
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int verMargin = v.getResources().getDimensionPixelSize(R.dimen.dp8);
        int horMargin = v.getResources().getDimensionPixelSize(R.dimen.dp10);
        int yOffset = v.getResources().getDimensionPixelSize(R.dimen.dp5);

        int contentViewHeight = contentView.getMeasuredHeight();
        int contentViewWidth = contentView.getMeasuredWidth();

        // Centred on the anchor, then pinned to horMargin on the left or pulled in to horMargin
        // from the right edge, as in RightMenuPopWindow.
        location[0] = location_v[0] + width / 2 - contentViewWidth / 2;
        if (location[0] <= horMargin) {
            location[0] = horMargin;
        } else if (location[0] + contentViewWidth > (screenWidth - horMargin)) {
            int diff = (location[0] + contentViewWidth) - screenWidth;
            location[0] = location[0] - (diff + horMargin);
        }
        // The clamped x is then shifted right by yOffset, so with a 5 px offset a popup pinned at
        // 850 opens at 855, and a right-clamped popup ends yOffset past the margin.
        location[0] = location[0] + yOffset;

        // There is no room check: the top sits verMargin above the anchor's bottom, so an anchor
        // top of 300 and height of 100 with an 8 px margin give 392.
        location[1] = location_v[1] + height - verMargin;
        // 在指定的位置显示PopupWindow
        showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    public interface ItemClickListener {
        public void onItemClick(String key);
    }
}
