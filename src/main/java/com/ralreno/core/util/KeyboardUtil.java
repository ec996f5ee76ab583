/*
 * Estimates the soft keyboard's height from how much the topLayout view shrinks when the keyboard
 * opens, and shows or hides the keyboard for an EditText. recordRootViewHeight, or initSoftInput,
 * must first store the view's full height while the keyboard is closed; later measurements
 * subtract the current height from it. The static fields are shared by all callers, and each
 * positive measurement is also saved to the application settings.
 */
package com.ralreno.core.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

public class KeyboardUtil {
    /**
     * Read from application resources when the class loads, so the application instance must exist
     * by then.
     */
    public static final int DEFAULT_KEYBOARD_HEIGHT = MyApplication
            .getInstance().getResources().getDimensionPixelSize(R.dimen.dp287);
    /**
     * Zero until recorded, which makes every measured difference non-positive and the keyboard
     * reported as hidden.
     */
    public static int rootViewHeight = 0;
    /** The keyboard height last measured; the default until one is measured. */
    public static int keyboardHeight = DEFAULT_KEYBOARD_HEIGHT;

    /**
     * 获取键盘高度
     * 键盘的弹出隐藏会影响 rootView 内部 topLayout 的高度，由此获取其高度改变间接获得键盘高度
     */
    private static int getSoftInputHeight(final Context context) {
        View topLayout = null;
        if (context instanceof Activity) {
            // 根据指定的资源 id 寻找对应的 顶级父View
            topLayout = ((Activity) context).findViewById(R.id.topLayout);
        }
        if (topLayout == null)
            return 0;
        // 记录的初始高度减去当前 topLayout 的高度即键盘高度
        int rootLayoutHeight = topLayout.getHeight();
        // For example, a recorded 1800 px and a current 1100 px give 700 px.
        int softInputHeight = rootViewHeight - rootLayoutHeight;
        Log.print("height", "ROOT_VIEW_HEIGHT:" + rootViewHeight + ";rootLayoutHeight:"
                + rootLayoutHeight + ";softInputHeight:" + softInputHeight);
        if (softInputHeight > 0) {
            // 保存键盘高度
            MyApplication.getInstance().settings.setKeyboardHeight(softInputHeight);
            keyboardHeight = softInputHeight;
            return softInputHeight;
        }
        return 0;
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, EditText editText) {
        if (context != null && editText != null) {
            ((InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    public static void recordRootViewHeight(Activity activity) {
        View view = activity.findViewById(R.id.topLayout);
        if (view == null)
            return;
        // A zero height means the view is not laid out yet, so the previous value is kept.
        if (view.getHeight() <= 0)
            return;
        rootViewHeight = view.getHeight();
    }

    /**
     * 键盘是否弹出
     */
    public static boolean isKeyboardShown(Context context) {
        // Also refreshes keyboardHeight and the saved setting whenever the keyboard is found open.
        return getSoftInputHeight(context) > 0 ? true : false;
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(final Context context,
                                    final EditText newText, final boolean isReget) {
        // newText must be non-null; unlike hideKeyboard, there is no null check here.
        newText.requestFocus();
        ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(newText, 0);

        if (isReget) {
            // 延迟后重新计算键盘高度
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSoftInputHeight(context);
                }
            }, 200);
        }
    }


    public static void hideSoftInput(Context context, EditText editText) { hideKeyboard(context, editText); }
    public static void showKeyboard(Context context, EditText editText) { showKeyboard(context, editText, false); }
    public static void initSoftInput(Activity activity) { recordRootViewHeight(activity); }

    public static void setSoftInputShown(Context context, EditText editText, boolean shown) {
        if (shown) {
            showKeyboard(context, editText, false);
        } else {
            hideKeyboard(context, editText);
        }
    }
}
