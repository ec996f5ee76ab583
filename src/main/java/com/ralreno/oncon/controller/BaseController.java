/*
 * Gives controllers a shared base for tracking background AsyncTasks and for sending UI feedback
 * (progress dialogs, info dialogs, toasts) to an activity. Each UI helper finds its target the
 * same way: the given context if it is an Activity, otherwise the current activity from the
 * application's activity stack. When neither exists, the helper does nothing. The "InUIThread"
 * variants find the activity, then pass the plain variant to that activity's runOnUiThread, so
 * worker threads can call them. The constructor calls the subclass's initDatabase during
 * super(...), before the subclass's field initializers and constructor body run, so a subclass
 * field initializer would overwrite anything set there.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ApiResult;

public abstract class BaseController {
    /**
     * May be an Activity or any other Context; each UI helper checks which before choosing where
     * to show anything.
     */
    protected Context mContext;
    /**
     * Holds tasks registered through addTask until removeTask or cancelTasks drops them; the list
     * has no locking of its own.
     */
    List<AsyncTask> tasks = new ArrayList<AsyncTask>();

    public BaseController(Context context) {
        this.mContext = context;
        // Subclasses create their stores here; VideoConfController builds its VideoConfStore in
        // this call.
        initDatabase();
    }

    public abstract void onDestroy();

    public abstract void initDatabase();

    /**
     * Cancels every registered task, then empties the list, so a second call does nothing for
     * those tasks. If one cancel throws, the loop stops, the error is logged and the list is left
     * as it was.
     */
    public void cancelTasks() {
        try {
            if (tasks != null) {
                Iterator<AsyncTask> it = tasks.iterator();
                while (it.hasNext()) {
                    AsyncTask task = it.next();
                    // The true argument lets a task that is already running be interrupted, not
                    // only one that is still queued.
                    task.cancel(true);
                }
                tasks.clear();
            }
        } catch (Throwable e1) {
            Log.logThrowable(e1);
        }
    }

    /**
     * Duplicates are allowed: a task added twice is held twice and cancelled twice, and one
     * removeTask call drops only one copy.
     */
    public void addTask(AsyncTask task) {
        try {
            if (tasks != null) {
                tasks.add(task);
            }
        } catch (Throwable e1) {
            Log.logThrowable(e1);
        }
    }

    public void removeTask(AsyncTask task) {
        try {
            if (tasks != null) {
                tasks.remove(task);
            }
        } catch (Throwable e1) {
            Log.logThrowable(e1);
        }
    }

    /**
     * Unlike the dialog helpers, this never falls back to the current activity; with a
     * non-Activity context it does nothing.
     */
    public void finishActivity() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * These four instance helpers pass mContext to the static versions below, which resolve the
     * target activity themselves.
     */
    public void hideProgressDialog() {
        hideProgressDialog(mContext);
    }

    public void hideProgressDialogInUIThread() {
        hideProgressDialogInUIThread(mContext);
    }

    public void showProgressDialog(int resid, boolean cancelable) {
        showProgressDialog(mContext, resid, cancelable);
    }

    public void showProgressDialogInUIThread(int resid, boolean cancelable) {
        showProgressDialogInUIThread(mContext, resid, cancelable);
    }

    public void hideInfoDialog() {
        // Falls back to the activity on top of the application's stack when the controller was
        // built with a non-Activity context.
        Activity activity = (Activity) (mContext instanceof Activity ? mContext
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }
        // Only BaseActivity provides an info dialog, so on a FragmentBaseActivity this call has no
        // effect.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideInfoDialog();
        }
    }

    public void hideInfoDialogInUIThread() {
        Activity activity = (Activity) (mContext instanceof Activity ? mContext
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }
        // The posted runnable calls hideInfoDialog, which resolves the activity again; if the top
        // activity changed in between, that newer activity is the one affected.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideInfoDialog();
            }
        });
    }

    public void showInfoDialog(String info,
                               OnClickListener onClickListener) {
        Activity activity = (Activity) (mContext instanceof Activity ? mContext
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }
        // Info dialogs are only shown on a BaseActivity; other activity types get nothing.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showInfoDialog(info,
                    (onClickListener == null) ? new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    } : onClickListener);
        }
    }

    public void showInfoDialogInUIThread(String info) {
        // Passing null makes showInfoDialog use its default dismiss-only listener.
        showInfoDialogInUIThread(info, null);
    }

    public void showInfoDialogInUIThread(final String info, final OnClickListener onClickListener) {

        Activity activity = (Activity) (mContext instanceof Activity ? mContext
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInfoDialog(info, onClickListener);
            }
        });
    }

    /**
     * BaseActivity is checked first; an activity of neither base type gets no toast.
     */
    public void toastToMessage(int message) {

        Activity activity = (Activity) (mContext instanceof Activity ? mContext
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).toastToMessage(message);
        } else if (activity instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) activity).toastToMessage(message);
        }
    }

    /**
     * Returns without posting anything when no activity can be resolved, so the toast is dropped.
     */
    public void toastToMessageInUIThread(final int message) {
        Activity activity = (Activity) (mContext instanceof Activity ? mContext
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toastToMessage(message);
            }
        });
    }

    public void toastToMessage(String message) {

        Activity activity = (Activity) (mContext instanceof Activity ? mContext
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).toastToMessage(message);
        } else if (activity instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) activity).toastToMessage(message);
        }
    }

    public void toastToMessageInUIThread(final String message) {
        Activity activity = (Activity) (mContext instanceof Activity ? mContext
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toastToMessage(message);
            }
        });
    }

    /**
     * Only status "0" counts as success; any other status, including null, goes to toastFail.
     * result must not be null.
     */
    public void toastResult(String message, ApiResult result) {
        if ("0".equals(result.getStatus())) {
            toastSuccess(message);
        } else {
            toastFail(message, result);
        }
    }

    public void toastResultInUIThread(final String message, final ApiResult result) {

        Activity activity = (Activity) (mContext instanceof Activity ? mContext
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toastResult(message, result);
            }
        });
    }

    public void toastSuccess(String message) {
        // Joins the texts with no separator: "Upload" becomes "Upload" followed at once by the
        // localized success text.
        toastToMessage(message + mContext.getString(R.string.success));
    }

    /**
     * Runs status and description through StringUtils.nullToEmpty before joining them. Example:
     * message "Upload", status "5", description "timeout" gives "Upload" + fail text +
     * ":5-timeout".
     */
    public void toastFail(String message, ApiResult result) {
        toastToMessage(message + mContext.getString(R.string.fail) + ":"
                + StringUtils.nullToEmpty(result.getStatus()) + "-"
                + StringUtils.nullToEmpty(result.getDescription()));
    }

    /**
     * TextUtils.isEmpty accepts null, so a null or empty code gives just "Upload" + fail text,
     * while "42" gives "Upload" + fail text + ":42".
     */
    public void toastFail(String message, String resultCode) {
        toastToMessage(message
                + mContext.getString(R.string.fail)
                + (TextUtils.isEmpty(resultCode) ? "" : (":" + resultCode)));
    }

    /**
     * Same as the four-argument form, with no cancel listener.
     */
    public static void showProgressDialog(Context context, int resid,
                                          boolean cancelable) {
        showProgressDialog(context, resid, cancelable, null);
    }

    public static void showProgressDialog(Context context, int resid,
                                          boolean cancelable, DialogInterface.OnCancelListener l) {
        Activity activity = (Activity) (context instanceof Activity ? context
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }
        // FragmentBaseActivity has only a two-argument form here, so l is not passed on and
        // cancelling the dialog there does not call it.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog(resid, cancelable, l);
        } else if (activity instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) activity).showProgressDialog(resid,
                    cancelable);
        }
    }

    /**
     * Text variant of the progress dialog; it takes no cancel listener.
     */
    public static void showProgressDialog(Context context, String msg,
                                          boolean cancelable) {

        Activity activity = (Activity) (context instanceof Activity ? context
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog(msg, cancelable);
        } else if (activity instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) activity).showProgressDialog(msg, cancelable);
        }
    }

    /**
     * The posted call resolves the activity again from context, the same way it was resolved here.
     */
    public static void showProgressDialogInUIThread(final Context context,
                                                    final int resid, final boolean cancelable) {
        Activity activity = (Activity) (context instanceof Activity ? context
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(context, resid, cancelable);
            }
        });
    }

    public static void showProgressDialogInUIThread(final Context context,
                                                    final String msg, final boolean cancelable) {
        Activity activity = (Activity) (context instanceof Activity ? context
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(context, msg, cancelable);
            }
        });
    }

    /**
     * Activities of neither base type are left untouched.
     */
    public static void hideProgressDialog(Context context) {
        Activity activity = (Activity) (context instanceof Activity ? context
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressDialog();
        } else if (activity instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) activity).hideProgressDialog();
        }
    }

    /**
     * When no activity resolves, nothing is posted and any open dialog stays open.
     */
    public static void hideProgressDialogInUIThread(final Context context) {
        Activity activity = (Activity) (context instanceof Activity ? context
                : MyApplication.getInstance().activityStack.getCurrentActivity());

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog(context);
            }
        });
    }

}
