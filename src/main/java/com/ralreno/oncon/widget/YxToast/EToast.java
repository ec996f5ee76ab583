package com.ralreno.oncon.widget.YxToast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.OverlayPermission;

/**
 * Toast shown by adding a system toast's view directly to the WindowManager and hiding it with its
 * own timer. The static fields are shared, so only one EToast is visible at a time.
 */
public class EToast {

	/**
	 * Show the view for a short duration.
	 */
	public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
	/**
	 * Show the view for a long duration.
	 */
	public static final int LENGTH_LONG = Toast.LENGTH_LONG;

	private static Toast currentToast;

	private static View currentView;

	private static Timer currentTimer;

	private static Handler currentHandler;

	private WindowManager windowManager;

	private Toast toast;

	/**
	 * Duration in milliseconds. Style values other than the two lengths keep 2000.
	 */
	private Long duration = 2000l;

	private WindowManager.LayoutParams params;

	private CharSequence message;

	/**
	 * Builds a toast view that is added to the WindowManager directly.
	 * The view and window parameters are only created while no toast is showing.
	 */
	private EToast(Context context, CharSequence message, int style) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.message = message;
		switch (style) {

		case LENGTH_LONG:
			duration = 3500l;
			break;

		case LENGTH_SHORT:
			duration = 2000l;
			break;
		default:
			break;
		}

		// An instance made while another is showing gets no toast or params. Its show() only swaps
		// the visible text and restarts the timer.
		if (currentToast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			currentView = toast.getView();

			params = new WindowManager.LayoutParams();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.format = PixelFormat.TRANSLUCENT;
			params.windowAnimations = -1;
			params.setTitle("EToast");
			params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			params.y = 200;
			// Above API 23 an overlay type is set only when overlay permission is granted. From
			// API 26 TYPE_APPLICATION_OVERLAY takes the place of TYPE_PHONE.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				boolean hasPermission = OverlayPermission.isGranted(context);
				if (hasPermission) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
					} else {
						params.type = WindowManager.LayoutParams.TYPE_PHONE;
					}
				}

			} else {
				params.type = WindowManager.LayoutParams.TYPE_TOAST;
			}
		}

		if (currentHandler == null) {
			// The handler binds to the creating thread's looper, so that thread must have one.
			// hide() then runs there rather than on the timer thread.
			currentHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					hide();
				}
			};
		}
	}

	public static EToast makeTextFromResource(Context context, int resId, int duration) {
		return makeText(context, context.getText(resId).toString(), duration);
	}

	/**
	 * Make a toast with the given text and duration style.
	 */
	public static EToast makeText(Context context, CharSequence text, int duration) {
		return new EToast(context, text, duration);
	}

	/**
	 * Remove the view from the window and clear the shared toast state.
	 */
	public void hide() {
		try {
			// removeView throws IllegalArgumentException when the view was never attached, for
			// example after a failed addView.
			windowManager.removeView(currentView);
		} catch (IllegalArgumentException e) {
		}
		// Requires show() to have run, otherwise currentTimer and currentToast are null.
		currentTimer.cancel();
		currentToast.cancel();
		currentTimer = null;
		toast = null;
		currentToast = null;
		currentView = null;
		// Clearing the handler makes the next EToast create a fresh one.
		currentHandler = null;
	}

	/**
	 * Set the location at which the notification should appear on the screen.
	 */
	public void setGravity(int gravity) {
		if (params != null) {
			params.gravity = gravity;
		}
	}

	/**
	 * Update the text in a Toast that was previously created using one of the makeText() methods.
	 * @param s The new text for the Toast.
	 */
	public void setText(CharSequence s) {
		message = s;
		if (toast != null) {
			toast.setText(s);
		}
	}

	/**
	 * Set how long to show the view for, in milliseconds.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Make the view visible for the duration.
	 */
	public void show() {
		// Without a toast of its own and with none showing, there is nothing to display.
		if (currentToast == null && toast == null) {
			return;
		}
		if (currentToast == null) {
			currentToast = toast;
			try {
			    windowManager.addView(currentView, params);
            } catch (Throwable e) {
			    e.printStackTrace();
            }

			currentTimer = new Timer();

		} else {
			// A repeat show cancels the pending hide. Showing at 0 ms and again at 1500 ms with a
			// 2000 ms duration hides at 3500 ms.
			currentTimer.cancel();
			currentToast.setText(message);
		}

		currentTimer = new Timer();
		currentTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				currentHandler.sendEmptyMessage(1);
			}
		}, duration);
	}
}
