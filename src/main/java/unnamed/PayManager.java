/*
 * Pays or refunds an order for a web page by showing the pay password popup on the UI thread of
 * the activity given at construction. startPayment and startRefund differ only in which request
 * the popup receives, and every outcome of the popup reaches the caller's PayCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

/**
 * Pays or refunds an order for a web page: shows the pay password popup over the page's activity
 * and hands every outcome of the popup to the PayCallback.
 */
public class PayManager {
    private final Context context;

    public PayManager(Context context) {
        this.context = context;
    }

    public void startPayment(WalletPayRequest request, PayCallback callback) {
        show(request, null, callback);
    }

    public void startRefund(CardPayRequest request, PayCallback callback) {
        show(null, request, callback);
    }

    /**
     * Only one of the two requests is non-null, and a null payRequest selects the refund. The
     * context must be an Activity, or the cast throws before anything is shown.
     */
    private void show(final WalletPayRequest payRequest, final CardPayRequest refundRequest, final PayCallback callback) {
        final Activity activity = (Activity) context;
        // The popup is built and shown on the UI thread, so a payment may be started from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Result, cancel and finish all reach the same callback; the LocationResult status
                // tells them apart.
                PasswordPopupWindow popup = new PasswordPopupWindow(activity, new PasswordPopupWindow.PayCallback() {
                    @Override
                    public void onResult(LocationResult result) {
                        callback.onFinishPayCallBack(result);
                    }

                    @Override
                    public void onCancel(LocationResult result) {
                        callback.onFinishPayCallBack(result);
                    }

                    @Override
                    public void onFinish(LocationResult result) {
                        callback.onFinishPayCallBack(result);
                    }
                }, false);
                if (payRequest != null) {
                    popup.setWalletRequest(payRequest);
                } else {
                    popup.setCardRequest(refundRequest);
                }
                popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });
    }
}
