/*
 * Provides a full-width popup menu for a web page with share-screen, share, copy-URL,
 * open-in-browser and report items, shown near the top-right corner. The constructor inflates the
 * layout, picks the report item or the share-screen item from AppSettings.reportMenuEnabled, and
 * sends every item click through onClick to one ItemClickListener, which receives the item's view
 * id. toggle opens or closes the menu; a release above or below the menu body closes it too, and
 * the back key closes it once the menu has focus.
 */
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

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.oncon.R;

public class ShareMenu extends PopupWindow implements View.OnClickListener {

    private View menuView;
    private Context context;
    /**
     * These are public so callers can change an item's visibility or text after construction.
     */
    public  View  shareScreenView,shareView,copyUrlView,openInBrowserView,reportView;
    private ItemClickListener listener;

    public interface ItemClickListener {
        /**
         * Called when user clicks an item.
         *
         * @param id The view id of the clicked item.
         */
        void onItemClick(int id);
    }

    @SuppressLint("ClickableViewAccessibility")
    public ShareMenu(Activity context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.webview_menu_pop, null);

        shareScreenView =  menuView.findViewById(R.id.shareScreen_TV);
        shareView =  menuView.findViewById(R.id.share_TV);
        copyUrlView =  menuView.findViewById(R.id.copy_url_TV);
        openInBrowserView =  menuView.findViewById(R.id.open_in_browser_TV);
        reportView =  menuView.findViewById(R.id.Report_TV);
                // Exactly one of the report and share-screen items is visible. The choice is made
                // once, at construction, so a later change to the flag does not affect a menu that
                // already exists.
                if(AppSettings.reportMenuEnabled){
                    reportView.setVisibility(View.VISIBLE);
                    shareScreenView.setVisibility(View.GONE);
                }else{
                    reportView.setVisibility(View.GONE);
                    shareScreenView.setVisibility(View.VISIBLE);
                }
        reportView.setOnClickListener(this);

        shareScreenView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        copyUrlView.setOnClickListener(this);
        openInBrowserView.setOnClickListener(this);

        // 设置弹出窗体的View
        this.setContentView(menuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // The content view must be able to take focus for the key listener below to receive the
        // back key.
        menuView.setFocusable(true);
        menuView.setFocusableInTouchMode(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimTop);
        // 不设置背景
        this.setBackgroundDrawable(null);

        // 手指在菜单区域上方或下方抬起时关闭弹窗
        menuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // These are the top and bottom of the menu body, in menuView's coordinates, the
                // same ones event.getY() uses. Example: with the body spanning 0 to 400 px, a
                // release at y 600 is below the bottom and dismisses the menu; a release at 200 is
                // inside and leaves it open.
                int height = menuView.findViewById(
                        R.id.webview_menu_pop_RL
                ).getTop();
                int bottom = menuView.findViewById(
                        R.id.webview_menu_pop_RL
                ).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > bottom) {
                        dismiss();
                    }
                    if (y < height) {
                        dismiss();
                    }


                }
                // Returning true consumes every touch that reaches menuView itself, which is
                // needed to get ACTION_UP after ACTION_DOWN; touches that an item handles do not
                // reach this listener.
                return true;
            }
        });

        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the menu but returns false, so the key event still goes on to
                // other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * The offset is 65 dp converted to pixels, so the gap from the top stays the same physical
     * size on any screen density; an x offset of 0 aligns the menu with the right edge.
     */
    public void toggle(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            int yOffset = ImageMediaUtils.dpToPx(context,65);
            showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, yOffset);
        }
    }

    /**
     * Set listener for click item.
     *
     * @param listener The listener.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        // Once a listener is stored, later calls are ignored, so the menu cannot be pointed at
        // another listener. A call with null stores nothing, so a later call can still set one.
        if (this.listener == null)
            this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each branch passes the clicked view's own id. The menu is not dismissed here, so the
        // listener must close it if needed.
        int id = v.getId();
        if (id == R.id.shareScreen_TV) {
            if (listener != null) {
                listener.onItemClick(R.id.shareScreen_TV);
            }
        } else  if (id == R.id.share_TV) {
            if (listener != null) {
                listener.onItemClick(R.id.share_TV);
            }
        } else  if (id == R.id.copy_url_TV) {
            if (listener != null) {
                listener.onItemClick(R.id.copy_url_TV);
            }
        } else  if (id == R.id.open_in_browser_TV) {
            if (listener != null) {
                listener.onItemClick(R.id.open_in_browser_TV);
            }
        } else if (id == R.id.Report_TV) {
            if (listener != null) {
                listener.onItemClick(R.id.Report_TV);
            }
        }
    }



}
