/*
 * Shows a wait dialog on the hosting activity, runs a BackgroundTask on a new thread, and hands
 * its ApiResult to the OnResultListener. The dialog appears only when showProgress is set and the
 * context is a BaseActivity or FragmentBaseActivity. This object is passed as the dialog's cancel
 * listener, so cancelling resets the pending NetworkClient and forwards to cancelListener.
 * Settings such as message, cancelable and type must be set before execute reads them, and both
 * the callback and the dismissal run on the worker thread.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;

/**
 * 类说明：弹出等待框，执行后台任务，然后回调结果。
 */
public class ProgressDialogTask implements DialogInterface.OnCancelListener {

    /**是否显示进度框，默认是显示*/
    protected boolean showProgress = true;
    /**是否可以取消，默认是可以取消*/
    protected boolean cancelable = true;
    /**取消事件监听，默认没有*/
    protected DialogInterface.OnCancelListener cancelListener = null;

    /**
     * Used to resolve strings, to build NetworkClient and to reach the hosting activity's dialog
     * methods.
     */
    private Context context;

    /**
     * These pick a preset dialog message in execute. Any other value keeps the current message.
     */
    protected static final int TYPE_REGISTER = 1;
    protected static final int TYPE_LOGIN = 2;
    protected int type;
    /**
     * 进度框提示信息
     */
    protected String message;
    /**
     * 网络请求对象，取消时重置
     */
    protected NetworkClient request;
    /**
     * 请求回调
     */
    protected OnResultListener callback;

    /**
     * 后台任务接口
     */
    public interface BackgroundTask {
        /**
         * May return null, and execute then substitutes a result with status "1".
         */
        public ApiResult run();
    }

    /**
     * 操作结果接口
     */
    public interface OnResultListener {
        /**
         * Runs on the worker thread that execute starts, not on the thread that called execute.
         */
        void finish(ApiResult result);
    }

    /**
     * @param context  Activity的上下文
     * @param progress 进度框是否显示
     * @param callback 回调函数
     */
    public ProgressDialogTask(Context context, boolean progress, OnResultListener callback) {
        this.context = context;
        this.callback = callback;
        this.showProgress = progress;
        // The context must be non-null because the default wait message is resolved right away.
        message = context.getString(R.string.wait);
    }

    /**
     * @param context  Activity的上下文
     * @param callback 回调函数
     */

    public ProgressDialogTask(Context context, OnResultListener callback) {
        this(context, true, callback);
    }

    /**
     * 关闭进度框
     */
    private void dismissProgress() {
        try {
            // Any other context type makes both dismissal and display do nothing.
            if (this.context instanceof BaseActivity) {
                ((BaseActivity) this.context).hideProgressDialog();
            } else if (this.context instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) this.context).hideProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        try {
            if (this.context instanceof BaseActivity) {
                ((BaseActivity) this.context).showProgressDialog(message, cancelable, this);
            } else if (this.context instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) this.context).showProgressDialog(message, cancelable, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取是否显示进度框
     *
     * @return true-显示，false-不显示
     */
    public boolean isShowProgress() {
        return showProgress;
    }

    /**
     * 设置是否可以取消
     *
     * @param cancelable true-可以取消，false-不可以取消
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * 设置进度条的提示信息，将组件中的String类型直接赋值到message
     *
     * @param messageResId 组件中的String的值
     */
    public void setMessageResId(int messageResId) {
        this.message = context.getString(messageResId);
    }

    /**
     * 设置进度条的提示信息
     *
     * @param message 提示信息
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 设置取消事件监听
     *
     * @param cancelListener 取消事件监听
     */
    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * 设置是否显示进度条
     *
     * @param showProgress 是否显示进度条
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * 同时设置进度条类型
     *
     * @param showProgress 是否显示进度条
     * @param type         进度条类型
     */
    public void setShowProgressAndType(boolean showProgress, int type) {
        this.showProgress = showProgress;
        this.type = type;
    }

    /**
     * 执行后台任务
     *
     * @param task 后台任务
     */
    public void execute(final BackgroundTask task) {
        // A null task shows no dialog and never calls back.
        if (task == null) {
            return;
        }
        try {
            if (showProgress) {
                // For example, with TYPE_LOGIN the message becomes the login text and type resets
                // to 0. A later execute then keeps that login text unless a new message is set.
                if (type == TYPE_REGISTER) {
                    setMessageResId(R.string.tip_register_loading);
                    type = 0;
                } else if (type == TYPE_LOGIN) {
                    setMessageResId(R.string.tip_login_loading);
                    type = 0;
                }
                showProgressDialog();
            }
            // The surrounding try covers only showing the dialog and starting the thread.
            // Exceptions thrown inside run are not caught by it.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ApiResult result = task.run();
                    if (result != null) {
                        if (callback != null) {
                            callback.finish(result);
                        }
                    } else {
                        // A null task result is replaced so the callback always receives a
                        // non-null ApiResult.
                        ApiResult rs = new ApiResult();
                        rs.setStatus("1");
                        if (callback != null) {
                            callback.finish(rs);
                        }
                    }
                    // Dismissal comes after the callback returns and runs on the worker thread.
                    if (showProgress) {
                        dismissProgress();
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * Runs one request of the API server in the background: a session request of the given type
     * carrying the key/value pairs in params.
     */
    protected void executeRequest(final String type, final int timeout, final Object... params) {
        final NetworkClient client = new NetworkClient(context);
        // Keeping the client in request is what lets onCancel reset this request when the dialog
        // is cancelled.
        request = client;
        execute(new BackgroundTask() {
            @Override
            public ApiResult run() {
                return client.requestParams(type, timeout, params);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // request stays null for tasks started directly through execute, so cancelling then only
        // forwards the event.
        if (request != null) {
            request.reset();
        }
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
