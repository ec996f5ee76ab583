/*
 * Shows a full-screen password popup and turns the entered password into a payment request.
 * Callers configure it with setOrderInfo or setOrderInfoFull, setAccountInfo, or the wallet and
 * card request setters, then show it. On input it dismisses itself and picks one submission path
 * from AppSettings.encryptPayPassword, isSpecialFlow, payChannel and the request fields. Worker
 * threads and task callbacks read the package-private fields directly and report through
 * PayCallback. resetAndShow reopens the popup at its last position after recoverable errors.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;
import com.ralreno.oncon.data.PaymentData;
import com.ralreno.oncon.widget.LoadingDialog;

import org.json.JSONObject;

import rokudol.com.pswtext.PswText;

public class PasswordPopupWindow extends PopupWindow {
    private PswText passwordView;
    private ImageView closeButton;
    private View contentView;
    /**
     * Every submit method casts this to Activity. showLoading and hideLoading also use its type to
     * choose between payHelper's dialog and loadingDialog.
     */
    Context context;
    /**
     * Used only when context is neither a BaseActivity nor a FragmentBaseActivity; it is rebuilt
     * when the activity changes and set to null after dismissal.
     */
    private LoadingDialog loadingDialog;
    /**
     * Card fields are read from here only when channelType is "0"; setOrderInfoFull never replaces
     * it with null.
     */
    PaymentData paymentData;
    BankCardInfo bankCardInfo;
    WalletPayRequest walletRequest;
    CardPayRequest cardRequest;
    /**
     * Written by both setOrderInfoFull and setAccountInfo, so whichever ran last decides; "0"
     * makes every request builder use paymentData's card fields.
     */
    String channelType;
    String serviceCode;
    String payMode;
    String remark;
    /**
     * Last result string per path: bank results and both task-based paths write bankResultJson,
     * card payments write cardResultJson, and balance payments write requestResultJson.
     */
    String bankResultJson;
    String cardResultJson;
    String requestResultJson;
    PayCallback callback;
    /**
     * Routes input to submitBalancePayment, and makes the close button report through onFinish
     * instead of onCancel.
     */
    boolean isSpecialFlow;
    /**
     * Recorded by showAtLocation so resetAndShow can reopen the popup in the same place; it stays
     * null until the first show, and resetAndShow does nothing until then.
     */
    View anchorView;
    int gravity;
    int xOffset;
    int yOffset;
    String orderNo;
    String notifyUrl;
    String bizCode;
    /**
     * "1" goes to submitBankPayment, "2" to submitCardPayment and "0" to payHelper.confirmPacket;
     * any other value, null included, falls through to walletRequest, then cardRequest.
     */
    String payChannel;
    String sessionId;
    String extInfo;
    /**
     * Sent with balance, bank and card payments; it starts as an empty string instead of null.
     */
    public String extraData = "";
    LuckyPacketManager payHelper;

    /**
     * Results carry "status" "1" for success, "0" for failure and "2" for cancel. Results built
     * from server data may also carry encoded "resData".
     */
    public interface PayCallback {
        void onResult(LocationResult result);
        void onCancel(LocationResult result);
        void onFinish(LocationResult result);
    }

    public PasswordPopupWindow(Context context, PayCallback payCallback, boolean isSpecialFlow) {
        super(context);
        this.context = context;
        // The keyboard request at the end runs 200 ms after construction, whether or not the popup
        // has been shown by then.
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bottom_password_popwindow, null);
        closeButton = contentView.findViewById(R.id.pay_title_close);
        passwordView = contentView.findViewById(R.id.password_view);
        callback = payCallback;
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(null);
        setSoftInputMode(16);
        payHelper = new LuckyPacketManager(context);
        this.isSpecialFlow = isSpecialFlow;
        showKeyboardDelayed();
        // Close builds a status "2" result. Special-flow callers get it through onFinish and all
        // others through onCancel, and the popup is dismissed after the callback returns.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PasswordPopupWindow.this.isSpecialFlow) {
                    payCallback.onFinish(PasswordPopupWindow.this.buildCancelResult());
                } else {
                    payCallback.onCancel(PasswordPopupWindow.this.buildCancelResult());
                }
                PasswordPopupWindow.this.dismiss();
            }
        });
        passwordView.setInputCallBack(new PswText.b() {
            @Override
            public void a(String password) {
                // The popup is dismissed before any request starts; error handlers bring it back
                // with resetAndShow.
                PasswordPopupWindow.this.dismiss();
                // Branch order sets priority: encryption first, where DecryptAndPayRunnable
                // repeats this same routing once the key arrives. Then come isSpecialFlow,
                // payChannel, and walletRequest before cardRequest. If nothing matches, nothing is
                // submitted and the popup stays dismissed.
                if (AppSettings.encryptPayPassword) {
                    PasswordPopupWindow.this.submitEncryptedPay(password);
                } else if (PasswordPopupWindow.this.isSpecialFlow) {
                    PasswordPopupWindow.this.submitBalancePayment(password);
                } else if ("1".equals(PasswordPopupWindow.this.payChannel)) {
                    PasswordPopupWindow.this.submitBankPayment(password);
                } else if ("2".equals(PasswordPopupWindow.this.payChannel)) {
                    PasswordPopupWindow.this.submitCardPayment(password);
                } else if ("0".equals(PasswordPopupWindow.this.payChannel)) {
                    // Unlike the submit methods, this path shows no loading indicator.
                    // bankCardInfo stays null unless setOrderInfoFull was given a non-null value.
                    payHelper.confirmPacket(
                            bankCardInfo,
                            password,
                            "0".equals(PasswordPopupWindow.this.channelType) ? paymentData.bankCardToken : ""
                    );
                } else if (PasswordPopupWindow.this.walletRequest != null) {
                    PasswordPopupWindow.this.submitWalletPay(password);
                } else if (PasswordPopupWindow.this.cardRequest != null) {
                    PasswordPopupWindow.this.submitCardPay(password);
                }
            }
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses without notifying the callback, and returning false leaves the
                // event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Posts through a Handler created on the calling thread, so it must be called from a thread
     * with a Looper. toggleSoftInput flips keyboard visibility, so it can hide a keyboard that is
     * already open.
     */
    private void showKeyboardDelayed() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                passwordView.requestFocus();
                ((InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200L);
    }

    /**
     * Cancel result with status "2", sent by the close button. A JsonParseException from put is
     * only printed, and the object is returned anyway.
     */
    private LocationResult buildCancelResult() {
        LocationResult resultJson = new LocationResult();
        try {
            resultJson.put("status", "2");
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * Status "0" result with no resData, sent when a submit method catches JsonParseException.
     */
    private LocationResult buildFailResult() {
        LocationResult resultJson = new LocationResult();
        try {
            resultJson.put("status", "0");
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * Status "1" result without resData, unlike the success results built from server data.
     */
    private LocationResult buildSuccessResult() {
        LocationResult resultJson = new LocationResult();
        try {
            resultJson.put("status", "1");
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * Sends walletRequest with the password set on it through WalletPayTask, and keeps loading
     * visible until the task's callback. The input callback and DecryptAndPayRunnable call it only
     * when walletRequest is non-null.
     */
    public void submitWalletPay(String password) {
        try {
            final Activity activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            WalletPayTask walletPayTask = new WalletPayTask(context, new WalletPayTask.WalletPayCallback() {
                @Override
                public void onResult(ApiResult r) {
                    PasswordPopupWindow.this.hideLoading();
                    // Uses the same code table as the thread-based paths. Success and the generic
                    // failure reach callback.onResult with status "1" or "0"; 100802 and the five
                    // listed codes toast and reopen the popup without notifying the callback.
                    if (r.isSuccess()) {
                        JSONObject dataJson = (JSONObject) r.getData();
                        LocationResult resultJson = new LocationResult();
                        resultJson.put("status", "1");
                        resultJson.put("resData", ResultEncoder.encode(dataJson.toString()));
                        PasswordPopupWindow.this.bankResultJson = resultJson.toString();
                        PasswordPopupWindow.this.callback.onResult(resultJson);
                    } else if ("100802".equals(r.getCode())) {
                        Toast.makeText(activity, PasswordPopupWindow.this.context.getResources().getString(R.string.pay_wrong_password),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else if ("9999600".equals(r.getCode())) {
                        Toast.makeText(activity, r.getMessage(),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else if ("9999433".equals(r.getCode())) {
                        Toast.makeText(activity, r.getMessage(),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else if ("9999418".equals(r.getCode())) {
                        Toast.makeText(activity, r.getMessage(),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else if ("9999417".equals(r.getCode())) {
                        Toast.makeText(activity, r.getMessage(),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else if ("9999411".equals(r.getCode())) {
                        Toast.makeText(activity, r.getMessage(),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else {
                        // The message joins transaction_fail and the server text with a colon. For
                        // example, server text "Timeout" yields transaction_fail + ":Timeout",
                        // while an empty message yields transaction_fail alone.
                        Toast.makeText(activity, PasswordPopupWindow.this.context.getResources().getString(R.string.transaction_fail)
                                + (TextUtils.isEmpty(r.getMessage()) ? "" : ":" + r.getMessage()), Toast.LENGTH_LONG).show();
                        JSONObject dataJson = (JSONObject) r.getData();
                        LocationResult resultJson = new LocationResult();
                        resultJson.put("status", "0");
                        if (dataJson != null) {
                            resultJson.put("resData", ResultEncoder.encode(dataJson.toString()));
                        }
                        PasswordPopupWindow.this.bankResultJson = resultJson.toString();
                        PasswordPopupWindow.this.callback.onResult(resultJson);
                    }
                }
            });
            // The password is set before execute, so the request handed to the task carries it.
            walletRequest.setPassword(password);
            walletPayTask.execute(walletRequest);
        } catch (JsonParseException e) {
            Log.error(e);
            callback.onResult(buildFailResult());
        }
    }

    /**
     * Same flow as submitWalletPay but with cardRequest and CardPayTask; its results are also
     * stored in bankResultJson and sent to onResult.
     */
    public void submitCardPay(String password) {
        try {
            final Activity activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            CardPayTask cardPayTask = new CardPayTask(context, new CardPayTask.CardPayCallback() {
                @Override
                public void onResult(ApiResult r) {
                    PasswordPopupWindow.this.hideLoading();
                    if (r.isSuccess()) {
                        JSONObject dataJson = (JSONObject) r.getData();
                        LocationResult resultJson = new LocationResult();
                        resultJson.put("status", "1");
                        resultJson.put("resData", ResultEncoder.encode(dataJson.toString()));
                        PasswordPopupWindow.this.bankResultJson = resultJson.toString();
                        PasswordPopupWindow.this.callback.onResult(resultJson);
                    } else if ("100802".equals(r.getCode()) || "202407t".equals(r.getCode())) {
                        Toast.makeText(activity, PasswordPopupWindow.this.context.getResources().getString(R.string.pay_wrong_password),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else if ("9999600".equals(r.getCode())) {
                        Toast.makeText(activity, r.getMessage(),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else if ("9999433".equals(r.getCode())) {
                        Toast.makeText(activity, r.getMessage(),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else if ("9999418".equals(r.getCode())) {
                        Toast.makeText(activity, r.getMessage(),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else if ("9999417".equals(r.getCode())) {
                        Toast.makeText(activity, r.getMessage(),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else if ("9999411".equals(r.getCode())) {
                        Toast.makeText(activity, r.getMessage(),
                                Toast.LENGTH_LONG).show();
                        PasswordPopupWindow.this.resetAndShow();
                    } else {
                        Toast.makeText(activity, PasswordPopupWindow.this.context.getResources().getString(R.string.transaction_fail)
                                + (TextUtils.isEmpty(r.getMessage()) ? "" : ":" + r.getMessage()), Toast.LENGTH_LONG).show();
                        JSONObject dataJson = (JSONObject) r.getData();
                        LocationResult resultJson = new LocationResult();
                        resultJson.put("status", "0");
                        if (dataJson != null) {
                            resultJson.put("resData", ResultEncoder.encode(dataJson.toString()));
                        }
                        PasswordPopupWindow.this.bankResultJson = resultJson.toString();
                        PasswordPopupWindow.this.callback.onResult(resultJson);
                    }
                }
            });
            cardRequest.setPassword(password);
            cardPayTask.execute(cardRequest);
        } catch (JsonParseException e) {
            Log.error(e);
            callback.onResult(buildFailResult());
        }
    }

    /**
     * Reopens the popup with the placement recorded by the last showAtLocation, calls
     * passwordView.g(), then requests the keyboard again. Any Throwable is only logged.
     */
    public void resetAndShow() {
        if (this.anchorView == null) {
            return;
        }
        try {
            // This goes through the override below, which records the same values again.
            showAtLocation(anchorView, gravity, xOffset, yOffset);
            passwordView.g();
            showKeyboardDelayed();
        } catch (Throwable th) {
            Log.error(th);
        }
    }

    public void setWalletRequest(WalletPayRequest walletPayRequest) {
        this.walletRequest = walletPayRequest;
    }

    public void setCardRequest(CardPayRequest cardPayRequest) {
        this.cardRequest = cardPayRequest;
    }

    /**
     * Shorthand for setOrderInfoFull with no bankCardInfo and empty sessionId and extInfo; because
     * a null bankCardInfo is ignored, an earlier one is kept.
     */
    public void setOrderInfo(String channelType, String orderNo, String notifyUrl, String bizCode, String payChannel, PaymentData paymentData) {
        setOrderInfoFull(channelType, orderNo, notifyUrl, bizCode, payChannel, paymentData, null, "", "");
    }

    /**
     * Scalar fields are overwritten on every call, even with null, while paymentData and
     * bankCardInfo keep their previous values when null is passed.
     */
    public void setOrderInfoFull(String channelType, String orderNo, String notifyUrl, String bizCode, String payChannel, PaymentData paymentData, BankCardInfo bankCardInfo, String sessionId, String extInfo) {
        this.channelType = channelType;
        this.orderNo = orderNo;
        this.notifyUrl = notifyUrl;
        this.bizCode = bizCode;
        this.payChannel = payChannel;
        this.sessionId = sessionId;
        this.extInfo = extInfo;
        if (paymentData != null) {
            this.paymentData = paymentData;
        }
        if (bankCardInfo != null) {
            this.bankCardInfo = bankCardInfo;
        }
    }

    /**
     * Fields for the balance path sent by PayRequestThread's tokenPay; channelType and orderNo are
     * shared with setOrderInfoFull, so the last call wins.
     */
    public void setAccountInfo(String channelType, String orderNo, String serviceCode, String payMode, String remark) {
        this.channelType = channelType;
        this.orderNo = orderNo;
        this.serviceCode = serviceCode;
        this.payMode = payMode;
        this.remark = remark;
    }

    /**
     * Uses one of two indicators: BaseActivity and FragmentBaseActivity contexts get payHelper's
     * progress dialog, and any other context gets a LoadingDialog owned here. The activity
     * argument matters only in the second case. hideLoading takes the same branch test, so the two
     * stay paired while context is unchanged.
     */
    public void showLoading(final Activity activity, int messageResId, boolean showCancel) {
        Context context = this.context;
        if ((context instanceof BaseActivity) || (context instanceof FragmentBaseActivity)) {
            payHelper.showProgressDialog(messageResId, showCancel);
            return;
        }
        try {
            // Recreate the dialog when it belongs to another activity
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            } else if (loadingDialog.context != activity) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new LoadingDialog(activity);
            }
            // An already-showing dialog is left as is, so a second call does not change its
            // message or cancelability; nothing is shown while the activity is finishing.
            if (!loadingDialog.isShowing()) {
                loadingDialog.setCancelable(showCancel);
                loadingDialog.setMessage(messageResId);
                if (!activity.isFinishing()) {
                    loadingDialog.show();
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Shows loading, then starts CardPayThread; the network call runs there and the outcome comes
     * back through runOnUiThread.
     */
    public void submitCardPayment(final String password) {
        try {
            final Activity activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            new CardPayThread(this, activity, password).start();
        } catch (JsonParseException e) {
            e.printStackTrace();
            callback.onResult(buildFailResult());
        }
    }

    /**
     * Bank counterpart using BankPayThread; its Runnables deliver results through onResult.
     */
    public void submitBankPayment(final String password) {
        try {
            final Activity activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            new BankPayThread(this, activity, password).start();
        } catch (JsonParseException e) {
            e.printStackTrace();
            callback.onResult(buildFailResult());
        }
    }

    /**
     * Balance path through PayRequestThread; unlike the other submit methods, its results and this
     * catch fallback go to onFinish.
     */
    public void submitBalancePayment(final String password) {
        try {
            final Activity activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            new PayRequestThread(this, activity, password).start();
        } catch (JsonParseException e) {
            e.printStackTrace();
            callback.onFinish(buildFailResult());
        }
    }

    /**
     * Records anchor, gravity and offsets before showing so resetAndShow can repeat the same
     * placement.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        anchorView = parent;
        this.gravity = gravity;
        xOffset = x;
        yOffset = y;
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Starts PublicKeyThread, which fetches a key and then routes the encrypted password through
     * DecryptAndPayRunnable; loading stays up across both steps.
     */
    public void submitEncryptedPay(final String password) {
        try {
            final Activity activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            new PublicKeyThread(this, activity, password).start();
        } catch (JsonParseException e) {
            e.printStackTrace();
            callback.onFinish(buildFailResult());
        }
    }

    /**
     * Takes the same branch test as showLoading. Nulling loadingDialog after dismissal forces a
     * fresh dialog next time, and a call when nothing is showing does nothing.
     */
    public void hideLoading() {
        Context context = this.context;
        if ((context instanceof BaseActivity) || (context instanceof FragmentBaseActivity)) {
            payHelper.hideProgressDialog();
            return;
        }
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(AppSettings.LOG_TAG, e.getMessage());
        }
    }
}
