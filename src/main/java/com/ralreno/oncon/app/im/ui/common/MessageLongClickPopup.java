/*
 * Shows a popup with a transparent background that holds a grid of menu items, used as the
 * long-press menu for a message. setItems refills the item list and resizes the grid to at most
 * five columns. setArrowSide shows either the top or the bottom arrow view and moves it sideways.
 * When a grid item is tapped, the popup is dismissed before the chosen MenuItem2 is handed to
 * listener. A touch released above, below or to the left of the grid closes the popup, and so does
 * the back key.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.web.WebViewRightMenuItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息内容长按事件弹框
 */

public class MessageLongClickPopup extends PopupWindow {
    /**
     * Upper bound on the number of grid columns; with more items than this, the grid wraps onto
     * extra rows.
     */
    private static final int MAX_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_SPAN_COUNT = 5;

    private Context context;
    /**
     * Set by the caller and may stay null, in which case a tap only dismisses the popup.
     */
    public OnItemClickListener listener;
    /**
     * Created once here and handed to the adapter; setItems refills this same list object rather
     * than replacing the field.
     */
    private List<MenuItem2> items;

    private IMListPMAdapter adapter;
    private WebViewRightMenuItemDecoration itemDecoration;
    private int spanCount = DEFAULT_SPAN_COUNT;

    public View contentView;
    public View bottomView;
    public View topView;
    private RecyclerView recyclerView;

    public MessageLongClickPopup(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.app_im_message_onlongclick_popwindow, null);

        recyclerView = contentView.findViewById(R.id.rv);
        topView = contentView.findViewById(R.id.top);
        bottomView = contentView.findViewById(R.id.bottom);

        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));//使点击popupwindow外屏幕其它地方能够消失

        // Only the release is checked, so a press that ends inside the grid's span keeps the popup
        // open. Returning true consumes every touch that reaches the content view itself.
        contentView.setOnTouchListener((v, event) -> {
            int height = contentView.findViewById(R.id.rv).getTop();
            int height1 = contentView.findViewById(R.id.rv).getBottom();
            int height2 = contentView.findViewById(R.id.rv).getLeft();
            int y = (int) event.getY();
            int x = (int) event.getX();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height || y > height1) {
                    dismiss();
                } else if (x < height2) {
                    dismiss();
                }
            }
            return true;

        });

        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {//监听返回键
                    dismiss();
                }
                // Returning false lets the back key go on to its default handling after the
                // dismiss.
                return false;
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        itemDecoration = new WebViewRightMenuItemDecoration();
        items = new ArrayList<>();
        adapter = new IMListPMAdapter(context, items);
        adapter.listener = new IMListPMAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The popup is already dismissed when the listener runs; pos indexes the same list
                // object the adapter was given.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(items.get(pos));
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }


    /**
     * The old items are cleared before addAll, so a null list throws with the popup left empty.
     * Column count example: 3 items give 3 columns in one row, while 0 or 8 items give 5 columns.
     */
    public void setItems(List<MenuItem2> items) {
        this.items.clear();
        this.items.addAll(items);
        // spanCount
        spanCount = (items.size() > 0 && items.size() <= MAX_VISIBLE_ITEMS) ? items.size() : MAX_VISIBLE_ITEMS;
        // decoration
        if (items.size() <= spanCount) {
            // items.size() <= spanCount means every item fits on one row, so the divider
            // decoration is removed; otherwise it is added once. The count check looks at all
            // decorations on the grid, not only this one.
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
        } else {
            if (recyclerView.getItemDecorationCount() <= 0) {
                recyclerView.addItemDecoration(itemDecoration);
            }
        }
        // A fresh GridLayoutManager is installed so the new column count is used before the
        // adapter is told to rebind.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置消息框对着屏幕的那一端
     *
     * @param isTop            true 在上
     * @param arrowCenterpoint 箭头的中心
     */
    public void setArrowSide(boolean isTop, int arrowCenterpoint) {
        // arrowCenterpoint is written unchanged as the left margin of the arrow view being shown,
        // and the hidden view keeps its old margin. The cast requires both arrow views to sit
        // inside a LinearLayout.
        if (isTop) {
            topView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topView.getLayoutParams();
            params.leftMargin = arrowCenterpoint;
        } else {
            topView.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
            params.leftMargin = arrowCenterpoint;
        }
    }


    public void onDismissed() {

    }


    /**
     * Receives the MenuItem2 that was tapped, after the popup has already been dismissed.
     */
    public interface OnItemClickListener {
        void onItemClick(MenuItem2 item);
    }

}
