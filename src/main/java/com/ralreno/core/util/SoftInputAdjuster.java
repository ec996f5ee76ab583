/*
 * Resizes an activity's root content view so it stays above the soft keyboard. assist creates an
 * instance whose constructor registers a global layout listener on the first child of
 * android.R.id.content, and the listener keeps the instance alive. On each layout pass it measures
 * the window's visible frame, infers the keyboard height from the shrink and sets the child's
 * layout height, using -1 (MATCH_PARENT) to restore full size. assist must run after
 * setContentView, since the content frame needs a child.
 */
package com.ralreno.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Description:对于 adjustResize，由windowSoftInputMode="adjustResize"决定的，会自
 * 动适应键盘大小。同样存在一个问题：不支持动态调整。   还有一个弊端：就是有时fitsSystemWindows = true后，布局为底部虚拟导航栏和键盘的
 * 空白间隔。
 * 使用该类即可解决以上问题。
 *
 **/

public class SoftInputAdjuster {

	private static final String STATUS_BAR_HEIGHT = "status_bar_height";

	private static final String NAVIGATION_BAR_HEIGHT = "navigation_bar_height";

	private static final String NAVIGATION_BAR_WIDTH = "navigation_bar_width";

	/**
	 * Read once in the constructor; added back on KitKat and later while the keyboard is shown.
	 */
	private int statusBarHeight = 0;

	private View contentView;

	/**
	 * Last visible frame height seen; the listener only acts when it changes, so it does not react
	 * again to its own requestLayout.
	 */
	private int previousVisibleHeight = 0;

	private FrameLayout.LayoutParams contentLayoutParams;

	private int extraHeight = 0;

	private SoftInputAdjuster(final Activity activity) {
		statusBarHeight = getStatusBarHeight(activity);

        final FrameLayout content = (FrameLayout)activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
		
		contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				int rootHeight = content.getRootView().getHeight();
				int availableHeight  = content.getHeight();
				int curVisibleHeight = computeVisibleHeight();
				if (curVisibleHeight != previousVisibleHeight) {
					previousVisibleHeight = curVisibleHeight;
					int keybordHeight = availableHeight  - curVisibleHeight;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
						if (keybordHeight > 0) {
							// 多窗口模式下适配，并不是经常会走到这儿（键盘弹出会让高度减半，一般不会有这么大的差异）
							setContentHeight(availableHeight  - keybordHeight);
						} else {
							// 全屏模式下： 程序刚启动时设置一次不会出现问题，当软键盘收起来时也会设置一次，还是会正常显示
							setContentHeight(-1);
						}
					} else if (keybordHeight > availableHeight / 6) {
						// A drop of more than a sixth of the content height counts as the
						// keyboard: with content 1920 and visible 1100, 820 exceeds 320, so the
						// height becomes 1100 plus the status bar height on KitKat and later.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
							setContentHeight(availableHeight  - keybordHeight + statusBarHeight);
						} else {
							setContentHeight(availableHeight  - keybordHeight);
						}
					} else {
						// Smaller drops count as no keyboard and restore MATCH_PARENT.
						setContentHeight(-1);
					}
				}
			}
		});
	}

	public static void assist(Activity activity) {
		new SoftInputAdjuster(activity);
	}

	private int computeVisibleHeight() {
		Rect frameRect = new Rect();
		contentView.getWindowVisibleDisplayFrame(frameRect);
		return frameRect.bottom - frameRect.top;
	}

	private int computeVisibleWidth() {
		Rect frameRect = new Rect();
		contentView.getWindowVisibleDisplayFrame(frameRect);
		return frameRect.right - frameRect.left;
	}

	private static int getSystemDimen(Context context, String key) {
		// getIdentifier gives 0 when the framework has no such dimen, and getDimensionPixelSize
		// then throws Resources.NotFoundException.
		int resourceId = context.getResources().getIdentifier(key, "dimen", "android");
		return context.getResources().getDimensionPixelSize(resourceId);
	}

	/**
	 * Returns the navigation bar height.
	 */
	private static int getNavigationBarHeight(Activity activity) {
		int height = 0;
		if (hasNavigationBar(activity)) {
			height = getSystemDimen(activity, NAVIGATION_BAR_HEIGHT);
		}
		return height;
	}

	/**
	 * Returns the navigation bar width.
	 */
	@SuppressWarnings("unused")
	private static int getNavigationBarWidth(Activity activity) {
		int width = 0;
		if (hasNavigationBar(activity)) {
			width = getSystemDimen(activity, NAVIGATION_BAR_WIDTH);
		}
		return width;
	}

	private static int getStatusBarHeight(Activity activity) {
		return getSystemDimen(activity, STATUS_BAR_HEIGHT);
	}

	/**
	 * Detect if the devices has navigation bar.
	 *
	 * @param activity the activity under the devices.
	 * @return {@code true} if detected, {@code false} otherwise.
	 */
	private static boolean hasNavigationBar(Activity activity) {
		// A navigation bar is assumed when the real display size exceeds the size available to
		// apps in either direction; before KitKat the real metrics stay zero, so the result is
		// false.
		Display d = activity.getWindowManager().getDefaultDisplay();

		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			d.getRealMetrics(realDisplayMetrics);
		}

		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);

		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;

		return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
	}
	
	private void setContentHeight(int validheight) {
		// Requesting layout only on a real change avoids a layout loop, since each layout fires
		// the listener again.
		if (contentLayoutParams.height != validheight) {
			contentLayoutParams.height = validheight;
			contentView.requestLayout();
		}
	}

}
