package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.oncon.R;

/**
 * Full-width popup shown at the top right, with scan and chip items.
 */
public class AppMenuPopup extends PopupWindow implements View.OnClickListener {

    private View menuView;
    private Context context;
    public TextView scanView, chipView;
    private OnMenuItemClickListener listener;

    public interface OnMenuItemClickListener {
        /**
         * Called when user clicks an item.
         *
         * @param id The view id of the clicked item.
         */
        void onMenuItemClick(int id);
    }

    @SuppressLint("ClickableViewAccessibility")
    public AppMenuPopup(Activity context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.appcenter_menu_pop, null);

        scanView = (TextView) menuView
                .findViewById(R.id.scan_TV);
        chipView = (TextView) menuView
                .findViewById(R.id.chip_TV);

        // Both items route through onClick below, which forwards their ids.
        scanView.setOnClickListener(this);
        chipView.setOnClickListener(this);

        // 设置弹出窗体的View
        this.setContentView(menuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // The popup and its content are both focusable so the key listener below receives BACK.
        menuView.setFocusable(true);
        menuView.setFocusableInTouchMode(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimTop);
        // 不设置背景
        this.setBackgroundDrawable(null);

        // 手指在菜单区域上方或下方抬起时关闭弹窗
        menuView.setOnTouchListener(new View.OnTouchListener() {
            // Consumes every touch that reaches the menu root. Dismissal happens only on
            // ACTION_UP.
            public boolean onTouch(View v, MotionEvent event) {
                int height = menuView.findViewById(
                        R.id.webview_menu_pop_RL
                ).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        dismiss();
                    }
                    if (y < height) {
                        dismiss();
                    }


                }
                return true;
            }
        });

        // With no background set, BACK is handled here. Returning false lets the event continue
        // after the dismiss.
        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Shown 75dp below the top of the parent's window, aligned right. A second call closes it.
     */
    public void toggle(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            int yOffset = ImageMediaUtils.dpToPx(context,75);
            showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, yOffset);
        }
    }

    public void show(View parent) {
        if (!isShowing()) {
            toggle(parent);
        }
    }

    /**
     * Set listener for click item.
     *
     * @param listener The listener.
     */
    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        // Only the first listener is kept. Later calls, including null, are ignored.
        if (this.listener == null)
            this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked item's id. The popup stays open unless the listener dismisses it.
        int id = v.getId();
        if (id == R.id.scan_TV) {
            if (listener != null) {
                listener.onMenuItemClick(R.id.scan_TV);
            }
        } else if (id == R.id.chip_TV) {
            if (listener != null) {
                listener.onMenuItemClick(R.id.chip_TV);
            }
        }
    }


}
