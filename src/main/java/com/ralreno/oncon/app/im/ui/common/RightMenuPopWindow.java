/*
 * Pops up a vertical list of BizFuncData entries next to an anchor view and reports the tapped
 * position. setItems copies entries into the list the adapter already holds, an item click
 * dismisses the window and then calls menuListener, and showAt measures the content to centre it
 * on the anchor, clamped to the screen's side margins, above the anchor when there is room and
 * below otherwise. Taps outside the list area and the back key also dismiss it.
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
import com.ralreno.oncon.app.web.WebViewRightMenuItemDecoration;
import com.ralreno.oncon.data.BizFuncData;

import java.util.ArrayList;
import java.util.List;

public class RightMenuPopWindow extends PopupWindow {

    private IMGroupMsgMoreAppPMAdapter adapter;
    private List<BizFuncData> items;
    private Context context;
    private RecyclerView recyclerView;
    public View contentView;
    private WebViewRightMenuItemDecoration decoration;
    /**
     * Optional; when null, item clicks only dismiss.
     */
    public MenuItemListener menuListener;

    public RightMenuPopWindow(Context context) {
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
        // The window and its content must be focusable for the back key listener below to receive
        // key events.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // 实例化一个ColorDrawable颜色为透明
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Consumes every touch. On ACTION_UP it dismisses when y falls outside the list's
        // top-to-bottom range or x lies left or right of the list.
        contentView.setOnTouchListener((v, event) -> {
            // 当点击屏幕时，使popWindow消失
            int top = contentView.findViewById(R.id.rv).getTop();
            // right holds the list's bottom edge and is the lower bound for the y test.
            int right = contentView.findViewById(R.id.rv).getBottom();
            int left = contentView.findViewById(R.id.rv).getLeft();

            int y = (int) event.getY();
            int x = (int) event.getX();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < top || y > right) {
                    dismiss();
                } else {
                    if (x < left || x > contentView.findViewById(R.id.rv).getRight()) {
                        dismiss();
                    }
                }
            }
            return true;
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                // Returning false lets the back event keep propagating after dismissal.
                return false;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        decoration = new WebViewRightMenuItemDecoration(Color.parseColor("#F2F3F3"));
        decoration.dividerSize = 2;
        recyclerView.addItemDecoration(decoration);
        items = new ArrayList<>();
        // The adapter keeps this same list instance, which is why setItems mutates it instead of
        // replacing it.
        adapter = new IMGroupMsgMoreAppPMAdapter(context, items);
        adapter.listener = new IMGroupMsgMoreAppPMAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos is an index into items as last set through setItems.
                dismiss();
                if (menuListener != null) {
                    menuListener.onItemClick(pos);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    public void setItems(List<BizFuncData> items) {
        // A null list throws from addAll after the old entries have already been cleared.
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
        // Measuring with unspecified specs yields the content's natural size before the window has
        // been shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int verMargin = v.getResources().getDimensionPixelSize(R.dimen.dp10);
        int horMargin = v.getResources().getDimensionPixelSize(R.dimen.dp10);
        int yOffset = v.getResources().getDimensionPixelSize(R.dimen.dp5);

        int contentViewHeight = contentView.getMeasuredHeight();
        int contentViewWidth = contentView.getMeasuredWidth();

        // Example with a 1080 px screen and a 30 px side margin: an anchor at x 1000, 60 wide,
        // with 200 px of content gives 930; its right edge 1130 passes 1050, so diff is 50 and x
        // becomes 850, ending 30 px from the edge. A result of 20 would instead snap to 30.
        location[0] = location_v[0] + width / 2 - contentViewWidth / 2;
        if (location[0] <= horMargin) {
            location[0] = horMargin;
        } else if (location[0] + contentViewWidth > (screenWidth - horMargin)) {
            int diff = (location[0] + contentViewWidth) - screenWidth;
            location[0] = location[0] - (diff + horMargin);
        }

        // Placing above needs more than verMargin between the screen top and the popup; anchor top
        // 300 and content height 250 leave 50, so it opens above and overlaps the anchor by
        // yOffset, as the below case also does.
        boolean hasTopSpace = location_v[1] - contentViewHeight > verMargin;

        if (hasTopSpace) {
            location[1] = location_v[1] - contentViewHeight + yOffset;
        } else {
            location[1] = location_v[1] + height - yOffset;
        }
        // 在指定的位置显示PopupWindow
        showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    public interface MenuItemListener {
        public void onItemClick(int pos);
    }
}
