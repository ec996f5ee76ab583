/*
 * Drives the lucky-packet features of the chat screens. It turns packet send, disburse and
 * overtime messages into BankCardInfo records, keeps an in-memory packet list in step with them,
 * and runs the open, receive, confirm, transfer and sign flows. Each flow is a chain of AsyncTasks
 * and worker threads. Results produced off the main thread are routed back through messageHandler,
 * so dialogs and new tasks start on the main thread. Service clients, stores and dialogs are
 * created lazily, once per manager, under one static lock; AtomicBoolean flags stop a flow from
 * starting twice, and listeners registered under "LISTENER_LUCKYPACKET" hear about loaded lists, a
 * refreshed token and a finished bind.
 */
package com.ralreno.oncon.app.luckypacket;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.transfer.TransferDialog;
import com.ralreno.oncon.activity.transfer.TransferType;
import com.ralreno.oncon.activity.transfer.TransferTypeDialog;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.user.UserAuthDialog;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.BaseController;
import com.ralreno.oncon.controller.UserSafetyAuthController;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.oncon.widget.TipDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.BankCardInfo;
import unnamed.CouponQueryRequest;
import unnamed.LocalPacketStore;
import unnamed.LuckyPacketInfo;
import unnamed.PacketPage;
import unnamed.PayApiClient;
import unnamed.RemotePacketStore;
import unnamed.ResultCallback;
import unnamed.TransferAccountInfo;
import unnamed.TxtFileMessageTask;
import unnamed.UserSafetyAuth;
import unnamed.UserSession;
import unnamed.ZlPayApi;

/**
 * Several methods cast context to BaseActivity or Activity and look up R.id.topLayout. The manager
 * must therefore be built with an Activity context whose layout has that view before any dialog or
 * popup flow is used. Dialogs built here use the inherited mContext, while intents, popups and new
 * clients use the context field.
 */
public class LuckyPacketManager extends BaseController {
    /**
     * Request code for the member picker started by openGroupMemberList; the picked members come
     * back to the calling Activity's onActivityResult under this code.
     */
    public static int REQUEST_SELECT_MEMBER = 1001;

    /**
     * Business types sent to the packet service as strings. BIZ_TYPE_BIND ("1") goes with the
     * platform sign call and the OAuth report call. BIZ_TYPE_SIGN ("2") goes with checkSign after
     * a transfer or a wallet payment.
     */
    public static int BIZ_TYPE_BIND = 1;
    public static int BIZ_TYPE_SIGN = 2;

    /**
     * What-codes for messageHandler; each needs a matching case there and the values must stay
     * distinct. The open, sign and bind-confirm codes carry a BankCardInfo in obj, the two dialog
     * codes an optional ResultCallback, and the toast code a String.
     */
    private static final int MSG_REAL_NAME_DIALOG = 1;
    private static final int MSG_OPEN_ACCOUNT_DIALOG = 2;
    private static final int MSG_OPEN_TRANSFER = 3;
    private static final int MSG_BIND_CONFIRM = 4;
    private static final int MSG_SIGN_PACKET = 5;
    private static final int MSG_TOAST = 6;

    /**
     * Static, so creation of clients, stores and dialogs is serialized across every manager
     * instance, although each instance keeps its own objects.
     */
    private static final Object lock = new Object();

    /**
     * The constructor argument, used for intents, string lookups, new clients and the Activity
     * casts.
     */
    Context context;

    /**
     * volatile is what lets the double-checked getters below publish a fully built object to other
     * threads; without it a thread could see a non-null reference to an object still under
     * construction. The fields stay null until their getter first runs.
     */
    volatile CouponService packetService;
    volatile PayApiClient accountApi;
    volatile ZlPayApi authApi;
    volatile LocalPacketStore localPacketStore;
    volatile RemotePacketStore remotePacketStore;

    /**
     * Built on first use and reused. Each show replaces the cancel listener, so only the most
     * recent caller's callback hears a cancel.
     */
    UserAuthDialog realNameDialog;
    UserAuthDialog openAccountDialog;

    /**
     * Re-entry guards: each guarded entry point returns quietly while its flag is set.
     * transferBusy is shared by confirmPacket, submitTransfer and receivePacket, so a call to any
     * of them is dropped while another holds it. detailLoading guards refreshPacketAccess,
     * alipayAuthing guards alipayAuth, and bindBusy guards bindLuckyPacket.
     */
    AtomicBoolean detailLoading = new AtomicBoolean(false);
    AtomicBoolean alipayAuthing = new AtomicBoolean(false);
    AtomicBoolean transferBusy = new AtomicBoolean(false);
    AtomicBoolean bindBusy = new AtomicBoolean(false);
    /**
     * Guards fetchPacketList. Unlike the other flags it is claimed with compareAndSet, and
     * LoadPacketListThread releases it after its callback.
     */
    private AtomicBoolean notifyBusy = new AtomicBoolean(false);

    /**
     * Filled from the queryUserStatus JSON by UserStatusTask; a key missing from the reply becomes
     * an empty string.
     */
    private String userStatus;
    private String custStatus;
    private String bindStatus;
    private String clientId;
    private String orgClientId;

    public LuckyPacketManager(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Nothing is set up here; stores and clients are created on first use by the getters.
     */
    @Override
    public void initDatabase() {

    }

    /**
     * Nothing is torn down here, so tasks and worker threads already started keep running after
     * this returns.
     */
    @Override
    public void onDestroy() {

    }

    /**
     * Double-checked lazy creation. The unlocked null test skips the lock once the service exists,
     * and the second test inside the lock stops two threads that both saw null from each building
     * one. For example, if two threads race here, the first builds the service; the second, after
     * taking the lock, finds it set and returns the same object. The other getters follow the same
     * pattern.
     */
    private CouponService getPacketService() {
        if (packetService == null) {
            synchronized (lock) {
                if (packetService == null) {
                    packetService = new CouponService(context);
                }
            }
        }
        return packetService;
    }

    private PayApiClient getAccountApi() {
        if (accountApi == null) {
            synchronized (lock) {
                if (accountApi == null) {
                    accountApi = new PayApiClient(context);
                }
            }
        }
        return accountApi;
    }

    /**
     * Client for the customer-info and SDK-token queries run by AuthThread and StatusQueryThread.
     */
    private ZlPayApi getAuthApi() {
        if (authApi == null) {
            synchronized (lock) {
                if (authApi == null) {
                    authApi = new ZlPayApi(context);
                }
            }
        }
        return authApi;
    }

    /**
     * The username is read from UserSession only when the store is first built. The store then
     * stays bound to that name for this manager's lifetime.
     */
    private LocalPacketStore getLocalPacketStore() {
        if (localPacketStore == null) {
            synchronized (lock) {
                if (localPacketStore == null) {
                    localPacketStore = new LocalPacketStore(UserSession.getInstance().getUsername());
                }
            }
        }
        return localPacketStore;
    }

    /**
     * Same per-user binding as the local store. storePacket reads through this store and
     * savePacket writes through it.
     */
    private RemotePacketStore getRemotePacketStore() {
        if (remotePacketStore == null) {
            synchronized (lock) {
                if (remotePacketStore == null) {
                    remotePacketStore = new RemotePacketStore(UserSession.getInstance().getUsername());
                }
            }
        }
        return remotePacketStore;
    }

    /**
     * Both buttons call cancel() rather than dismiss(). By the DialogInterface contract cancel()
     * runs the OnCancelListener, so the listener installed by showRealNameDialog reports back to
     * the caller even after the user chose to start face authentication.
     */
    private UserAuthDialog getRealNameDialog() {
        if (realNameDialog == null) {
            synchronized (lock) {
                if (realNameDialog == null) {
                    realNameDialog = new UserAuthDialog(mContext);
                    realNameDialog.setMessageRes(R.string.realstatus_alert_msg);
                    realNameDialog.setConfirmButton(R.string.userauth_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AccountController.openFaceAuth(mContext);
                            dialog.cancel();
                        }
                    });
                    realNameDialog.setCancelButton(R.string.userauth_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                }
            }
        }
        return realNameDialog;
    }

    /**
     * Same shape as the real-name dialog, but the confirm button opens the wallet instead of face
     * authentication.
     */
    private UserAuthDialog getOpenAccountDialog() {
        if (openAccountDialog == null) {
            synchronized (lock) {
                if (openAccountDialog == null) {
                    openAccountDialog = new UserAuthDialog(mContext);
                    openAccountDialog.setMessageRes(R.string.openaccount_alert_msg);
                    openAccountDialog.setConfirmButton(R.string.userauth_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppController.openWallet(mContext);
                            dialog.cancel();
                        }
                    });
                    openAccountDialog.setCancelButton(R.string.userauth_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                }
            }
        }
        return openAccountDialog;
    }

    /**
     * Background threads and wallet callbacks post here so that dialogs and AsyncTasks are started
     * on the main thread. ImData makes its manager on the IM thread, which has no Looper of its own.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only the two dialog cases check msg.obj before using it. Senders of
            // MSG_OPEN_TRANSFER, MSG_SIGN_PACKET and MSG_BIND_CONFIRM must attach a BankCardInfo,
            // or the cast throws on the main thread.
            switch (msg.what) {
                case MSG_REAL_NAME_DIALOG:
                    // A message sent without obj, as verifyAccountAuth does, reaches the dialog
                    // with a null callback, so a later cancel reports nothing.
                    showRealNameDialog(msg.obj instanceof ResultCallback ? (ResultCallback) msg.obj : null);
                    break;
                case MSG_OPEN_ACCOUNT_DIALOG:
                    showOpenAccountDialog(msg.obj instanceof ResultCallback ? (ResultCallback) msg.obj : null);
                    break;
                case MSG_OPEN_TRANSFER:
                    // Started here rather than in the worker callback because AsyncTask.execute is
                    // meant to be called on the main thread. The detail query then decides between
                    // the packet popup and the detail screen.
                    new OpenDetailTask(BankCardInfo.QUERY_TYPE_DETAIL).execute((BankCardInfo) msg.obj);
                    break;
                case MSG_SIGN_PACKET:
                    // The arguments follow SignPacketTask's order: biz type, then the Base64 sign
                    // data set by the wallet callback, then platCode as target type, then couponId
                    // as target id.
                    showProgressDialog(R.string.wait, false);
                    new SignPacketTask().execute(String.valueOf(BIZ_TYPE_SIGN),
                            ((BankCardInfo) msg.obj).signData, ((BankCardInfo) msg.obj).platCode, ((BankCardInfo) msg.obj).couponId);
                    break;
                case MSG_BIND_CONFIRM:
                    // Uses the no-argument constructor, so receiverId and remark stay null.
                    // receivePacket only posts this in secondary mode, after setting platCode to
                    // the wallet code, so onPostExecute takes the wallet-payment branch, which
                    // does not read them.
                    new ConfirmPacketTask().execute((BankCardInfo) msg.obj);
                    break;
                case MSG_TOAST:
                    toastToMessage((String) msg.obj);
                    break;

            }
        }
    };

    /**
     * Linear scan of the message's recipient list that stops at the first match and returns false
     * for an empty list. couponRecv must be non-null because equals is called on it. Example:
     * recipients ["a", "b"] with couponRecv "b" return true; with "c" they return false.
     */
    public static boolean isCouponReceivedBy(LuckyPackeSendMessage msgInfo, String couponRecv) {
        boolean flag = false;
        for (String s : msgInfo.coupon_recv) {
            if (couponRecv.equals(s)) {
                flag = true;
                break;
            }
        }

        return flag;
    }


    /**
     * Matches with couponId.equals, so every list element needs a non-null couponId. A null
     * couponId argument never matches.
     */
    private boolean containsCoupon(List<BankCardInfo> list, String couponId) {
        boolean flag = false;
        for (BankCardInfo o : list) {
            if (o.couponId.equals(couponId)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Each call builds a new popup centred over R.id.topLayout, so context must be a BaseActivity
     * whose layout contains that view.
     */
    private void showPacketDialog(BankCardInfo data) {
        PacketDialog dialog = new PacketDialog((BaseActivity) context);
        dialog.setData(data);
        dialog.showAtLocation((View) ((BaseActivity) context).findViewById(R.id.topLayout), Gravity.CENTER, 0, 0);
    }

    /**
     * Only flags the previous thread as cancelled. Its network call still runs to the end, but its
     * result is dropped, so normally only the newest thread's callback fires.
     */
    private void startAuthThread(ResultCallback callback) {
        stopAuthThread();
        authThread = new AuthThread(callback);
        authThread.start();
    }

    /**
     * Most recent customer-info thread, kept so the next start can cancel it.
     */
    AuthThread authThread;

    private void startStatusThread(ResultCallback callback) {
        stopStatusThread();
        queryThread = new StatusQueryThread(callback);
        queryThread.start();
    }

    /**
     * Most recent SDK-token thread, replaced by each startStatusThread call.
     */
    StatusQueryThread queryThread;

    /**
     * A finished thread is left alone; a running one is marked so its result is discarded once its
     * call returns.
     */
    private void stopAuthThread() {
        if (authThread != null && authThread.getState() != Thread.State.TERMINATED) {
            authThread.cancelled = true;
        }
    }

    private void stopStatusThread() {
        if (queryThread != null && queryThread.getState() != Thread.State.TERMINATED) {
            queryThread.cancelled = true;
        }
    }

    /**
     * Queries customer info with the current session token. The callback runs on this worker
     * thread, which is why verifyUserSafety's inner callback uses the UI-thread helpers and
     * messageHandler. If the query throws, the error is only logged and the callback is never
     * called.
     */
    class AuthThread extends Thread {
        volatile boolean cancelled = false;
        ResultCallback callback;

        public AuthThread(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                ApiResult result = getAuthApi().queryCustomerInfo(UserSession.getInstance().getSessionToken());
                // cancelled is checked after the blocking call, so a thread cancelled while it was
                // waiting still drops its result.
                if (!cancelled && callback != null) {
                    callback.onResult(result);
                }
            } catch (Throwable e) {
                Log.exception(e);
            }
        }
    }

    /**
     * Fetches an SDK token for the current user and session. Like AuthThread, it calls back on the
     * worker thread and drops the result once cancelled.
     */
    class StatusQueryThread extends Thread {
        volatile boolean cancelled = false;
        ResultCallback callback;

        public StatusQueryThread(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                ApiResult result = getAuthApi().getSdkToken(UserSession.getInstance().getUsername(),
                        UserSession.getInstance().getSessionToken(), "04");
                if (!cancelled && callback != null) {
                    callback.onResult(result);
                }
            } catch (Throwable e) {
                Log.exception(e);
            }
        }
    }


    /**
     * Adds a freshly sent packet to the chat's list when it belongs there. In a P2P chat the
     * message must be of P2P receive type and come from the chat partner (sessionId equals
     * coupon_sender). In a group chat it must be of group receive type and be addressed to this
     * group (sessionId equals ntfy_recv). Other chat types skip both checks. Duplicate couponids
     * are ignored, and only available packets are inserted, at index 0 so the newest comes first.
     * Returns true only when an entry was inserted.
     */
    public synchronized boolean addMatchingPacket(ChatConversation.ChatType chatType, String sessionId, List<BankCardInfo> data,
                                                  LuckyPackeSendMessage sendInfo) {
        // A null chat type cannot be matched to either rule set, so nothing is added.
        if (chatType == null) {
            return false;
        }

        // Any exception, such as a null sessionId or a null recipient list in the message, is
        // logged and reported as false.
        try {
            // Comparing ordinals gives the same answer as comparing the enum constants directly.
            if (ChatConversation.ChatType.P2P.ordinal() == chatType.ordinal()) {
                if (!BankCardInfo.RECV_TYPE_P2P.equals(sendInfo.ntfy_recv_type)) {
                    return false;
                }

                if (!sessionId.equals(sendInfo.coupon_sender)) {
                    return false;
                }
            }

            if (ChatConversation.ChatType.GROUP.ordinal() == chatType.ordinal()) {
                if (!BankCardInfo.RECV_TYPE_GROUP.equals(sendInfo.ntfy_recv_type)) {
                    return false;
                }

                if (!sessionId.equals(sendInfo.ntfy_recv)) {
                    return false;
                }
            }

            // Example: with coupon "c9" already in the list, a second send message for "c9"
            // returns false and leaves the list unchanged.
            if (containsCoupon(data, sendInfo.couponid)) {
                return false;
            }

            BankCardInfo packetData = convertSendMessage(sendInfo);
            // An unavailable packet is never inserted, even when every routing check above has
            // passed.
            if (packetData.isAvailable()) {
                data.add(0, packetData);
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            Log.exception(e);
        }

        return false;
    }

    /**
     * Returns at once while a bind is pending. BindLuckyPacketTask clears bindBusy and hides the
     * progress dialog in its onPostExecute.
     */
    public void bindLuckyPacket() {
        if (bindBusy.get()) {
            return;
        } else {
            bindBusy.set(true);
        }

        showProgressDialog(R.string.wait, true);
        new BindLuckyPacketTask().execute();
    }

    /**
     * Runs the account-safety chain before a wallet packet is opened or received. On success with
     * a verified saved auth, AuthThread checks customer info: Boolean true passes the result to
     * callback, and false shows the open-account dialog. An unverified auth shows the real-name
     * dialog, and a failed request shows a toast and passes the failure on. Both dialogs report
     * status "-3" to callback when cancelled. callback may run on a worker thread, so it must post
     * any UI work.
     */
    public void verifyUserSafety(ResultCallback callback) {
        UserSafetyAuthController.getInstance().requestUserSafetyAuth(new ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                // Removed first, before any branch, so this listener does not stay registered
                // after its first result.
                UserSafetyAuthController.getInstance().removeListener("op_user_safety_auth", this);
                // Cleared on every outcome, so a failed or cancelled check never leaves
                // receivePacket or confirmPacket locked.
                transferBusy.set(false);

                if (result.isSuccess()) {
                    UserSafetyAuth userSafetyAuth = UserSafetyAuthController.getInstance().readSavedAuth();
                    if (userSafetyAuth != null && userSafetyAuth.isVerified()) {
                        startAuthThread(new ResultCallback() {
                            @Override
                            public void onResult(ApiResult result) {
                                if (result.isSuccess()) {
                                    // getData() must hold a Boolean here; a null throws inside
                                    // AuthThread, where it is only logged.
                                    if ((Boolean) result.getData()) {
                                        if (callback != null) {
                                            callback.onResult(result);
                                        }
                                    } else {
                                        hideProgressDialogInUIThread();
                                        // The progress dialog is hidden first because the
                                        // open-account dialog takes its place. Passing callback
                                        // lets a cancel report "-3".
                                        messageHandler.obtainMessage(LuckyPacketManager.MSG_OPEN_ACCOUNT_DIALOG, callback).sendToTarget();
                                    }
                                } else {
                                    hideProgressDialogInUIThread();
                                    toastToMessageInUIThread(result.getStatusText());
                                    if (callback != null) {
                                        callback.onResult(result);
                                    }
                                }
                            }
                        });
                    } else {
                        hideProgressDialogInUIThread();
                        messageHandler.obtainMessage(LuckyPacketManager.MSG_REAL_NAME_DIALOG, callback).sendToTarget();
                    }
                } else {
                    hideProgressDialogInUIThread();
                    toastToMessageInUIThread(result.getStatusText());
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * Same safety-auth front as verifyUserSafety, but the verified branch asks StatusQueryThread
     * for an SDK token and hides the progress dialog on every branch. callback gets the token
     * result whatever its status, after a failure toast built as if_sdkToken + fail + ":" + status
     * + "-" + text. callback is not called when the auth is unverified, where the real-name dialog
     * opens without it, or when the safety request fails, where only the progress dialog is
     * hidden. transferBusy is not touched here.
     */
    public void verifyAccountAuth(ResultCallback callback) {
        UserSafetyAuthController.getInstance().requestUserSafetyAuth(new ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                UserSafetyAuthController.getInstance().removeListener("op_user_safety_auth", this);
                if (result.isSuccess()) {
                    UserSafetyAuth userSafetyAuth = UserSafetyAuthController.getInstance().readSavedAuth();
                    if (userSafetyAuth != null && userSafetyAuth.isVerified()) {
                        startStatusThread(new ResultCallback() {
                            @Override
                            public void onResult(ApiResult result) {
                                hideProgressDialogInUIThread();
                                if (!result.isSuccess()) {
                                    toastToMessageInUIThread(mContext.getString(R.string.if_sdkToken) + mContext.getString(R.string.fail) + ":" + result.getStatus() + "-" + result.getStatusText());
                                }
                                if (callback != null) {
                                    callback.onResult(result);
                                }
                            }
                        });
                    } else {
                        hideProgressDialogInUIThread();
                        messageHandler.sendEmptyMessage(MSG_REAL_NAME_DIALOG);
                    }
                } else {
                    hideProgressDialogInUIThread();
                }
            }
        });
    }

    /**
     * Starts order creation for a packet the user is sending. title and wish become the task's
     * receiverId and remark, with null turned into "". On the plain transfer path they continue
     * through submitTransfer, where title ends up as SubmitTransferTask's payerId.
     */
    public void confirmPacket(BankCardInfo data, String title, String wish) {
        if (transferBusy.get()) {
            return;
        } else {
            transferBusy.set(true);
        }

        showProgressDialog(R.string.wait, true);
        new ConfirmPacketTask(title, wish).execute(data);
    }

    /**
     * Creates an order for the packet, then branches on platform and mode. A direct-platform
     * packet just ends, secondary mode pays through the wallet and then signs, and otherwise a
     * transfer is submitted.
     */
    class ConfirmPacketTask extends AsyncTask<BankCardInfo, Integer, String> {
        BankCardInfo packet = null;
        private ApiResult result;
        String receiverId;
        String remark;

        /**
         * Used by messageHandler for MSG_BIND_CONFIRM; receiverId and remark stay null.
         */
        public ConfirmPacketTask() {
        }

        public ConfirmPacketTask(String receiverId, String remark) {
            this.receiverId = receiverId == null ? "" : receiverId;
            this.remark = remark == null ? "" : remark;
        }

        @Override
        protected String doInBackground(BankCardInfo... params) {
            try {
                packet = params[0];
                result = getPacketService().createOrder(packet);
                // An exception leaves result null and returns "", which lands in the failure
                // branch; that is why the failure toast checks result for null.
                return result.getStatus();
            } catch (Exception e) {
                Log.exception(e);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String str) {
            // Cleared before branching because the plain transfer path calls submitTransfer, whose
            // own guard on transferBusy would otherwise drop the call.
            transferBusy.set(false);

            if ("0".equals(str)) {
                // The direct-platform branch only hides the progress dialog; nothing further is
                // started from here.
                if (BankCardInfo.PLAT_CODE_DIRECT.equals(packet.platCode)) {
                    hideProgressDialog();
                } else if (AppSettings.isSecondaryMode()) {
                    hideProgressDialog();
                    // payInfo is read from the same packet object that was handed to createOrder.
                    // When it is empty, the service's error text is shown instead of opening the
                    // wallet.
                    if (TextUtils.isEmpty(packet.orderInfo.payInfo)) {
                        toastToMessage(getErrorMessage(result));
                    } else {
                        AppController.openWalletWithCallbacks(context, packet.orderInfo.payInfo, new ResultCallback() {
                            @Override
                            public void onResult(ApiResult result) {
                                // The wallet's result is turned into a string, encoded to Base64
                                // from its platform-default-charset bytes and stored on the
                                // packet. It is then posted so that SignPacketTask starts on the
                                // main thread.
                                packet.signData = Base64Utils.encode(result.getData().toString().getBytes());
                                messageHandler.obtainMessage(MSG_SIGN_PACKET, packet).sendToTarget();
                            }
                        }, new ResultCallback() {
                            @Override
                            public void onResult(ApiResult result) {

                            }
                        });
                    }
                } else {
                    // The progress dialog stays up here; submitTransfer shows it again, and the
                    // failure branches of SubmitTransferTask or SignPacketTask hide it. The
                    // signed-in account is passed as bizKey.
                    submitTransfer(packet, receiverId, MyApplication.getInstance().settings.getAccount(), remark);
                }
            } else {
                hideProgressDialog();
                toastToMessage(result != null ? result.getStatusText() : context.getString(R.string.fail));
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Drops a packet from the list once a disburse message says it went to the current user. A
     * message paid to someone else, or one for a coupon not in the list, returns false and leaves
     * the list alone. Only the first entry with that couponid is removed. Example: list [c1, c2]
     * plus a disburse for c2 paid to this user leaves [c1] and returns true. Exceptions are logged
     * and reported as false.
     */
    public synchronized boolean removeDisbursedPacket(List<BankCardInfo> list, LuckyPackeDisburseMessage sendInfo) {
        try {
            if (!UserSession.getInstance().getUsername().equals(sendInfo.coupon_payto)) {
                return false;
            }

            if (!containsCoupon(list, sendInfo.couponid)) {
                return false;
            }

            BankCardInfo target = null;
            for (BankCardInfo o : list) {
                if (sendInfo.couponid.equals(o.couponId)) {
                    target = o;
                    break;
                }
            }

            if (target != null) {
                list.remove(target);
            }

            return true;
        } catch (Throwable e) {
            Log.exception(e);
        }

        return false;
    }

    /**
     * Wallet packets are queried at once. Other platforms need a stored lucky-packet token.
     * Without one, refreshPacketAccess fetches it and then calls queryPacket again with the same
     * packet, which now takes the query branch because the token is set.
     */
    public void queryPacket(BankCardInfo data) {
        if (BankCardInfo.PLAT_CODE_WALLET.equals(data.platCode)) {
            showProgressDialog(R.string.wait, false);
            new QueryPacketTask().execute(data);
        } else if (TextUtils.isEmpty(MyApplication.getInstance().settings.getLuckyPacketToken())) {
            refreshPacketAccess(data);
        } else {
            showProgressDialog(R.string.wait, false);
            new QueryPacketTask().execute(data);
        }
    }

    /**
     * Disburses the coupon to the current user. On status "0" the detail screen opens for the
     * packet; otherwise the error text is shown, or the generic fail string when the call threw.
     */
    class QueryPacketTask extends AsyncTask<BankCardInfo, Integer, String> {
        BankCardInfo packet;
        private ApiResult result;

        @Override
        protected String doInBackground(BankCardInfo... params) {
            try {
                packet = params[0];
                result = getPacketService().disburseCoupon(packet, UserSession.getInstance().getUsername());
                return result.getStatus();
            } catch (Exception e) {
                Log.exception(e);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String str) {
            hideProgressDialog();

            if ("0".equals(str)) {
                showPacketDetailActivity(packet);
            } else {
                toastToMessage(result != null ? getErrorMessage(result) : context.getString(R.string.fail));
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Returns at once while a request is pending; AlipayAuthTask clears the flag in its
     * onPostExecute.
     */
    public void alipayAuth() {
        if (alipayAuthing.get()) {
            return;
        } else {
            alipayAuthing.set(true);
        }

        showProgressDialog(R.string.wait, true);
        new AlipayAuthTask().execute();
    }

    /**
     * Builds the account-auth parameter JSON and has the packet service sign it with the bind
     * business type. On status "0" the first element of the returned String array is kept in
     * authCode. onPostExecute clears the guard and hides the progress dialog.
     */
    class AlipayAuthTask extends AsyncTask<String, Integer, String> {
        String authCode;

        @Override
        protected String doInBackground(String... params) {
            try {
                // JSONObject.put declares JSONException, which the catch below turns into an empty
                // status.
                final JSONObject bizParams = new JSONObject();
                bizParams.put("app_id", context.getString(R.string.plat_appid));
                bizParams.put("pid", context.getString(R.string.plat_pid));
                bizParams.put("apiname", "com.alipay.account.auth");
                bizParams.put("app_name", "mc");
                bizParams.put("biz_type", "openservice");
                bizParams.put("product_id", "APP_FAST_LOGIN");
                bizParams.put("scope", "kuaijie");
                bizParams.put("auth_type", "AUTHACCOUNT");

                ApiResult result = getPacketService().signPlatImpl("com.alipay.account.auth", bizParams.toString(), String.valueOf(BIZ_TYPE_BIND));
                if ("0".equals(result.getStatus())) {
                    authCode = ((String[]) result.getData())[0];
                }

                return result.getStatus();
            } catch (Exception e) {
                Log.exception(e);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String str) {
            hideProgressDialog();
            alipayAuthing.set(false);

            if ("0".equals(str)) {
            } else {

            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Builds a record from a disburse message. Writing orderInfo.orderNo relies on a new
     * BankCardInfo already holding an orderInfo object. Unlike convertSendMessage, it copies the
     * order number and alertMsg but no amount, recipients, title or expiry.
     */
    public BankCardInfo toCouponFromDisburse(LuckyPackeDisburseMessage sendInfo) {
        BankCardInfo data = new BankCardInfo();

        data.couponId = sendInfo.couponid;
        data.orderInfo.orderNo = sendInfo.order_no;
        data.couponType = sendInfo.coupon_type;
        data.couponSender = sendInfo.coupon_sender;
        data.alertMsg = sendInfo.alert_msg;

        data.notifyRecvType = sendInfo.ntfy_recv_type;
        data.notifyRecv = sendInfo.ntfy_recv;
        data.platCode = sendInfo.plat_code;
        data.couponStatus = sendInfo.coupon_status;

        return data;
    }

    /**
     * Same as the disburse mapping, except that it carries expireTime instead of alertMsg.
     */
    public BankCardInfo toCouponFromOvertime(LuckyPackeOvertimeMessage sendInfo) {
        BankCardInfo data = new BankCardInfo();

        data.couponId = sendInfo.couponid;
        data.orderInfo.orderNo = sendInfo.order_no;
        data.couponType = sendInfo.coupon_type;
        data.couponSender = sendInfo.coupon_sender;

        data.notifyRecvType = sendInfo.ntfy_recv_type;
        data.notifyRecv = sendInfo.ntfy_recv;
        data.expireTime = sendInfo.expire_time;
        data.platCode = sendInfo.plat_code;
        data.couponStatus = sendInfo.coupon_status;

        return data;
    }

    /**
     * A null list is replaced by an empty one. The cast to Serializable selects the Serializable
     * putExtra overload, so the list passed in must be a Serializable implementation such as
     * ArrayList, or the cast throws.
     */
    public void openPacketPool(String type, String onconId, List<BankCardInfo> data) {
        Intent intent = new Intent(context, PacketPoolActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("onconId", onconId);
        intent.putExtra("couponBaseInfos", (Serializable) (data == null ? new ArrayList<>() : data));
        context.startActivity(intent);
    }

    /**
     * Only couponId is set; every other field keeps the value a new BankCardInfo starts with.
     * toCoupon builds its records from this.
     */
    public BankCardInfo createCouponWithId(String id) {
        BankCardInfo data = new BankCardInfo();
        data.couponId = id;

        return data;
    }

    /**
     * Returns true when the packet is finished or when the remote store has a record for it. For
     * an unfinished packet, the result is true only if load filled couponSender. couponSender is
     * cleared first because convertSendMessage copied it from the message; without clearing, any
     * message with a sender would look found.
     */
    public boolean storePacket(LuckyPackeSendMessage sendInfo) {
        BankCardInfo data = convertSendMessage(sendInfo);
        if (data.isFinished()) {
            return true;
        }

        data.couponSender = "";
        getRemotePacketStore().load(data);

        return !TextUtils.isEmpty(data.couponSender);
    }

    /**
     * Returns true when the local store has a record for the coupon, judged by load filling
     * couponSender into a record that starts with only the id. LoadPacketListThread uses this to
     * skip packets already recorded by onDisburse, onOvertime or PacketStatusTask.
     */
    public boolean storeOvertimePacket(String couponId) {
        BankCardInfo data = new BankCardInfo();
        data.couponId = couponId;
        getLocalPacketStore().load(data);

        return !TextUtils.isEmpty(data.couponSender);
    }

    /**
     * Shows the progress dialog, then takes one of three routes. Wallet packets in secondary mode
     * pass the safety chain and then open through MSG_OPEN_TRANSFER on the main thread. Other
     * wallet packets check the user's status first. Packets of any other platform go straight to
     * the detail query. When the safety check fails nothing more happens here, because
     * verifyUserSafety has already hidden the progress dialog and shown a dialog or toast.
     */
    public void openPacket(BankCardInfo data) {
        showProgressDialog(R.string.wait, false);

        if (BankCardInfo.PLAT_CODE_WALLET.equals(data.platCode)) {
            if (AppSettings.isSecondaryMode()) {
                verifyUserSafety(new ResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        if (result.isSuccess()) {
                            messageHandler.obtainMessage(MSG_OPEN_TRANSFER, data).sendToTarget();
                        }
                    }
                });
            } else {
                new UserStatusTask(true).execute(data);
            }
        } else {
            new OpenDetailTask(BankCardInfo.QUERY_TYPE_DETAIL).execute(data);
        }
    }

    /**
     * Runs the detail query for the packet. On success it shows the popup while the packet reports
     * itself available, and the detail screen otherwise; isAvailable is read after
     * queryCouponDetailByType has been given the same packet. An exception is logged and an empty
     * ApiResult is returned in place of the reply.
     */
    class OpenDetailTask extends AsyncTask<BankCardInfo, Integer, ApiResult> {
        BankCardInfo packet;
        String packetType;

        public OpenDetailTask(String packetType) {
            this.packetType = packetType;
        }

        @Override
        protected ApiResult doInBackground(BankCardInfo... params) {
            try {
                packet = params[0];
                return getPacketService().queryCouponDetailByType(packet, packetType);
            } catch (Exception e) {
                Log.exception(e);
            }

            return new ApiResult();
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (result.isSuccess()) {
                if (packet.isAvailable()) {
                    showPacketDialog(packet);
                } else {
                    showPacketDetailActivity(packet);
                }
            } else {
                String msg = getErrorMessage(result);
                toastToMessage(TextUtils.isEmpty(msg) ? context.getString(R.string.parameter_error) : msg);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    public void loadPacketDetail(BankCardInfo data) {
        showProgressDialog(R.string.wait, false);
        new LoadDetailTask(BankCardInfo.QUERY_TYPE_DETAIL).execute(data);
    }

    /**
     * Same query as OpenDetailTask, but it always opens the detail screen on success and falls
     * back to the generic fail string rather than parameter_error.
     */
    class LoadDetailTask extends AsyncTask<BankCardInfo, Integer, ApiResult> {
        BankCardInfo packet;
        String packetType;

        public LoadDetailTask(String packetType) {
            this.packetType = packetType;
        }

        @Override
        protected ApiResult doInBackground(BankCardInfo... params) {
            try {
                packet = params[0];
                return getPacketService().queryCouponDetailByType(packet, packetType);
            } catch (Exception e) {
                Log.exception(e);
            }

            return new ApiResult();
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (result.isSuccess()) {
                showPacketDetailActivity(packet);
            } else {
                String msg = getErrorMessage(result);
                toastToMessage(TextUtils.isEmpty(msg) ? context.getString(R.string.fail) : msg);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Parses the extension parameters out of the message text, lets LuckyPacketMsgDealer build the
     * send message from them, and converts that into a record.
     */
    public BankCardInfo parseImMessage(SIXmppMessage imMsg) {
        HashMap<String, String> msgParams = OnconIMMessage.parseExtMsg(imMsg.textContent);
        LuckyPacketMsgDealer dealer = new LuckyPacketMsgDealer();
        return convertSendMessage(dealer.parseSendMessage(msgParams));
    }

    /**
     * Copies the send message field by field into a new record. coupon_recv must be non-null,
     * because addAll throws on null. The order number and alert message are not copied and keep
     * their defaults.
     */
    public BankCardInfo convertSendMessage(LuckyPackeSendMessage sendInfo) {
        BankCardInfo data = new BankCardInfo();

        data.couponId = sendInfo.couponid;
        data.couponAmount = sendInfo.coupon_amount;
        data.couponSender = sendInfo.coupon_sender;
        data.couponType = sendInfo.coupon_type;
        data.couponRecv.addAll(sendInfo.coupon_recv);
        data.title = sendInfo.title;
        data.wishing = sendInfo.wishing;

        data.notifyRecvType = sendInfo.ntfy_recv_type;
        data.notifyRecv = sendInfo.ntfy_recv;
        data.platCode = sendInfo.plat_code;
        data.notifySender = sendInfo.ntfy_sender;
        data.notifySenderType = sendInfo.ntfy_sender_type;
        data.couponStatus = sendInfo.coupon_status;
        data.expireTime = sendInfo.expire_time;

        return data;
    }

    /**
     * Arguments are passed on by position: targetTypeCode becomes the task's payerId and bizKey
     * its payeeId, while the amount and order number come from the packet. ConfirmPacketTask
     * clears transferBusy before calling this; otherwise the guard would drop its transfer.
     */
    public void submitTransfer(BankCardInfo packet, String targetTypeCode, String bizKey, String remark) {
        if (transferBusy.get()) {
            return;
        } else {
            transferBusy.set(true);
        }

        showProgressDialog(R.string.wait, true);
        new SubmitTransferTask(packet.couponAmount, targetTypeCode, bizKey, packet.orderInfo.orderNo, remark).execute(packet);
    }

    /**
     * Claims transferBusy and shows progress. In secondary mode the safety chain clears the flag;
     * on success the packet is marked as a wallet packet and confirmed through MSG_BIND_CONFIRM.
     * Otherwise LoadTransferInfoTask fetches the account's transfer info and clears the flag
     * itself.
     */
    public void receivePacket(BankCardInfo data) {
        if (transferBusy.get()) {
            return;
        } else {
            transferBusy.set(true);
        }

        showProgressDialog(R.string.wait, true);

        if (AppSettings.isSecondaryMode()) {
            verifyUserSafety(new ResultCallback() {
                @Override
                public void onResult(ApiResult result) {
                    if (result.isSuccess()) {
                        // Forcing the wallet code makes ConfirmPacketTask take its wallet-payment
                        // branch rather than the direct or plain-transfer branch.
                        data.platCode = BankCardInfo.PLAT_CODE_WALLET;
                        messageHandler.obtainMessage(MSG_BIND_CONFIRM, data).sendToTarget();
                    }
                }
            });
        } else {
            new LoadTransferInfoTask().execute(data);
        }
    }

    /**
     * Returns at once while a refresh is pending. PrepareLuckyPacketTask clears detailLoading,
     * hides the progress dialog, and may call queryPacket again with data.
     */
    public void refreshPacketAccess(BankCardInfo data) {
        if (detailLoading.get()) {
            return;
        } else {
            detailLoading.set(true);
        }

        showProgressDialog(R.string.wait, true);
        new PrepareLuckyPacketTask().execute(data);
    }

    /**
     * Guards queryPacketStatus; PacketStatusTask clears it in onPostExecute.
     */
    AtomicBoolean listLoading = new AtomicBoolean(false);

    /**
     * No progress dialog is shown. Results reach listeners through onPacketsLoaded, with type
     * passed back as the action.
     */
    public void queryPacketStatus(String type, String name) {
        if (listLoading.get()) {
            return;
        } else {
            listLoading.set(true);
        }

        new PacketStatusTask().execute(type, name);
    }

    /**
     * compareAndSet claims the flag in one step, so a call made while a load is running is dropped
     * and its callback is never called. color and status are sent as the request's toType and
     * toId.
     */
    public void fetchPacketList(String color, String status, PacketListCallback callback) {
        if (notifyBusy.compareAndSet(false, true)) {
            new LoadPacketListThread(callback, color, status).start();
        }
    }

    /**
     * Builds a query for the current user's unreceived wallet packets, filters and sorts the
     * reply, and hands the result to callback. The request and the callback both run on this
     * thread, so callback must post any UI work.
     */
    class LoadPacketListThread extends Thread {
        PacketListCallback callback;
        String filterOne;
        String filterTwo;

        LoadPacketListThread(PacketListCallback callback, String filterOne, String filterTwo) {
            this.callback = callback;
            this.filterOne = filterOne;
            this.filterTwo = filterTwo;
        }

        @Override
        public void run() {
            ApiResult result = null;

            try {
                final CouponQueryRequest body = new CouponQueryRequest();
                body.userId = UserSession.getInstance().getUsername();
                body.platCode = BankCardInfo.PLAT_CODE_WALLET;
                body.couponStatus = BankCardInfo.STATUS_UNRECEIVED;
                body.toType = filterOne;
                body.toId = filterTwo;

                // If this throws, result stays null and the callback below receives false with a
                // null list.
                result = getPacketService().queryCouponsByRecv(body);

                List<BankCardInfo> newList = new ArrayList<>();
                if (result.getData() != null && result.getData() instanceof List) {
                    // keep only available packets that are not recorded locally yet
                    for (BankCardInfo data : (List<BankCardInfo>) result.getData()) {
                        if (data.isAvailable()) {
                            if (!storeOvertimePacket(data.couponId)) {
                                newList.add(data);
                            }
                        }
                    }

                    Collections.sort(newList, new CouponComparator());
                }
                // The reply's data is replaced by the filtered list. When the reply held no List,
                // a successful call therefore delivers an empty list rather than null.
                result.setData(newList);
            } catch (Exception e) {
                Log.exception(e);
            }

            // Kept in its own try so that an exception from callback is logged and notifyBusy is
            // still released below.
            try {
                if (result != null && result.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(true, result.getData() != null && result.getData() instanceof List ?
                                (List<BankCardInfo>) result.getData() : null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }
            } catch (Throwable e) {
                Log.exception(e);
            }

            // Released only after the callback has run, so the next fetch cannot start while this
            // one is still reporting.
            notifyBusy.set(false);
        }
    }

    /**
     * Called on LoadPacketListThread, not on the main thread; data is null whenever succeed is
     * false.
     */
    public interface PacketListCallback {
        public void onResult(boolean succeed, List<BankCardInfo> data);
    }

    /**
     * Opens the help URL from AppSettings in WebViewActivity under the localized help title.
     */
    public void openHelp() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppSettings.luckyPacketHelpUrl);
        intent.putExtra("title", context.getResources().getString(R.string.help));
        context.startActivity(intent);
    }

    /**
     * Special-type packets get their own detail screen; every other type uses
     * PacketDetailActivity. putExtra accepts the record only because BankCardInfo is Serializable
     * or Parcelable.
     */
    public void showPacketDetailActivity(BankCardInfo data) {
        if (BankCardInfo.TYPE_SPECIAL.equals(data.couponType)) {
            Intent intent = new Intent(context, PacketDetailSpecialActivity.class);
            intent.putExtra("data", data);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, PacketDetailActivity.class);
            intent.putExtra("data", data);
            context.startActivity(intent);
        }
    }

    /**
     * Shown only if not already visible. The cancel listener is replaced on each call, so the
     * latest callback is the one told of a cancel, with an ApiResult whose status is "-3"; a null
     * callback gets nothing. Both of the dialog's buttons cancel it, so confirming reports the
     * same status.
     */
    public void showOpenAccountDialog(ResultCallback callback) {
        if (!getOpenAccountDialog().isShowing()) {
            getOpenAccountDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (callback != null) {
                        ApiResult result = new ApiResult();
                        result.setStatus("-3");

                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                }
            });
            getOpenAccountDialog().show();
        }
    }

    /**
     * Shows the transfer popup with no account data (null first argument), anchored at the bottom
     * centre of R.id.topLayout.
     */
    public void showTransferDialog(BankCardInfo packet) {
        TransferDialog dialog = new TransferDialog(context);
        dialog.setData(null, packet);
        if (!dialog.isShowing()) {
            dialog.showAtLocation(((BaseActivity) context).findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Same contract as showOpenAccountDialog: one visible instance, the latest callback wins, and
     * a cancel reports status "-3" even after confirm.
     */
    public void showRealNameDialog(ResultCallback callback) {
        if (!getRealNameDialog().isShowing()) {
            getRealNameDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ApiResult result = new ApiResult();
                    result.setStatus("-3");

                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
            getRealNameDialog().show();
        }
    }

    /**
     * Needs an Activity context. The selected map travels as a Serializable extra, and the result
     * comes back under REQUEST_SELECT_MEMBER.
     */
    public void openGroupMemberList(String groupId, HashMap<String, GroupMemberData> selected) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("data", groupId);
        intent.putExtra("selected", selected);
        ((Activity) context).startActivityForResult(intent, REQUEST_SELECT_MEMBER);
    }

    /**
     * Companion to removeDisbursedPacket that keeps the entry and marks the first one with that
     * couponid as received. The same preconditions apply: the disburse must be paid to the current
     * user and the coupon must be in the list, otherwise it returns false with no change. Example:
     * list [c1 unreceived] with a disburse for c1 paid to this user leaves c1 marked received and
     * returns true.
     */
    public synchronized boolean markDisbursed(List<BankCardInfo> data, LuckyPackeDisburseMessage disburseInfo) {
        try {
            if (!UserSession.getInstance().getUsername().equals(disburseInfo.coupon_payto)) {
                return false;
            }

            if (!containsCoupon(data, disburseInfo.couponid)) {
                return false;
            }

            for (BankCardInfo o : data) {
                if (disburseInfo.couponid.equals(o.couponId)) {
                    o.couponStatus = BankCardInfo.STATUS_RECEIVED;
                    break;
                }
            }

            return true;
        } catch (Throwable e) {
            Log.exception(e);
        }

        return false;
    }

    /**
     * Writes through the remote store that storePacket reads.
     */
    public void savePacket(BankCardInfo data) {
        getRemotePacketStore().save(data);
    }

    /**
     * Writes through the local store that storeOvertimePacket reads, which is how
     * LoadPacketListThread learns to skip a packet.
     */
    public void saveLocalPacket(BankCardInfo data) {
        getLocalPacketStore().save(data);
    }

    /** 红包已领到自己名下：记入本地，红包池不再列出 */
    public void onDisburse(LuckyPacketInfo info) {
        // Only the id, sender and type are recorded. storeOvertimePacket finds a record by its
        // non-empty sender, so an empty sender here leaves the packet looking unrecorded.
        saveLocalPacket(toCoupon(info));
    }

    /** 红包已过期：记入本地，红包池不再列出 */
    public void onOvertime(LuckyPacketInfo info) {
        saveLocalPacket(toCoupon(info));
    }

    /**
     * Fills the id, sender and type only; every other field keeps its default.
     */
    private BankCardInfo toCoupon(LuckyPacketInfo info) {
        BankCardInfo data = createCouponWithId(info.couponId);
        data.couponSender = info.sender;
        data.couponType = info.type;
        return data;
    }

    /**
     * Loads one page of the user's coupons for the given action and name, stores the items locally
     * for one action, and then tells each LISTENER_LUCKYPACKET listener through onPacketsLoaded.
     * statusData stays null when the status is not "0" or the call throws, and listeners are told
     * anyway.
     */
    class PacketStatusTask extends AsyncTask<String, Integer, ApiResult> {
        String action;
        PacketPage statusData;

        @Override
        protected ApiResult doInBackground(String... params) {
            try {
                action = params[0];
                String name = params[1];

                ApiResult result = getPacketService().queryMyCoupons(action, name);
                if ("0".equals(result.getStatus())) {
                    statusData = (PacketPage) result.getData();

                    // Items are saved locally only for action "2", so later list loads skip them.
                    // A null page or null item list is passed over without error.
                    if ("2".equals(action)) {
                        if (statusData != null) {
                            if (statusData.items != null) {
                                for (BankCardInfo couponItem : statusData.items) {
                                    saveLocalPacket(couponItem);
                                }
                            }
                        }
                    }
                }

                return result;
            } catch (Exception e) {
                Log.exception(e);
            }

            return new ApiResult();
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // Cleared before listeners run, so a listener may start another query from inside its
            // callback.
            listLoading.set(false);
            // alertMsg is shown whatever the status, including on the empty result returned after
            // an exception.
            if (!TextUtils.isEmpty(result.alertMsg)) {
                toastToMessage(result.alertMsg);
            }

            try {
                // Listeners are copied into a separate list before the loop, so the loop never
                // walks the registry's own list while listeners run. Each call has its own try, so
                // one failing listener does not stop the rest.
                List tmpList = new ArrayList<>();
                tmpList.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                for (PacketListener item : (List<PacketListener>) tmpList) {
                    if (item != null) {
                        try {
                            item.onPacketsLoaded(action, statusData);
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Fetches OAuth user info. A "0" reply carries a String array whose first element is used as
     * the lucky-packet token.
     */
    class PrepareLuckyPacketTask extends AsyncTask<BankCardInfo, Integer, String> {
        BankCardInfo packet;
        String[] tokens;

        @Override
        protected String doInBackground(BankCardInfo... params) {
            try {
                // params may be empty. packet then stays null and only the token is refreshed,
                // with no retry and no auth prompt.
                if (params != null && params.length > 0) {
                    packet = params[0];
                }

                ApiResult result = getPacketService().queryOauthUserInfo();
                if ("0".equals(result.getStatus())) {
                    tokens = (String[]) result.getData();
                }

                return result.getStatus();
            } catch (Exception e) {
                Log.exception(e);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String str) {
            hideProgressDialog();

            detailLoading.set(false);

            // There are three outcomes. A usable token is saved, listeners hear onAccountChanged,
            // and queryPacket retries with the packet. A "0" reply without a token starts
            // alipayAuth when a packet is waiting. Any other status just ends with the progress
            // dialog hidden and no message.
            if ("0".equals(str)) {
                if (tokens != null && tokens.length != 0 && !TextUtils.isEmpty(tokens[0])) {
                    // Saving before queryPacket matters: queryPacket checks this token and would
                    // otherwise send the packet back through refreshPacketAccess.
                    MyApplication.getInstance().settings.setLuckyPacketToken(tokens[0]);

                    List tmpList = new ArrayList<>();
                    tmpList.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                    for (PacketListener item : (List<PacketListener>) tmpList) {
                        if (item != null) {
                            try {
                                item.onAccountChanged();
                            } catch (Exception e) {
                                Log.exception(e);
                            }
                        }
                    }

                    if (packet != null) {
                        queryPacket(packet);
                    }
                } else {
                    if (packet != null) {
                        alipayAuth();
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Reports OAuth user info with the bind business type. A "0" reply must carry at least four
     * Strings (session token, user id, client key, device id); otherwise the indexing throws and
     * the task reports failure.
     */
    class BindLuckyPacketTask extends AsyncTask<String, Integer, String> {
        String sessionToken;
        String userId;
        String clientKey;
        String deviceId;

        @Override
        protected String doInBackground(String... params) {
            try {
                String clientCredential = params[0];
                String openid = params[1];

                ApiResult result = getPacketService().reportOauthUserInfo(clientCredential, openid, String.valueOf(BIZ_TYPE_BIND));
                if ("0".equals(result.getStatus())) {
                    String[] tokens = (String[]) result.getData();
                    sessionToken = tokens[0];
                    userId = tokens[1];
                    clientKey = tokens[2];
                    deviceId = tokens[3];
                }

                return result.getStatus();
            } catch (Exception e) {
                Log.exception(e);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String str) {
            hideProgressDialog();

            // Cleared on every outcome so the user can retry after a failure.
            bindBusy.set(false);

            if ("0".equals(str)) {
                // Only the session token is persisted; listeners then hear onBindStateChanged.
                MyApplication.getInstance().settings.setLuckyPacketToken(sessionToken);

                List tmpList = new ArrayList<>();
                tmpList.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                for (PacketListener item : (List<PacketListener>) tmpList) {
                    if (item != null) {
                        try {
                            item.onBindStateChanged();
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                }

                toastToMessage(R.string.luckypacket_bind_success);
            } else {
                toastToMessage(R.string.luckypacket_bind_fail);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Fetches transfer account info for the signed-in account with a new PayApiClient. When the
     * reply carries a TransferAccountInfo, it opens the transfer popup with that info and the
     * packet; anything else ends in a toast of the status text.
     */
    class LoadTransferInfoTask extends AsyncTask<BankCardInfo, Integer, ApiResult> {
        BankCardInfo packet;

        @Override
        protected ApiResult doInBackground(BankCardInfo... params) {
            packet = params[0];
            PayApiClient accountApi = new PayApiClient(context);
            return accountApi.queryTransferInfo(MyApplication.getInstance().settings.getAccount());
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();

            // Cleared here because receivePacket set it on this path and no other step of this
            // path clears it.
            transferBusy.set(false);

            if (result.isSuccess() && result.getData() instanceof TransferAccountInfo) {
                try {
                    TransferAccountInfo data = (TransferAccountInfo) result.getData();
                    TransferDialog dialog = new TransferDialog(context);
                    dialog.setData(data, packet);
                    if (!dialog.isShowing()) {
                        dialog.showAtLocation(((BaseActivity) context).findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } catch (Throwable e) {
                    Log.exception(e);
                    toastToMessage(e.getMessage());
                }
            } else {
                toastToMessage(result.getStatusText());
            }
        }
    }

    /**
     * Reads the user's status for the signed-in account. With forTransfer set, as openPacket does,
     * and a wallet packet, userStatus "1" continues to the detail query; any other value hides
     * progress and offers the bind-card page in a TipDialog. Without forTransfer it shows the
     * transfer-type popup built from bindStatus.
     */
    class UserStatusTask extends AsyncTask<BankCardInfo, Integer, String> {
        private ApiResult result;
        boolean forTransfer;
        BankCardInfo packet;

        public UserStatusTask(boolean forTransfer) {
            this.forTransfer = forTransfer;
        }

        @Override
        protected String doInBackground(BankCardInfo... params) {
            packet = params[0];

            PayApiClient accountApi = new PayApiClient(context);
            result = accountApi.queryUserStatus(MyApplication.getInstance().settings.getAccount());
            return result.getStatus();
        }

        @Override
        protected void onPostExecute(String str) {
            transferBusy.set(false);

            if (result != null) {
                if ("0".equals(str)) {
                    try {
                        // Missing keys become empty strings rather than errors. A reply that is
                        // not a JSONObject fails the cast and lands in the catch below.
                        JSONObject resultJson = (JSONObject) result.getJson();
                        userStatus = resultJson.has("userStatus") ? resultJson.getString("userStatus") : "";
                        custStatus = resultJson.has("custStatus") ? resultJson.getString("custStatus") : "";
                        // Fixed at "0", so buildTransferTypes below returns only the personal
                        // entry, and the packet is given bindStatus "0".
                        bindStatus = "0";
                        clientId = resultJson.has("clientId") ? resultJson.getString("clientId") : "";
                        orgClientId = resultJson.has("orgClientId") ? resultJson.getString("orgClientId") : "";

                        if (forTransfer) {
                            if (BankCardInfo.PLAT_CODE_WALLET.equals(packet.platCode)) {
                                if ("1".equals(userStatus)) {
                                    packet.bindStatus = bindStatus;
                                    // The progress dialog is left showing; OpenDetailTask hides it
                                    // when the query finishes.
                                    new OpenDetailTask(BankCardInfo.QUERY_TYPE_DETAIL).execute(packet);
                                } else {
                                    hideProgressDialog();

                                    TipDialog dialog = new TipDialog((BaseActivity) context);
                                    dialog.setIcon(R.drawable.b000);
                                    dialog.setTitle(R.string.transfer_unbind_dialog_title);
                                    dialog.setSubtitle(R.string.transfer_unbind_dialog_subtitle);
                                    dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The bind-card page opens from its Weex URL in
                                            // AppSettings after the tip dialog closes.
                                            WeexSDK.getInstance().openWeexActivity(AppSettings.bindCardWeexUrl);
                                        }
                                    });

                                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    if (!dialog.isShowing()) {
                                        dialog.show();
                                    }
                                }
                            }
                        } else {
                            if (!"1".equals(userStatus)) {
                                hideProgressDialog();
                            }

                            ArrayList<TransferType> types = buildTransferTypes(bindStatus);
                            TransferTypeDialog dialog = new TransferTypeDialog(context);
                            dialog.setData(types, bindStatus, userStatus, packet);
                            if (!dialog.isShowing()) {
                                dialog.showAtLocation(((BaseActivity) context).findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }
                    } catch (Throwable e) {
                        hideProgressDialog();

                        Log.exception(e);
                        toastToMessage(e.getMessage());
                    }
                } else {
                    hideProgressDialog();

                    toastToMessage(result.getStatusText());
                }
            } else {
                hideProgressDialog();
                toastToMessage(R.string.parameter_error);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Personal always comes first; company is inserted at index 1 only when bindStatus is "1".
     * Example: "1" gives [personal, company], and "0" gives [personal].
     */
    private ArrayList<TransferType> buildTransferTypes(String bindStatus) {
        ArrayList<TransferType> list = new ArrayList<>();
        list.add(new TransferType(context.getString(R.string.transfer_type_personal)));
        if ("1".equals(bindStatus)) {
            list.add(1, new TransferType(context.getString(R.string.transfer_type_company)));
        }

        return list;
    }

    /**
     * Creates the transfer with the packet's bindStatus, then signs the raw transfer reply. Its
     * JSON is Base64-encoded and passed to SignPacketTask together with the sign business type,
     * platCode and couponId.
     */
    class SubmitTransferTask extends AsyncTask<BankCardInfo, Integer, String> {
        private ApiResult result;

        String amount;
        String payerId;
        String payeeId;
        String orderNo;
        String remark;

        BankCardInfo packet;

        public SubmitTransferTask(String amount, String payerId, String payeeId, String orderNo, String remark) {
            this.amount = amount;
            this.payerId = payerId;
            this.payeeId = payeeId;
            this.orderNo = orderNo;
            this.remark = remark;
        }

        @Override
        protected String doInBackground(BankCardInfo... params) {
            packet = params[0];

            PayApiClient accountApi = new PayApiClient(context);
            result = accountApi.createTransfer(packet.bindStatus, amount, payerId, payeeId, orderNo, remark);
            return result.getStatus();
        }

        @Override
        protected void onPostExecute(String str) {
            // Cleared before signing, so the sign step itself runs without the guard.
            transferBusy.set(false);

            if (result != null) {
                if ("0".equals(str)) {
                    try {
                        JSONObject resultJson = (JSONObject) result.getJson();

                        // SignPacketTask hides this dialog in its onPostExecute, whatever the
                        // outcome.
                        showProgressDialog(R.string.wait, false);
                        // The JSON text is turned into bytes with the platform default charset
                        // before Base64 encoding.
                        new SignPacketTask().execute(String.valueOf(BIZ_TYPE_SIGN),
                                Base64Utils.encode(resultJson.toString().getBytes()), packet.platCode, packet.couponId);
                    } catch (Throwable e) {
                        Log.exception(e);

                        hideProgressDialog();
                        toastToMessage(e.getMessage());
                    }
                } else {
                    hideProgressDialog();
                    toastToMessage(result.getStatusText());
                }
            } else {
                hideProgressDialog();
                toastToMessage(R.string.fail);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Sends the sign content to checkSign. On status "0" with extra data, the extra data is
     * treated as a list of text-file messages and handed to TxtFileMessageTask on a new thread.
     * That thread is started from the background method and does not depend on the UI outcome.
     */
    class SignPacketTask extends AsyncTask<String, Integer, ApiResult> {
        List<MessageForTxtFile> txtFiles = null;

        @Override
        protected ApiResult doInBackground(String... params) {
            // Pre-filled so that an exception still hands onPostExecute a non-null result.
            ApiResult result = new ApiResult();
            try {
                String type = params[0];
                String content = params[1];
                String targetType = params[2];
                String targetId = params[3];

                result = getPacketService().checkSign(type, content, targetType, targetId);
                if ("0".equals(result.getStatus())) {
                    if (result.getExtraData() != null) {
                        txtFiles = (List<MessageForTxtFile>) result.getExtraData();
                        new Thread(new TxtFileMessageTask(txtFiles)).start();
                    }
                }
            } catch (Exception e) {
                Log.exception(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();

            // Full success needs both status "0" and data equal to the String "0". The success
            // toast then shows and the hosting Activity finishes, so context must be an Activity.
            // Any other data counts as a sign failure, with the service's error text appended
            // after a colon when present.
            if ("0".equals(result.getStatus())) {
                if (result.getData() instanceof String && "0".equals(result.getData())) {
                    toastToMessage(R.string.success);
                    ((Activity) context).finish();
                } else {
                    String msg = getErrorMessage(result);
                    toastToMessage(context.getString(R.string.luckypacket_sign_fail) +
                            (!TextUtils.isEmpty(msg) ? ":" + msg : ""));
                }
            } else {
                // 408 is the HTTP Request Timeout code, reported as a connection timeout instead
                // of a sign failure.
                if (408 == result.responseCode) {
                    toastToMessage(R.string.connect_timeout);
                } else {
                    String msg = getErrorMessage(result);
                    toastToMessage(context.getString(R.string.luckypacket_sign_fail) +
                            (!TextUtils.isEmpty(msg) ? ":" + msg : ""));
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * alertMsg wins when it is non-empty; otherwise statusText is used. Example: alertMsg "" and
     * statusText "busy" give "busy".
     */
    private String getErrorMessage(ApiResult result) {
        return TextUtils.isEmpty(result.alertMsg) ? result.getStatusText() : result.alertMsg;
    }
}
