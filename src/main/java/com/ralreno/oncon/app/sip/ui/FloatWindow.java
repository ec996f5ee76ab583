/*
 * Keeps at most one overlay icon in static state. show adds it through the application's
 * WindowManager and remembers it, dismiss removes and forgets it, and isShowing reports whether
 * one is held. The icon's tap handler reads the static listener at tap time, so setClickListener
 * can change the target while it is shown. Every public method synchronizes on the class, so
 * concurrent show calls cannot add two icons.
 */
package com.ralreno.oncon.app.sip.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralreno.core.util.Log;

/**
 * 会议、通话转入后台时显示的悬浮窗，点击回到会议或通话页面。同一时间只有一个。
 */
public class FloatWindow {

    /** 悬浮窗点击回调 */
    public interface FloatClickListener {
        void onClick(View view);
    }

    /** 视频会议 */
    public static final int TYPE_VIDEO = 1;
    /** 语音通话 */
    public static final int TYPE_AUDIO = 2;

    /**
     * Non-null only between a successful add and the next dismiss; a failed add leaves it null, so
     * show can be retried.
     */
    private static View floatView;
    private static FloatClickListener clickListener;

    public static synchronized boolean isShowing() {
        return floatView != null;
    }

    public static synchronized void setClickListener(FloatClickListener listener) {
        clickListener = listener;
    }

    /**
     * @param type TYPE_VIDEO 或 TYPE_AUDIO，决定悬浮窗图标
     */
    public static synchronized void show(Context context, int type) {
        // A second show is ignored even with another type; dismiss first to change the icon.
        if (floatView != null) {
            return;
        }
        try {
            Context app = context.getApplicationContext();
            ImageView view = new ImageView(app);
            view.setImageResource(type == TYPE_VIDEO ? android.R.drawable.presence_video_online
                    : android.R.drawable.sym_action_call);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FloatClickListener l = clickListener;
                    if (l != null) {
                        l.onClick(v);
                    }
                }
            });
            // TYPE_APPLICATION_OVERLAY is required from Android O on; older releases use
            // TYPE_PHONE.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
            floatView = view;
        } catch (Throwable t) {
            // 没有悬浮窗权限时不显示
            Log.error(t);
        }
    }

    public static synchronized void dismiss(Context context) {
        if (floatView == null) {
            return;
        }
        try {
            ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                    .removeView(floatView);
        } catch (Throwable t) {
            Log.error(t);
        }
        // Cleared even when removal threw, so a later show can add a fresh icon.
        floatView = null;
    }
}
