/*
 * Chooses once, at construction, between a system Toast and an EToast and keeps the choice in
 * impl. show, setText and cancel dispatch on its type. If no context is usable, impl stays null
 * and all three do nothing.
 */
package com.ralreno.oncon.widget.YxToast;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastWrapper {
	/**
	 * Holds a Toast, an EToast or null.
	 */
	private Object impl;

	private ToastWrapper(Context context, CharSequence text, int duration) {
	    this(context, text, duration, true);
	}

	public static ToastWrapper makeTextFromResource(Context context, int resId, int duration) {
        return new ToastWrapper(context, resId, duration);
    }
	public static ToastWrapper makeText(Context context, CharSequence text, int duration) {
		return new ToastWrapper(context, text, duration);
	}

	/**
	 * Passing false skips the system Toast, so the duration in milliseconds and the gravity take
	 * effect whenever an EToast can be built.
	 */
	public static ToastWrapper makeTextWithDuration(Context context, CharSequence text, long duration, int gravity) {
		ToastWrapper tw = new ToastWrapper(context, text, Toast.LENGTH_SHORT, false);
		if (tw.impl instanceof EToast) {
			((EToast) tw.impl).setDuration(duration);
			((EToast) tw.impl).setGravity(gravity);
		}
		return tw;
	}

	/**
	 * For an EToast, hide also clears the static state that all EToast instances share.
	 */
	public void cancel() {
		if (impl instanceof EToast) {
			((EToast) impl).hide();
		} else if (impl instanceof Toast) {
			((Toast) impl).cancel();
		}
	}

	public void setText(CharSequence text) {
		if (impl instanceof EToast) {
			((EToast) impl).setText(text);
		} else if (impl instanceof Toast) {
			((Toast) impl).setText(text);
		}
	}

	public void show() {
		if (impl instanceof EToast) {
			((EToast) impl).show();
		} else if (impl instanceof Toast) {
			((Toast) impl).show();
		}
	}
    // Uses the system Toast when possible, otherwise an EToast on an Activity context
    private ToastWrapper(Context context, CharSequence text, int duration, boolean isNeedConvertFlag) {
        // The system Toast is used only when the holder allows it and the flag is set. Otherwise
        // an Activity context is used for an EToast, then the holder's context, and when neither
        // applies impl stays null.
        if (ToastContextHolder
                .canUseSystemToast(context) && isNeedConvertFlag) {
            impl = Toast.makeText(context, text, duration);
        } else if (context instanceof Activity) {
            impl = EToast.makeText(context, text, duration);
        } else if (ToastContextHolder.getInstance().getContext() != null) {
            impl = EToast.makeText(ToastContextHolder.getInstance().getContext(), text, duration);
        }
    }

    private ToastWrapper(Context context, int resId, int duration) {
	    this(context, resId, duration, true);
    }
    /**
     * Mirrors the text constructor but resolves the string from a resource id.
     */
    private ToastWrapper(Context context, int resId, int duration, boolean isNeedConvertFlag) {
        if (ToastContextHolder
                .canUseSystemToast(context) && isNeedConvertFlag) {
            impl = Toast.makeText(context, resId, duration);
        } else if (context instanceof Activity) {
            impl = EToast.makeTextFromResource(context, resId, duration);
        } else if (ToastContextHolder.getInstance().getContext() != null) {
            impl = EToast.makeTextFromResource(ToastContextHolder.getInstance().getContext(), resId, duration);
        }
    }
}
