/*
 * A settings screen for a one-to-one chat or an AI contact, identified by the "onconid" intent
 * extra. onCreate reads that id and builds the controllers. initView then picks the layout and
 * wires the toggles and the sync popup, and setValues fills in the stored state and, for AI ids,
 * loads details asynchronously. Worker threads and server callbacks never touch views; they post
 * codes to handler, which updates the UI. A message sync runs as a chain: server request, then zip
 * download, then SyncTask import, then a merge into ImData and a notice to registered sync
 * listeners. Toggle changes go to ChatOperationController, and a failed change restores the switch
 * from ImData.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ClickGuard;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.ai.AiInfo;
import com.ralreno.oncon.app.ai.AiManager;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.ActionPopup;
import com.ralreno.oncon.widget.DeleteConfirmDialog;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiResult;
import unnamed.ApiService;
import unnamed.ChatOperationController;
import unnamed.DownloadTask;
import unnamed.NetworkUtil;
import unnamed.ResultCallback;
import unnamed.SyncTask;
import unnamed.MessageSyncListener;

/**
 * Holds the per-screen state: the peer id, the two switches with their listeners, a lazily built
 * AI manager and delete dialog, and the AI details once they arrive.
 */
public class IMP2PSettingActivity extends BaseActivity {
    private ToggleButton msgNoDisturbTb;
    private ToggleButton setTopTb;
    /**
     * The listeners are kept in fields so the refresh methods can detach them while setting a
     * switch from stored data, then attach them again.
     */
    ToggleButton.CheckedChangeListener msgNoDisturbListener;
    ToggleButton.CheckedChangeListener topListener;
    /**
     * Stays null when the intent has no extras, and that null is then passed on to every ImData
     * and controller call.
     */
    private String onconId;
    private ActionPopup syncPopupWindow;
    /**
     * These codes are posted by the sync worker threads and SyncTask callbacks, and each one is
     * consumed by a branch of handler.
     */
    public static final int MSG_DOWNLOAD_P2P = 10000;
    public static final int MSG_SYNC_SUCCESS = 10001;
    public static final int MSG_NO_NETWORK = 10002;
    public static final int MSG_SYNC_ERROR_TEXT = 10003;
    public static final int MSG_SYNC_FAILED = 10004;
    public static final int MSG_DOWNLOAD_ALL = 10005;
    /**
     * These private codes are used only inside this screen: one for a failed top-chat change and
     * two for AI detail and avatar updates.
     */
    private static final int MSG_REFRESH_TOP_CHAT = 14;
    private static final int MSG_UPDATE_AI_INFO = 15;
    private static final int MSG_REFRESH_HEAD = 16;
    private TitleView titleView;
    private MsgRoundAngleImageView imageHead;

    private HeadImageView head;
    private TextView name;
    private TextView name2;
    private TextView enterNameText;
    private TextView introText;
    private View send;
    private TextView model_type;
    private ImageView textAdd;
    private TextView remove_text;
    private View customservice;
    private ApiService messageApi;
    private SyncTask syncTask;
    /**
     * Static, so one lock is shared by all instances; it guards the lazy creation of aiController
     * and deleteDialog.
     */
    private static final Object LOCK = new Object();
    ChatOperationController settingController;
    AiManager aiController;
    /**
     * Null until the AI detail request answers; the delete dialog reads it to choose between
     * deleting and removing the AI.
     */
    AiInfo aiInfo;

    /**
     * Built without an explicit Looper, so it binds to the thread that creates the activity. Every
     * result from a background thread is routed through here to reach the views.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SYNC_SUCCESS:
                    // The map comes from SyncTask.onSuccess in the download branches below, and it
                    // is merged into the in-memory message store.
                    HashMap<String, SIXmppMessage> messageHashMap = (HashMap<String, SIXmppMessage>) msg.obj;
                    ImData.getInstance().addMessages(messageHashMap);
                    List<MessageSyncListener> listeners = MyApplication.getInstance()
                            .getListeners("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG");
                    // Copies the registered listeners before looping, so the loop is not affected
                    // by changes to the shared list during the callbacks. A throwing listener is
                    // skipped so the others still run and the progress dialog is still hidden.
                    if (listeners != null && listeners.size() > 0) {
                        List<MessageSyncListener> listenerLocal = new ArrayList<MessageSyncListener>();
                        listenerLocal.addAll(listeners);
                        for (int i = 0; i < listenerLocal.size(); i++) {
                            try {
                                listenerLocal.get(i).onMessageSync();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    hideProgressDialog();
                    toastToMessage(R.string.sync_msg_succuss);
                    break;
                case MSG_NO_NETWORK:
                    hideProgressDialog();
                    toastToMessage(R.string.sync_msg_no_network);
                    break;
                // A server failure whose status carried a description shows that description; if
                // the text is null or empty, the generic failure toast is shown instead.
                case MSG_SYNC_ERROR_TEXT:
                    hideProgressDialog();
                    String resultText = (String) msg.obj;
                    if (!TextUtils.isEmpty(resultText)) {
                        toastToMessage(resultText);
                    } else {
                        toastToMessage(R.string.sync_msg_fails);
                    }
                    break;
                case MSG_SYNC_FAILED:
                    hideProgressDialog();
                    toastToMessage(R.string.sync_msg_fails);
                    break;
                // Downloads on a new thread because the handler runs on the UI thread. The zip
                // always goes to the same path under the base directory, so each current-chat sync
                // overwrites the file from the previous one.
                case MSG_DOWNLOAD_P2P: {
                    String netFile = (String) msg.obj;
                    final String zipPath = PathUtils.getBaseDir() + "p2p.zip";
                    final File localFile = new File(zipPath);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadTask downloadTask = new DownloadTask();
                            downloadTask.savePath = localFile.getAbsolutePath();
                            downloadTask.url = netFile;
                            // A false result means the import is never attempted and the user gets
                            // the generic failure toast.
                            boolean download = downloadTask.download();
                            Log.debug(AppSettings.LOG_TAG, "download zip is "+download);
                            if (download) {
                                // The callbacks only post codes back to handler. A cancel is
                                // reported exactly like a failure, and a success carries the
                                // imported messages to MSG_SYNC_SUCCESS.
                                syncTask = new SyncTask(IMP2PSettingActivity.this, new SyncTask.SyncCallback() {
                                    @Override
                                    public void onFailure() {
                                        handler.sendEmptyMessage(MSG_SYNC_FAILED);
                                    }

                                    @Override
                                    public void onCancel() {
                                        handler.sendEmptyMessage(MSG_SYNC_FAILED);
                                    }

                                    @Override
                                    public void onSuccess(HashMap<String, SIXmppMessage> messageHashMap) {
                                        Message message = new Message();
                                        message.what = MSG_SYNC_SUCCESS;
                                        message.obj = messageHashMap;
                                        handler.sendMessage(message);
                                    }
                                });
                                syncTask.importMessages(localFile, SyncTask.SyncScope.P2P);
                            } else {
                                handler.sendEmptyMessage(MSG_SYNC_FAILED);
                            }
                        }
                    }).start();
                    break;
                }
                // Same chain as MSG_DOWNLOAD_P2P, but it saves to all.zip and imports with the ALL
                // scope, so the two sync kinds use separate files.
                case MSG_DOWNLOAD_ALL: {
                    String netFile = (String) msg.obj;
                    final String zipPath = PathUtils.getBaseDir() + "all.zip";
                    final File localFile = new File(zipPath);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadTask downloadTask = new DownloadTask();
                            downloadTask.savePath = localFile.getAbsolutePath();
                            downloadTask.url = netFile;
                            boolean download = downloadTask.download();
                            Log.debug(AppSettings.LOG_TAG, "download zip is "+download);
                            if (download) {
                                syncTask = new SyncTask(IMP2PSettingActivity.this, new SyncTask.SyncCallback() {
                                    @Override
                                    public void onFailure() {
                                        handler.sendEmptyMessage(MSG_SYNC_FAILED);
                                    }

                                    @Override
                                    public void onCancel() {
                                        handler.sendEmptyMessage(MSG_SYNC_FAILED);
                                    }

                                    @Override
                                    public void onSuccess(HashMap<String, SIXmppMessage> messageHashMap) {
                                        Message message = new Message();
                                        message.what = MSG_SYNC_SUCCESS;
                                        message.obj = messageHashMap;
                                        handler.sendMessage(message);
                                    }
                                });
                                syncTask.importMessages(localFile,SyncTask.SyncScope.ALL);
                            } else {
                                handler.sendEmptyMessage(MSG_SYNC_FAILED);
                            }
                        }
                    }).start();
                    break;
                }
                case MSG_REFRESH_TOP_CHAT:
                    refreshTopChat();
                    break;
                case MSG_UPDATE_AI_INFO:
                    // Stored so that getDeleteDialog can later check isCreator, and then copied
                    // into the visible text fields.
                    aiInfo = (AiInfo) msg.obj;
                    name.setText(StringUtils.toDisplayText(aiInfo.getName()));
                    name2.setText(StringUtils.toDisplayText(aiInfo.getName()));
                    enterNameText.setText(StringUtils.toDisplayText(aiInfo.enterName));
                    introText.setText(StringUtils.toDisplayText(aiInfo.aidIntro));
                    // When modelType is empty the label's visibility is left as the layout defines
                    // it.
                    if (!TextUtils.isEmpty(aiInfo.modelType)) {
                        model_type.setVisibility(View.VISIBLE);
                        model_type.setText(getString(R.string.app_ai_model_type_by, aiInfo.modelType));
                    }
                    // findViewById returns null if the inflated layout has no view with this id,
                    // hence the guard.
                    if (remove_text != null) {
                        // A creator sees the delete wording and anyone else sees the remove
                        // wording, matching the two branches of the delete dialog.
                        remove_text.setText(aiInfo.isCreator() ? R.string.app_ai_delete : R.string.app_im_ai_remove);
                    }
                    break;
                case MSG_REFRESH_HEAD:
                    // Sets the same id on the head view again after HeadBitmapData reports a newer
                    // bitmap for it, so the view picks up the fresh image.
                    if (StringUtils.isAiId(onconId)) {
                        head.setMobile(onconId);
                    }
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the "onconid" extra is read from the launching intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            onconId = extras.getString("onconid");
        } else {
            onconId = null;
        }
        settingController = new ChatOperationController(this);
        messageApi = new ApiService(this);
        // initView must run first, because setValues and handler write to the views it looks up.
        initView();
        setValues();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller and closes any open dialog while the activity is being torn
        // down.
        settingController.onDestroy();
        dismissDeleteDialog();
    }

    private void setValues() {
        // The no-disturb switch goes through refreshMsgNoDisturb so its listener is detached while
        // the stored value is applied.
        refreshMsgNoDisturb();
        setTopTb.setChecked(ImData.getInstance().isTop(onconId));
        imageHead.setMobile(onconId);
        if (StringUtils.isAiId(onconId)) {
            head.setMobile(onconId);
            // The detail request is asynchronous. Only an AiInfo payload is posted to handler, so
            // a result carrying any other object, or null, leaves the screen unchanged.
            getAiController().loadAiDetail(onconId, new ResultCallback() {
                @Override
                public void onResult(ApiResult result) {
                    if (result.getObj() instanceof AiInfo) {
                        handler.obtainMessage(MSG_UPDATE_AI_INFO, result.getObj()).sendToTarget();
                    }
                }
            });
            // The callback compares the reported id with onconId and ignores bitmaps loaded for
            // any other id.
            HeadBitmapData.getInstance().loadAndCallbackWhenUpd(onconId, HeadBitmapData.CHECK_timestamp.force, new HeadBitmapData.LoadHeadBitmapCallback() {
                @Override
                public void headBitmapLoaded(String mobile, Bitmap bitmap) {
                    if (TextUtils.equals(mobile, onconId)) {
                        handler.sendEmptyMessage(MSG_REFRESH_HEAD);
                    }
                }
            });
        }
    }

    private void setListeners() {
    }

    /**
     * Created on first use. The outer null check skips the lock once the manager exists, and the
     * inner check stops two racing callers from both creating one.
     */
    private AiManager getAiController() {
        if (aiController == null) {
            synchronized (LOCK) {
                if (aiController == null) {
                    aiController = new AiManager(this);
                }
            }
        }
        return aiController;
    }

    /**
     * Any throwable from dismiss is logged so that it does not escape onDestroy.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                deleteDialog.dismiss();
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Sets the switch from ImData with no listener attached, so that the state applied here is not
     * sent back to setMsgNoDisturb as a new user change. The listener is reattached only if
     * initView has created it.
     */
    private void refreshMsgNoDisturb() {
        if (msgNoDisturbTb != null) {
            msgNoDisturbTb.setOnCheckedChangeListener(null);
            msgNoDisturbTb.setChecked(ImData.getInstance().isP2pNoDisturb(onconId));
            if (msgNoDisturbListener != null) {
                msgNoDisturbTb.setOnCheckedChangeListener(msgNoDisturbListener);
            }
        }
    }

    /**
     * Runs through MSG_REFRESH_TOP_CHAT after a failed top-chat request, putting the switch back
     * to the value ImData still holds; it detaches the listener the same way as
     * refreshMsgNoDisturb.
     */
    private void refreshTopChat() {
        if (setTopTb != null) {
            setTopTb.setOnCheckedChangeListener(null);
            setTopTb.setChecked(ImData.getInstance().isTop(onconId));
            if (topListener != null) {
                setTopTb.setOnCheckedChangeListener(topListener);
            }
        }
    }

    /**
     * Skips show when the dialog is already visible, so repeated taps do not stack it.
     */
    private void showDeleteDialog() {
        Dialog deleteDialog = getDeleteDialog();
        if (deleteDialog != null && !deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Created lazily by getDeleteDialog and dismissed in onDestroy.
     */
    private DeleteConfirmDialog deleteDialog;

    /**
     * The dialog and its cancel button are built only once, but the title, message and positive
     * button are reset on every call because aiInfo may arrive later. For example, while the
     * detail is loading aiInfo is null and the remove wording is shown; after a creator's detail
     * arrives the next call switches to the delete wording.
     */
    public DeleteConfirmDialog getDeleteDialog() {
        if (deleteDialog == null) {
            synchronized (LOCK) {
                if (deleteDialog == null) {
                    deleteDialog = new DeleteConfirmDialog(this);
                    deleteDialog.setIconVisibility(View.GONE);
                    deleteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
        boolean isDelete = aiInfo != null && aiInfo.isCreator();
        deleteDialog.setTitle(isDelete ? R.string.app_im_ai_delete_dialog_title : R.string.app_im_ai_remove_dialog_title);
        deleteDialog.setMessage(isDelete ? R.string.app_im_ai_delete_dialog_message : R.string.app_im_ai_remove_dialog_message);
        deleteDialog.setPositiveButton(isDelete ? R.string.app_im_ai_delete : R.string.app_im_ai_remove, new DialogInterface.OnClickListener() {// 确定按钮监听
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Checked again at click time instead of reusing the value from when the dialog
                // was built, so it follows the aiInfo held at the moment of the tap.
                boolean isDelete = aiInfo != null && aiInfo.isCreator();
                if (isDelete) {
                    aiController.deleteAi(aiInfo);
                } else {
                    aiController.removeAi(onconId);
                }
            }
        });
        return deleteDialog;
    }

    /**
     * On success the title icon follows what ImData now reports rather than the requested flag. On
     * failure the switch is set back to the stored value.
     */
    private void setMsgNoDisturb(boolean flag) {
        settingController.setP2pNoDisturb(onconId, flag, new ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (result.isSuccess()) {
                    if (ImData.getInstance().isP2pNoDisturb(onconId)) {
                        MsgTextHelper.showNoDisturbIcon(titleView);
                    } else {
                        MsgTextHelper.hideNoDisturbIcon(titleView);
                    }
                } else {
                    refreshMsgNoDisturb();
                }
            }
        });
    }

    /**
     * Only failure needs action here: the refresh is posted to handler, so it runs on the UI
     * thread and puts the switch back.
     */
    private void setTopChat(boolean flag) {
        settingController.setChatTop(onconId, flag, new unnamed.ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (!result.isSuccess()) {
                    handler.sendEmptyMessage(MSG_REFRESH_TOP_CHAT);
                }
            }
        });
    }

    private void initView() {

        // AI ids get the AI layout and everything else gets the peer layout, so later lookups may
        // find views in one layout but not the other.
        setContentView(StringUtils.isAiId(onconId) ? R.layout.app_im_ai_setting : R.layout.app_im_p2p_setting);

        titleView = (TitleView) findViewById(R.id.title);
        msgNoDisturbTb = (ToggleButton) findViewById(R.id.im_p2p_setting_Image_msgNodisturb);
        // Each switch forwards the user's new state to the server call; the listener object is
        // kept so it can be reattached after a programmatic refresh.
        msgNoDisturbListener = new ToggleButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton toggleButton, boolean flag) {
                setMsgNoDisturb(flag);
            }
        };
        msgNoDisturbTb.setOnCheckedChangeListener(msgNoDisturbListener);
        setTopTb = (ToggleButton) findViewById(R.id.im_p2p_setting_Image_setTopChat);
        topListener = new ToggleButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton toggleButton, boolean flag) {
                setTopChat(flag);
            }
        };
        setTopTb.setOnCheckedChangeListener(topListener);

        imageHead = (MsgRoundAngleImageView) findViewById(R.id.im_p2p_setting_head);
        textAdd = (ImageView) findViewById(R.id.im_p2p_setting_add);
        customservice = findViewById(R.id.im_p2p_setting_RL_customservice);

        // 同步7天消息的弹出菜单
        syncPopupWindow = new ActionPopup(this);
        syncPopupWindow.setTitle(R.string.sync_msg_p2p_group);
        // Each option closes the popup, shows a progress dialog and starts a sync. Every outcome
        // of that sync ends in a handler branch that calls hideProgressDialog.
        syncPopupWindow.addButton(R.string.sync_msg_for_current, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                syncPopupWindow.dismiss();
                showProgressDialog(R.string.sync_msg_for_current_now, false);
                syncCurrentMessages();
            }
        }, false);
        syncPopupWindow.addButton(R.string.sync_msg_for_all,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        syncPopupWindow.dismiss();
                        showProgressDialog(R.string.sync_msg_for_all_now, false);
                        syncAllMessages();
                    }
                }, false);
        // The add-member icon depends only on the app-wide flag, not on the peer.
        if (AppSettings.IS_SUPPORT_ADD_MEMBER) {
            textAdd.setVisibility(View.VISIBLE);
        } else {
            textAdd.setVisibility(View.GONE);
        }
        // The search row is only ever made visible here; it is never hidden by this code.
        if (ImCoreManager.hasSearchUrl()) {
            findViewById(R.id.im_p2p_setting_RL_searchMsgs).setVisibility(View.VISIBLE);
        }

        // Customer service is hidden when the feature is off, when the peer is a special account,
        // or when the peer is an AI id; it is shown only when none of these holds.
        customservice.setVisibility(!AppSettings.IS_SUPPORT_CUSTOMER_SERVICE
                || MessageUtils.isSpecialAccount(onconId)
                || StringUtils.isAiId(onconId)
                ? View.GONE : View.VISIBLE);

        head = (HeadImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        name2 = (TextView) findViewById(R.id.name2);
        enterNameText = (TextView) findViewById(R.id.enterName);
        introText = (TextView) findViewById(R.id.intro);
        send = findViewById(R.id.send);
        model_type = (TextView) findViewById(R.id.model_type);
        remove_text = (TextView) findViewById(R.id.remove_text);
    }

    /**
     * Without a network connection only MSG_NO_NETWORK is posted. Otherwise the request runs on a
     * worker thread and its result is sorted into one of these outcomes: success with a non-empty
     * URL goes on to MSG_DOWNLOAD_ALL; a failure with status "1" passes its description to
     * MSG_SYNC_ERROR_TEXT; anything else, including a null result or an empty URL, becomes
     * MSG_SYNC_FAILED.
     */
    public void syncAllMessages() {
        if (NetworkUtil.isNetworkConnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiResult wsIFResultInfo = new ApiResult();
                    String beginTime = "";
                    String endTime = "";
                    wsIFResultInfo = messageApi.syncAllMsgs(endTime, beginTime);
                    if (wsIFResultInfo != null) {
                        if (wsIFResultInfo.isSuccess()) {
                            String netFile = (String) wsIFResultInfo.getResult();
                            if (!TextUtils.isEmpty(netFile)) {
                                Message message = new Message();
                                message.what = MSG_DOWNLOAD_ALL;
                                message.obj = netFile;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(MSG_SYNC_FAILED);
                            }
                        } else {
                            if ("1".equals(wsIFResultInfo.getStatus())) {
                                String resultText = wsIFResultInfo.getDesc();
                                Message message = new Message();
                                message.what = MSG_SYNC_ERROR_TEXT;
                                message.obj = resultText;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(MSG_SYNC_FAILED);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_SYNC_FAILED);
                    }
                }
            }).start();
        } else {
            handler.sendEmptyMessage(MSG_NO_NETWORK);
        }
    }

    /**
     * Sorts the outcome the same way as syncAllMessages, but asks for this chat's messages and
     * hands a download URL to MSG_DOWNLOAD_P2P.
     */
    public void syncCurrentMessages() {
        if (NetworkUtil.isNetworkConnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiResult wsIFResultInfo = new ApiResult();
                    // The id is read from the field at the moment the thread runs.
                    String onconID = onconId;
                    String beginTime = "";
                    String endTime = "";
                    String type = "";
                    wsIFResultInfo = messageApi.syncP2pMsgs(onconID, endTime, beginTime, type);
                    if (wsIFResultInfo != null) {
                        if (wsIFResultInfo.isSuccess()) {
                            String netFile = (String) wsIFResultInfo.getResult();
                            if (!TextUtils.isEmpty(netFile)) {
                                Message message = new Message();
                                message.what = MSG_DOWNLOAD_P2P;
                                message.obj = netFile;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(MSG_SYNC_FAILED);
                            }
                        } else {
                            if ("1".equals(wsIFResultInfo.getStatus())) {
                                String resultText = wsIFResultInfo.getDesc();
                                Message message = new Message();
                                message.what = MSG_SYNC_ERROR_TEXT;
                                message.obj = resultText;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(MSG_SYNC_FAILED);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_SYNC_FAILED);
                    }
                }
            }).start();
        } else {
            handler.sendEmptyMessage(MSG_NO_NETWORK);
        }

    }

    @Override
    public void onClick(View v) {
        // A click within the guard window is dropped entirely, and that includes the call to
        // super.onClick.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.im_p2p_setting_RL_syncSevenDayMsg) {
            // The sync popup is anchored at the bottom centre of topLayout and is shown only when
            // it is not already visible.
            if (syncPopupWindow != null && !syncPopupWindow.isShowing()) {
                syncPopupWindow.showAtLocation((View) findViewById(R.id.topLayout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.im_p2p_setting_add) {
            // Passes launch code 12 and the current peer id to the contact screen, then closes
            // this settings screen.
            Intent intent = new Intent(this, ContactMsgCenterActivity2.class);
            intent.putExtra("launch", 12);
            intent.putExtra("onconid", onconId);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.im_p2p_setting_RL_clearAllMsgs) {
            settingController.clearChatHistory(onconId);
        } else if (v.getId() == R.id.im_p2p_setting_head) {
            // The contact screen receives the id after stripChinaCountryCode has been applied to
            // it.
            ContactHelper.showContactInfo(this, MessageUtils.stripChinaCountryCode(onconId));
        } else if (v.getId() == R.id.im_p2p_setting_RL_searchMsgs) {
            ImCoreManager.openSearchMessages(IMP2PSettingActivity.this, onconId, SIXmppThreadInfo.Type.P2P);
        } else if (v.getId() == R.id.im_p2p_setting_RL_customservice) {
            AppUtil.openCustomerService(this);
        } else if (v.getId() == R.id.send) {
            finish();
        } else if (v.getId() == R.id.remove) {
            showDeleteDialog();
        }
        // The superclass also receives every click that passes the guard, after the matching
        // branch here has run.
        super.onClick(v);
    }
}
