/*
 * Builds and runs the chat input bar. It inflates one of two layouts, chosen by whether the chat
 * id is an AI session, and wires up the text box, send, voice-record, emoji, "+" and camera
 * buttons. It keeps the emoji panel, the more panel, the app bar above the input and the soft
 * keyboard in step with one another. Callers must call init before anything else, because init
 * inflates the views and builds the biz-function lists that setGroupMsgMoreApps and
 * setAIInputAboveApps later rebuild. The text, @-mentions, a quoted message and at most one
 * attachment are gathered in fields, and sendMessage routes them to the group, one-to-one or batch
 * send path. In AI mode, application-wide listeners and the aiAnswering flag track a streaming
 * reply, and refreshSendState turns that state into button visibility.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.FileInfo;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.KeyboardUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.GridViewFaceAdapter;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.ai.AiInfo;
import com.ralreno.oncon.app.ai.AiManager;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MessageCache;
import com.ralreno.oncon.app.im.ui.AppMenuAdapter;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMemberListActivity;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.data.AtData;
import com.ralreno.oncon.data.BizFuncData;
import com.ralreno.oncon.data.MenuData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import unnamed.AiQueueEndListener;
import unnamed.AiTextMessage;
import unnamed.ApiResult;
import unnamed.BizFuncQuery;
import unnamed.CardContent;
import unnamed.FuncFilter;
import unnamed.LocationSupport;
import unnamed.MessageParser;
import unnamed.ResultCallback;
import unnamed.UserSession;

/**
 * The constructors only call super, so no child view exists until init inflates the layout. Every
 * method that touches messageEdit, moreBar, faceBar or the buttons therefore needs init to have
 * run first.
 */
public class IMMessageInputBar extends LinearLayout {

    /**
     * These are Handler "what" codes for messageHandler. MSG_SET_ATTACHES carries a List<FileInfo>
     * in obj, and MSG_REFRESH_SEND_STATE carries nothing. Listener callbacks post these codes
     * instead of touching views directly.
     */
    private static final int MSG_SET_ATTACHES = 317;
    private static final int MSG_REFRESH_SEND_STATE = 318;

    /**
     * Created in initViews. It runs the delayed soft-input setup, the automatic keyboard opening,
     * the 200 ms weight restore and the 300 ms upload enqueue.
     */
    private Handler delayHandler;

    /**
     * Looked up on the activity rather than inside this view, and replaceable through
     * setContentView. lockContentHeight and restoreContentWeight cast its params to
     * LinearLayout.LayoutParams, so its parent must be a LinearLayout.
     */
    private View contentLayout;// 上层的整个View
    private RecyclerView attachRecyclerView;// file view
    private View attachDivider;
    /**
     * In AI mode, onKeyboardVisibilityChanged moves messageEdit into this layout while the
     * keyboard is open or text is present. Otherwise it moves messageEdit back into
     * textInputLayout.
     */
    public LinearLayout ingInputLayout; //带内容的输入层
    public LinearLayout normalInputLayout;//正常的输入层
    /**
     * The public-account menu listeners swap this layout and normalInputLayout with slide
     * animations. This layout may be absent, so every use of it is null-checked.
     */
    public RelativeLayout animatedInputLayout;// 动画的输入层

    public ImageView changeModeButton;// 录音和文本切换按钮
    public EditText messageEdit;// 消息输入框
    public ImageView menuDivider;
    public ImageView menuSwitchButton;// 菜单切换
    public ImageView msgSwitchButton;// 消息切换
    public ImageView moreButton;// "+"按钮
    public ImageView faceButton;// 表情选择按钮
    public View sendButton;// 发送按钮
    private LinearLayout sendLayout;
    /**
     * Shown in place of the send button while aiAnswering is set. refreshSendState decides this.
     */
    private CircularProgressIndicator stoppingIndicator;//AI 回复停止
    public ImageView cameraButton;// AI问答 短视频
    private Button recordButton;// 录音按钮
    public LinearLayout textInputLayout;//文本输入层
    private GridView menuGridView;// 菜单View
    public IMMessageMoreBtnBar moreBar;// 更多按钮面版
    public IMMessageFaceBar faceBar;// 表情选择面版
    private IMMessageAppInputAboveBar appAboveBar; //带内容的APP面板

    private AppMenuAdapter menuAdapter;// 菜单adapter

    private IMMessageInputAttachAdapter attachAdapter;// attach adapter

    private PublicAccountController publicAccountController;
    private PublicAccountData publicAccount;

    private AppController appController;

    //一个单聊，或者群聊，或者消息助手，设定一次就可以了
    private String chatId;//群ID,单聊ID
    /**
     * init sets chatId and chatName. moreBar, faceBar and the record touch listener receive copies
     * of chatId at that point.
     */
    private String chatName;//群名称,单聊ID,消息助手名称
    private ChatConversation.ChatType threadType;

    /**
     * Owned by the caller through setAtDataList, and null when there are no mentions. The
     * delete-key and click handlers search for the names in list order, so entries must follow the
     * order in which the names appear in the text.
     */
    ArrayList<AtData> atDataList;
    private AtMentionWatcher atMentionWatcher;

    /**
     * Only handed on to moreBar.init, both in init and in setGroupMsgMoreApps.
     */
    private boolean enableFlag;

    /**
     * TEXT_MODE shows textInputLayout and RECORD_MODE shows recordButton. modeSwitchListener
     * toggles between them, and the "+" button, the emoji button and setQuote force the bar back
     * to text.
     */
    enum InputMode {
        TEXT_MODE, RECORD_MODE
    }

    private InputMode inputMode = InputMode.TEXT_MODE;

    /**
     * When true and newBizFuncMode is on, only the default image and video plugins survive
     * initBizFuncs. The flag is also passed to moreBar.
     */
    private boolean restrictedMode = false;

    //允许发送的图片格式
    private List<String> imageTypes = new ArrayList<>();
    /**
     * Extension allow-lists filled by setImageTypes and setFileTypes. The check methods compare
     * them against a lowercased extension with equals, so entries must be lowercase to match. An
     * empty list refuses that kind of attachment outright.
     */
    private List<String> fileTypes = new ArrayList<>();
    /**
     * Created in initViews and shared with attachAdapter, so setAttaches changes it in place
     * rather than replacing it. It holds zero or one file.
     */
    private List<FileInfo> attaches;

    /**
     * Registered with ImData in initViews and removed in removeListeners. Each delivered message's
     * textContent is appended to the input.
     */
    private ImData.MessageListener textAppendListener;

    private List<BizFuncData> dialogMoreFuncs;
    private List<BizFuncData> dialogAboveFuncs;
    private List<BizFuncData> aiMoreFuncs;
    private List<BizFuncData> groupMoreFuncs;
    private List<BizFuncData> groupAboveFuncs;
    private List<BizFuncData> aiAboveFuncs;
    /**
     * allFuncs is the raw query result. The dialog lists come from initBizFuncs, the group lists
     * from setGroupMsgMoreApps and aiAboveFuncs from setAIInputAboveApps. moreFuncList and
     * aboveFuncList are the merged lists given to moreBar and appAboveBar, and they are cleared
     * and refilled in place.
     */
    private List<BizFuncData> allFuncs;
    private List<BizFuncData> moreFuncList;
    private List<BizFuncData> aboveFuncList;

    @SuppressLint("NewApi")
    public IMMessageInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IMMessageInputBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IMMessageInputBar(Context context) {
        this(context, null);
    }

    public void init(ChatConversation.ChatType type,
                     String chatId,
                     String chatName,
                     List<SIXmppMessage> messageList,
                     boolean enableFlag) {
        // Same as the full init with restrictedMode off.
        init(type, chatId, chatName, messageList, enableFlag,false);
    }

    /**
     * 初始化输入栏
     */
    public void init(ChatConversation.ChatType type,
                     String chatId,
                     String chatName,
                     List<SIXmppMessage> messageList,
                     boolean enableFlag, boolean restrictedMode) {
        this.threadType = type;
        this.chatId = chatId;
        // aiMode must be known before initViews, because it picks the layout to inflate and
        // decides whether the AI listeners are registered.
        this.aiMode = StringUtils.isAiSession(chatId);
        this.chatName = chatName;
        this.enableFlag = enableFlag;
        this.restrictedMode = restrictedMode;

        // initViews creates moreBar, appAboveBar and faceBar, and initBizFuncs fills moreFuncList
        // and aboveFuncList. The calls below need both, so this order must hold.
        initViews();

        initBizFuncs();

        moreBar.init(type, this.chatId, this.chatName, this.enableFlag, moreFuncList,restrictedMode);

        appAboveBar.setData(chatId,type,aboveFuncList);

        faceBar.bindChat(type, this.chatId, messageList, messageEdit);

        // refreshPublicAccount dereferences publicAccountController. For public-account chats,
        // setPublicAccountController must therefore be called before init.
        if (StringUtils.isPublicAccount(this.chatId)) {
            //公众号
            refreshPublicAccount();
        }

        // Created here rather than in initViews because it needs chatId and threadType, which are
        // only known in init.
        recordTouchListener = new IlbcVoiceRecordTouchListener(getContext(), this, chatId, threadType);
        recordButton.setOnTouchListener(recordTouchListener);

        // Created but not attached. addTextWatcher, which restoreState calls, attaches it to
        // messageEdit, and removeTextWatcher detaches it.
        atMentionWatcher = new AtMentionWatcher();

    }

    /**
     * Picks a room-type code from the chat type, queries the functions for the logged-in user,
     * filters them and sorts them into the more and above lists. For example, a group whose
     * roomtype equals roomType_2 in the old mode gives "200", and a one-to-one chat in the new
     * mode gives "0". Batch chats give an empty code, so both lists stay empty.
     */
    private void initBizFuncs() {
        String roomTypeValue = "";
        // This compares ordinals of two different enums, ChatConversation.ChatType and
        // SIXmppThreadInfo.Type. Both must keep GROUP, P2P and BATCH at matching positions, or the
        // chat-type checks here and in sendMessage break.
        if (SIXmppThreadInfo.Type.GROUP.ordinal() == threadType.ordinal()) {
            SIXmppGroupInfo groupInfo = ImData.getInstance().getGroup(chatId);
            if (groupInfo != null && (!TextUtils.isEmpty(groupInfo.roomtype))) {
                // The new mode passes the group's roomtype through unchanged. The old mode maps
                // only the three known room types to fixed codes, and any other value stays empty
                // and yields no functions.
                if (AppSettings.newBizFuncMode) {
                    roomTypeValue = groupInfo.roomtype;
                } else {
                    if (groupInfo.roomtype.equals(SIXmppGroupInfo.roomType_1)) {
                        roomTypeValue = "100";
                    } else if (groupInfo.roomtype.equals(SIXmppGroupInfo.roomType_2)) {
                        roomTypeValue = "200";
                    } else if (groupInfo.roomtype.equals(SIXmppGroupInfo.roomType_3)) {
                        roomTypeValue = "300";
                    }
                }
            }
        } else if (SIXmppThreadInfo.Type.P2P.ordinal() == threadType.ordinal()) {
            //单聊交互
            if (AppSettings.newBizFuncMode) {
                roomTypeValue = "0";//单聊沟通
            } else {
                //单聊沟通
                roomTypeValue = "700";
            }
        }

        if (TextUtils.isEmpty(roomTypeValue)) {
            allFuncs = new ArrayList<>();
        } else {
            // The query runs only with a non-empty code. Its result may be null, which the size
            // check below allows for.
            allFuncs = new BizFuncQuery(UserSession.getInstance().getUsername()).queryList(roomTypeValue);
        }

        // These lists are created even when there are no functions, so the size checks below and
        // the later rebuild methods never see null.
        dialogMoreFuncs = new ArrayList<>();
        dialogAboveFuncs = new ArrayList<>();
        aiAboveFuncs = new ArrayList<>();
        moreFuncList = new ArrayList<>();
        aboveFuncList = new ArrayList<>();

        if (allFuncs != null && allFuncs.size() > 0) {
            boolean sendLocEnable = LocationSupport.isAvailable(getContext());
            if (AppSettings.newBizFuncMode) {
                BizFuncData func;
                for (int i = 0; i < allFuncs.size(); i++) {
                    func = allFuncs.get(i);
                    // In the new mode each filter can skip a function, in order. Restricted mode
                    // keeps only image and video. AI mode keeps image, video and file. Location
                    // needs LocationSupport. Video conference and sip need videoConfEnabled,
                    // secret chat needs secretChatEnabled, and one specific app id needs
                    // botAppEnabled. For example, in AI mode a location function is dropped by the
                    // AI filter before the location check runs.
                    if (restrictedMode && !"plugin://default_image".equals(func.load_url) && !"plugin://default_video".equals(func.load_url)) {
                        continue;
                    }
                    if (aiMode && !"plugin://default_image".equals(func.load_url) && !"plugin://default_video".equals(func.load_url)&& !"plugin://default_file".equals(func.load_url)) {
                        continue;
                    }
                    if ("plugin://default_location".equals(func.load_url) && !sendLocEnable) {
                        continue;
                    }
                    if ("plugin://default_video_conf".equals(func.load_url) && !AppSettings.videoConfEnabled) {
                        continue;
                    }
                    if ("plugin://sip".equals(func.load_url) && !AppSettings.videoConfEnabled) {
                        continue;
                    }
                    if ("plugin://default_secret_chat".equals(func.load_url) && !AppSettings.secretChatEnabled) {
                        continue;
                    }
                    if ("yx_appid2019103014071166202".equals(func.appid) && !AppSettings.botAppEnabled) {
                        continue;
                    }
                    //更多功能
                    if ("dialog-inputbox-more".equals(func.position)) {
                        dialogMoreFuncs.add(func);
                        //上面功能
                    } else if ("dialog-inputbox-above".equals(func.position)) {
                        dialogAboveFuncs.add(func);
                    }
                }
            } else {
                // The old mode applies no restricted, AI or secret-chat filter and ignores
                // position. Everything that survives goes to the more panel, so aboveFuncList
                // stays empty.
                for (BizFuncData func : allFuncs) {
                    if ("plugin://default_location".equals(func.load_url) && !sendLocEnable) {
                        continue;
                    }
                    if ("plugin://default_video_conf".equals(func.load_url) && !AppSettings.videoConfEnabled) {
                        continue;
                    }
                    if ("plugin://sip".equals(func.load_url) && !AppSettings.videoConfEnabled) {
                        continue;
                    }
                    if ("yx_appid2019103014071166202".equals(func.appid) && !AppSettings.botAppEnabled) {
                        continue;
                    }
                    dialogMoreFuncs.add(func);
                }
            }

        }

        // At this point the merged lists hold only the dialog functions. The two set…Apps methods
        // later rebuild them with their extra items appended.
        if (dialogAboveFuncs.size() > 0) {
            aboveFuncList.addAll(dialogAboveFuncs);
        }

        if (dialogMoreFuncs.size() > 0) {
            moreFuncList.addAll(dialogMoreFuncs);
        }

    }

    /**
     * Removes the view from fromParent only if it is actually there, then adds it to toParent
     * unless it is already there, so repeated calls are harmless. A view still attached to some
     * third parent makes addView throw, because a view can have only one parent.
     */
    private void moveView(View view, ViewGroup fromParent, ViewGroup toParent){
        if(view.getParent() == fromParent){
            fromParent.removeView(view);
        }
        if(view.getParent() != toParent){
            toParent.addView(view);
        }

    }

    /**
     * 清除AtData data
     */
    private void clearAtData() {
        // Empties the caller-owned list rather than dropping it, so the object passed to
        // setAtDataList stays shared.
        if (atDataList != null) {
            atDataList.clear();
        }
    }

    public List<FileInfo> getAttaches() {
        // Returns the live list that the adapter also displays. It is null if the layout has no
        // attachment row.
        return attaches;
    }

    private void setFaceBarShown(boolean animated) {
        // The argument chooses whether the hide is animated. The emoji toggle passes true and
        // hideFaceBar passes false.
        faceBar.hide(animated);
    }

    /**
     * The null checks exist because the AI and normal layouts contain different subsets of views.
     * messageEdit, moreBar, faceBar, recordButton and sendButton are used unchecked, so both
     * layouts must contain them.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(aiMode?R.layout.app_im_message_input_ai :R.layout.app_im_message_input, this);
        // 内容容器
        contentLayout = ((Activity)getContext()).findViewById(R.id.contentLayout);

        // 文件附件容器
        attachDivider = findViewById(R.id.im_message__input_layout_ing_divider_attach);
        attachRecyclerView = (RecyclerView)findViewById(R.id.im_message__input_layout_attach);
        // When the layout has no attachment row, attaches and attachAdapter stay null.
        if(attachRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayout.HORIZONTAL, false);
            attachRecyclerView.setLayoutManager(layoutManager);
            attaches = new ArrayList<>();
            attachAdapter = new IMMessageInputAttachAdapter(getContext(), attaches);
            // The position is ignored and everything is cleared, because the bar holds at most one
            // attachment. setAttaches(null) also cancels the upload and deletes the local files.
            attachAdapter.listener = new IMMessageInputAttachAdapter.OnDeleteListener() {
                @Override
                public void onDelete(int position) {
                    setAttaches(null);
                }
            };
            attachRecyclerView.setAdapter(attachAdapter);
        }

        // 消息输入框
        messageEdit = (EditText)findViewById(R.id.im_message__edit);

        // 发送按钮
        sendButton = findViewById(R.id.im_message__send);
        if (sendButton != null) {
            sendButton.setOnClickListener(sendClickListener);
        }

        sendLayout = (LinearLayout) findViewById(R.id.im_message__send_layout);
        stoppingIndicator = (CircularProgressIndicator) findViewById(R.id.im_message__stopping);

        // 录音和文本切换按钮
        changeModeButton = (ImageView)findViewById(R.id.im_message__change);
        if (changeModeButton != null) {
            changeModeButton.setOnClickListener(modeSwitchListener);
        }

        // 菜单切换按钮
        menuSwitchButton = (ImageView)findViewById(R.id.im_message_switch_to_menu);
        if (menuSwitchButton != null) {
            menuSwitchButton.setOnClickListener(moreMenuShowListener);
        }

        // 消息切换按钮
        msgSwitchButton = (ImageView)findViewById(R.id.im_message_switch_to_msg);
        if (msgSwitchButton != null) {
            msgSwitchButton.setOnClickListener(moreMenuHideListener);
        }

        // 拍照
        cameraButton = (ImageView) findViewById(R.id.im_message__camera);
        if(cameraButton != null) {
            cameraButton.setOnClickListener(cameraClickListener);
        }

        // "+"按钮
        moreButton = (ImageView) findViewById(R.id.im_message__more);
        if (moreButton != null) {
            moreButton.setOnClickListener(moreClickListener);
        }

        // 表情选择按钮
        faceButton = (ImageView) findViewById(R.id.im_face);
        if (faceButton != null) {
            faceButton.setOnClickListener(faceClickListener);
        }

        // 菜单
        menuGridView = (GridView)findViewById(R.id.im_message_accmenu);
        if (menuGridView != null) {
            menuGridView.setOnItemClickListener(menuItemClickListener);
        }

        menuDivider = (ImageView)findViewById(R.id.im_menu_divider);

        // 更多按钮面版
        moreBar = (IMMessageMoreBtnBar)findViewById(R.id.im_message__more_layout);

        if (aiMode) {
            // In AI mode, picking an image, video or file function is allowed only if that kind
            // has a non-empty allow-list. Passing null checks only the kind, and the check shows a
            // toast when the kind is refused.
            moreBar.funcFilter = new FuncFilter() {
                @Override
                public boolean accept(BizFuncData funcData) {
                    if("plugin://default_image".equals(funcData.load_url)
                            || "plugin://default_video".equals(funcData.load_url)) {
                        return checkImageAttach(null);
                    } else if("plugin://default_file".equals(funcData.load_url)) {
                        return checkFileAttach(null);
                    }
                    return true;
                }
            };

            // Reacts only to the end of the queue for this chat and the current aiTopic. It clears
            // aiAnswering and asks messageHandler to refresh the buttons rather than changing
            // views from the callback.
            aiQueueEndListener = new AiQueueEndListener() {
                @Override
                public void onQueueEnd(String chatId, String topic) {
                    if (TextUtils.equals(chatId, IMMessageInputBar.this.chatId) && TextUtils.equals(topic, aiTopic)) {
                        aiAnswering.compareAndSet(true, false);
                        messageHandler.sendEmptyMessage(MSG_REFRESH_SEND_STATE);
                    }
                }
            };
            MyApplication.getInstance().addListener("LISTENER_aiQueEndAnimListener", aiQueueEndListener);

            // Stores an AiInfo payload only when its imAccount matches this chat. Failed results
            // and other payload types are ignored.
            aiSessionTagListener = new ResultCallback() {
                @Override
                public void onResult(ApiResult result) {
                    if (result.isSuccess()) {
                        Object object = result.getPayload();
                        if(object instanceof AiInfo) {
                            AiInfo ai = (AiInfo)object;
                            if (TextUtils.equals(ai.imAccount, IMMessageInputBar.this.chatId)) {
                                setAIData(ai);
                            }
                        }
                    }
                }
            };
            MyApplication.getInstance().addListener("LISTENER_aiMsgSessionTagSetListener", aiSessionTagListener);

            // The payload is a chat id. Matching results are sent with a new, empty attachment
            // list, so no file goes with the text. Because clearAttaches is true, any attachment
            // in the bar is discarded after a one-to-one send.
            aiTopicSendListener = new ResultCallback() {
                @Override
                public void onResult(ApiResult result) {
                    if (TextUtils.equals((String)result.getPayload(), chatId)) {
                        String text = result.getText();
                        ArrayList<FileInfo> attaches = new ArrayList<>();
                        sendMessage(text, attaches, true, true); //发送消息
                    }
                }
            };
            MyApplication.getInstance().addListener("LISTENER_aiTopicSendListener", aiTopicSendListener);
        }

        // 表情选择面版
        faceBar = (IMMessageFaceBar)findViewById(R.id.gridviewface);

        // 录音按钮
        recordButton = (Button)findViewById(R.id.im_message__button_record);
        // Returns false, so the long press is not consumed and touch handling stays with
        // recordTouchListener.
        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // The send button starts hidden. The text watcher in normal mode, or refreshSendState in
        // AI mode, brings it back.
        hideSendButton();

        messageEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace inside a mention deletes the whole name. For example, with text "hi
                // @Ann x", the name "@Ann" is found at 3. A cursor at 6 satisfies 3 ≤ 6 ≤ 7, so
                // the text becomes "hi  x", the entry is removed, the cursor moves to 3 and true
                // consumes the key. A cursor at 0 never matches.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int selectPosition = messageEdit.getSelectionStart();

                    // 删除键落在@成员名内时，整段删除该成员名
                    if (atDataList != null) {
                        int nameStart = 0;
                        for (int i = 0; i < atDataList.size(); i++) {
                            if (i == 0) {
                                nameStart = getText().indexOf(
                                        atDataList.get(i).memberName, nameStart);
                            } else {
                                // After the first name, each search starts just past the previous
                                // match, so two mentions with the same name resolve to successive
                                // occurrences.
                                nameStart = getText().indexOf(
                                        atDataList.get(i).memberName,
                                        nameStart
                                                + atDataList.get(i - 1).memberName
                                                .length());
                            }

                            if (nameStart != -1
                                    && selectPosition != 0
                                    && selectPosition >= nameStart
                                    && selectPosition <= nameStart
                                    + atDataList.get(i).memberName
                                    .length()) {
                                String text = getText();

                                String endText = text
                                        .substring(
                                                nameStart
                                                        + atDataList
                                                        .get(i).memberName
                                                        .length(), text.length());
                                String startText = text.substring(0,
                                        nameStart);
                                setText(startText + endText);

                                atDataList.remove(i);

                                setTextSelection(nameStart);

                                return true;
                            }
                        }
                    }

                    return false;
                } else {
                    return false;
                }
            }

        });

        messageEdit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up with a panel open, the content height is frozen, the panels close,
                // the list scrolls down and the weight is restored later. The keyboard is then
                // requested. Returning false still lets the EditText place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (moreBar.isPanelShown() || faceBar.isShown()) {
                        lockContentHeight();

                        hideMorePanel();
                        if (faceBar.isShown()) {
                            hideFaceBar();
                        }

                        messageListView.scrollToBottom();

                        restoreContentWeight();
                    }
                    showKeyboard(false);
                }
                return false;
            }
        });

        messageEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the cursor lands inside a mention, it jumps to the end of that name. For
                // example, with "@Ann" at 3, a tap at 5 moves the cursor to 7. The loop does not
                // stop after a match.
                int selectionEnd = ((EditText)v).getSelectionStart();

                // 光标落在@成员名内时，移到成员名末尾
                if (atDataList != null) {
                    int nameStart = 0;
                    for (int i = 0; i < atDataList.size(); i++) {
                        if (i == 0) {
                            nameStart = getText().indexOf(
                                    atDataList.get(i).memberName,
                                    nameStart);
                        } else {
                            nameStart = getText().indexOf(
                                    atDataList.get(i).memberName,
                                    nameStart
                                            + atDataList.get(i)
                                            .memberName
                                            .length());
                        }
                        if (nameStart != -1 && selectionEnd >= nameStart
                                && selectionEnd <= nameStart
                                + atDataList.get(i).memberName.length()) {
                            messageEdit
                                    .setSelection(nameStart
                                            + atDataList.get(i).memberName.length());
                        }
                    }

                }
            }

        });

        ingInputLayout = (LinearLayout) findViewById(R.id.im_message__input_layout_ing);

        normalInputLayout = (LinearLayout)findViewById(R.id.im_message__input_layout1);

        animatedInputLayout = (RelativeLayout)findViewById(R.id.im_message__input_layout2);
        // 推出动画
        pushInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        pushOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);

        delayHandler = new Handler();
        // Both delays run after the view is attached. The keyboard only opens automatically when
        // settings.getKeyboardHeight() is 0 or less and the chat is not a public account.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.initSoftInput((Activity) getContext());
            }
        }, 100);
        if (MyApplication.getInstance().settings.getKeyboardHeight() <= 0 && !StringUtils.isPublicAccount(chatId)){
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(true);
                }
            }, 300);
        }

        // Any message ImData delivers to this listener has its textContent appended, and the
        // cursor moves to the end.
        textAppendListener = message -> {
            messageEdit.append(message.textContent);
            DeviceUtils.moveCursorToEnd(messageEdit);
        };
        ImData.getInstance().addMessageListener(textAppendListener);
        appAboveBar = (IMMessageAppInputAboveBar) findViewById(R.id.app_above_bar);

        textInputLayout = (LinearLayout) findViewById(R.id.input_text_layout);
        quotedView = (IMMessageInputQuotedView)findViewById(R.id.input_quoted);

        // The library calls this on each keyboard open or close. onKeyboardVisibilityChanged
        // records the state that setAttaches and refreshSendState read.
        keyboardListener = new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                onKeyboardVisibilityChanged(isOpen);
            }
        };
        KeyboardVisibilityEvent.setEventListener((Activity) getContext(), keyboardListener);
    }

    // 固定内容区当前高度，避免面板切换时跳动
    private void lockContentHeight() {
        // Pairs with restoreContentWeight. Weight 0 plus the current pixel height holds the list
        // still while the keyboard and a panel swap places.
        LinearLayout.LayoutParams contentlayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        contentlayoutParams.height = contentLayout.getHeight();
        contentlayoutParams.weight = 0;
    }

    private void onKeyboardVisibilityChanged(boolean isOpen) {
        // In AI mode the input counts as expanded when the keyboard is open or the trimmed text is
        // non-empty. For example, if the keyboard closes with an empty box, messageEdit returns to
        // textInputLayout, ingInputLayout is hidden, the above bar shows unless the more panel is
        // open, and the attachment divider hides. Outside AI mode only the send or "+" button is
        // toggled.
        keyboardVisible.set(isOpen);
        boolean ai = aiMode;
        if (ai) {
            boolean hasText = !TextUtils.isEmpty(getText().trim());
            boolean hasAttach = attaches.size()>0;
            boolean inputVisible = isOpen|| hasText;
            boolean moreVisible = moreBar.isPanelShown();
            refreshSendState();
            // When expanding, the edit moves from textInputLayout into ingInputLayout. When
            // collapsing, it moves the other way.
            moveView(messageEdit, inputVisible?textInputLayout:ingInputLayout, inputVisible?ingInputLayout:textInputLayout);
            setInputVisibility(inputVisible);
            if(isOpen){
                messageEdit.requestFocus();
            }

            //从带消息展开
            if(inputVisible) {
                int padding = getContext().getResources().getDimensionPixelSize(R.dimen.dp10);
                // The top padding drops to 0 when the attachment row sits directly above the
                // input. Otherwise it is dp10.
                ingInputLayout.setPadding(padding, hasAttach ? 0 : padding, padding, 0);
            }
            updateAboveBar(!(isOpen||moreVisible));
            setAttachVisibility(hasAttach);
            // The divider appears only when an attachment and an expanded input are both showing.
            setAttachDInputVisibility(hasAttach&&(hasText||isOpen));
        } else if (TextUtils.isEmpty(getText().trim())) {
            showMoreButton();
        } else {
            showSendButton();
        }
    }

    /** 配置变化（如旋转）后按当前键盘状态重新布局输入区 */
    public void refreshLayout() {
        // Replays the last state the keyboard listener reported, without asking the system again.
        onKeyboardVisibilityChanged(keyboardVisible.get());
    }

    private void updateAboveBar(boolean visible) {
        // A no-op outside AI mode.
        if(aiMode){
            setAppAboveBarVisibility(visible);
        }
    }

    private View.OnTouchListener recordTouchListener;

    //更多APP
    private View.OnClickListener  moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Leaves record mode first, so the panel opens with the text input in place.
            if (inputMode == InputMode.RECORD_MODE) {
                recordButton.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.VISIBLE);
                inputMode = InputMode.TEXT_MODE;
                changeModeButton.setImageResource(R.drawable.btn_im_speaker);
            }

            if (moreBar.isPanelShown()) {
                lockContentHeight();

                // 当前为"更多面板"
                if (!aiMode) {
                    showKeyboard(false);
                }

                hideMorePanel();

                restoreContentWeight();
            } else {
                // 当前为"输入面板"
                if (faceBar.isShown()) {
                    hideFaceBar();
                }

                // The height lock is applied only when the keyboard is up, because only then does
                // hiding it change the space the content receives.
                if (KeyboardUtil.isKeyboardShown(((Activity)getContext()))) {
                    lockContentHeight();
                    hideKeyboard();
                    showMorePanel();
                    restoreContentWeight();
                } else {
                    hideKeyboard();
                    showMorePanel();
                }
            }

            if (messageListView != null)
                messageListView.scrollToBottom();
        }
    };

    //点击表情按钮
    private View.OnClickListener faceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the emoji panel. Opening it first closes the more panel and locks the height
            // if the keyboard is up.
            if (faceBar.isShown()) {
                lockContentHeight();
                setFaceBarShown(true);
                restoreContentWeight();
            } else {
                // 当前为"输入面板"
                hideMorePanel();

                if (KeyboardUtil.isKeyboardShown(((Activity)getContext())) ) {
                    lockContentHeight();
                    showFaceBar();
                    restoreContentWeight();
                } else {
                    showFaceBar();
                }

            }

            // Returns to text mode through the same listener the mode button uses.
            if (inputMode == InputMode.RECORD_MODE) {
                modeSwitchListener.onClick(v);
            }
            if (messageListView != null)
                messageListView.scrollToBottom();
        }
    };

    //发送按钮
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A send with no chat id is ignored silently. The trimmed text and the bar's current
            // attachments go to sendMessage, which clears both the input and the attachments.
            if(TextUtils.isEmpty(chatId)){
                return;
            }
            String text = messageEdit.getText().toString().trim();
            sendMessage(text,attaches, true, true);
        }
    };

    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The camera opens only when image attachments are allowed at all. It starts the
            // default video plugin through AppController.
            if(checkImageAttach(null)) {
                PersonAppData app = new PersonAppData();
                app.app_type = "plugin";
                app.app_load_url = "plugin://default_video";
                getAppController().handlePluginClick(app, chatId);
            }
        }
    };

    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Menu items are indexed by grid position into publicAccount.menus. publicAccount must
            // already be set by showPublicAccountMenu or refreshPublicAccount.
            MenuData menuData = publicAccount.menus.get(position);
            publicAccountController.showMenu(menuGridView, publicAccount.menus.size(), view, menuData, publicAccount.id);

        }
    };

    //公众号菜单点击切换事件
    private View.OnClickListener moreMenuShowListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Chains the slides: normalInputLayout slides out, is hidden when the slide ends, and
            // then animatedInputLayout slides in and is shown. The emoji panel, more panel and
            // keyboard close at once, without waiting for the animations.
            pushOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    normalInputLayout.setVisibility(View.GONE);
                    if (animatedInputLayout != null)
                        animatedInputLayout.startAnimation(pushInAnim);
                }
            });
            pushInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animatedInputLayout != null)
                        animatedInputLayout.setVisibility(View.VISIBLE);
                }
            });
            normalInputLayout.startAnimation(pushOutAnim);
            if(faceBar.getVisibility() == View.VISIBLE){
                hideFaceBar();
            }
            hideMorePanel();
            hideKeyboard();
        }
    };

    private View.OnClickListener moreMenuHideListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The reverse of the show chain: the menu bar slides out and is hidden, then the
            // normal input slides in and is made visible.
            pushOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animatedInputLayout != null)
                        animatedInputLayout.setVisibility(View.GONE);
                    normalInputLayout.startAnimation(pushInAnim);
                }
            });
            pushInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    normalInputLayout.setVisibility(VISIBLE);

                }
            });
            if (animatedInputLayout != null) {
                animatedInputLayout.startAnimation(pushOutAnim);
            }
            hideFaceBar();
            hideMorePanel();
            hideKeyboard();
        }
    };

    private View.OnClickListener modeSwitchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Entering record mode hides the text row, panels, send button and keyboard, and shows
            // "+". Leaving it restores the face button, picks send or "+" from the untrimmed text,
            // so spaces alone show send, and requests the keyboard.
            if (inputMode == InputMode.TEXT_MODE) {
                recordButton.setVisibility(View.VISIBLE);
                textInputLayout.setVisibility(View.GONE);
                inputMode = InputMode.RECORD_MODE;
                changeModeButton.setImageResource(R.drawable.btn_im_text);
                hideMorePanel();
                hideFaceBar();
                moreButton.setVisibility(View.VISIBLE);
                hideSendButton();
                hideKeyboard();
            } else {
                recordButton.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.VISIBLE);
                inputMode = InputMode.TEXT_MODE;
                changeModeButton.setImageResource(R.drawable.btn_im_speaker);
                hideMorePanel();
                hideFaceBar();

                if (faceButton != null) {
                    faceButton.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(messageEdit.getText().toString())) {
                    showMoreButton();
                } else {
                    showSendButton();
                }
                showKeyboard(false);
            }
        }
    };

    /**
     * Uses the default Handler constructor, so it binds to the looper of the thread that
     * constructs this view. The obj cast for MSG_SET_ATTACHES is unchecked.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SET_ATTACHES:
                    setAttaches((List<FileInfo>)msg.obj);
                    break;
                case MSG_REFRESH_SEND_STATE:
                    refreshSendState();
                    break;
            }
        }
    };

    private void rotateMoreIconOpen() {
        // The pivot comes from the button's current size, which is 0 before layout. fillAfter
        // keeps the 45° "x" pose until rotateMoreIconClose runs.
        int pivotx = moreButton.getWidth() / 2;
        int pivoty = moreButton.getHeight() / 2;
        // 旋转45度，改为"x"样式
        RotateAnimation rotateAnim = new RotateAnimation(0, 45, pivotx, pivoty);
        rotateAnim.setFillAfter(true);
        rotateAnim.setDuration(100);
        moreButton.startAnimation(rotateAnim);
    }

    public void rotateMoreIconClose() {
        int pivotx = moreButton.getWidth() / 2;
        int pivoty = moreButton.getHeight() / 2;
        // 旋转回0度，改为"+"样式
        RotateAnimation rotateAnim = new RotateAnimation(45, 0, pivotx, pivoty);
        rotateAnim.setFillAfter(true);
        rotateAnim.setDuration(100);
        moreButton.startAnimation(rotateAnim);
    }

    /**
     * In AI mode, a reply still printing turns send into stop. AiManager is asked to stop using
     * the printed text. On success the returned topic is stored, the thread text is updated and
     * aiAnswering is set. The buttons refresh either way, and nothing is sent.
     */
    private void sendMessage(String text, List<FileInfo> attaches, boolean updateInput, boolean clearAttaches) {
        if (aiMode) {
            if (hasPendingAiReply()) {
                SIXmppMessage message = messageListView!=null?messageListView.getLastMsg():null;
                String replyText = ImData.getInstance().getPrinterText(message);
                getAiController().stopAnswer(replyText, new ResultCallback() {
                    @Override
                    public void onResult(ApiResult apiResult) {
                        if(apiResult.isSuccess()){
                            aiTopic = (String)apiResult.getPayload();
                            ImData.getInstance().updateThreadText(chatId, aiTopic);
                            aiAnswering.compareAndSet(false, true);
                        }
                        messageHandler.sendEmptyMessage(MSG_REFRESH_SEND_STATE);
                    }
                });
                return;
            } else if(aiAnswering.get()){
                return;
            }
            if (aiData!=null && aiData.isDeleted()) {
                getAppController().toastToMessage(R.string.app_im_ai_not_exist);
                return;
            }
            // On the AI path, attaches must be non-null. An attachment whose url is still empty
            // has not finished uploading and blocks the send.
            if (TextUtils.isEmpty(text) && attaches.size() == 0) {
                getAppController().toastToMessage(R.string.app_im_message_input_question_empty);
                return;
            } else if(attaches.size() > 0 && TextUtils.isEmpty(attaches.get(0).url)) {
                getAppController().toastToMessage(R.string.app_im_message_input_attach_uploading);
                return;
            }
        } else if (TextUtils.isEmpty(text)) {
            getAppController().toastToMessage(R.string.app_im_message_input_text_empty);
            return;
        }
        if (SIXmppThreadInfo.Type.GROUP.ordinal() == threadType.ordinal()) {
            //群聊
            ImCoreManager.getInstance().getGroupChatManager().createChat(chatId).sendTextMessage(text, getAtList(), getQuotedMsg());
            clearAtData();
        } else if (SIXmppThreadInfo.Type.P2P.ordinal() == threadType.ordinal()) {
            //单聊
            if (aiMode) {
                // Mode 2 sends a card with the AI's deep-think and online-search values and the
                // attachments, using empty strings when aiData is null. Mode 1 sends plain text
                // only.
                if(AppSettings.aiSendMode == 2){
                    ImCoreManager.getInstance().getChatManager().createChat(chatId).send218Msg(CardContent.TYPE,
                            text, aiData==null?"":aiData.getDeepThink(),aiData==null?"":aiData.getOnlineSearch(), attaches);
                } else if(AppSettings.aiSendMode == 1){
                    ImCoreManager.getInstance().getChatManager().createChat(chatId).sendTextMessage(text);
                }
                if(clearAttaches) {
                    // setAttaches(null) also cancels any upload and deletes the attachment's local
                    // files.
                    setAttaches(null);
                }
            } else {
                ImCoreManager.getInstance().getChatManager().createChat(chatId).sendTextMessage(text, getQuotedMsg());
            }
        } else if (SIXmppThreadInfo.Type.BATCH.ordinal() == threadType.ordinal()) {
            // Batch messages go straight through the connection. Outside the batch list screen,
            // the message is added to ImData, and a BATCH thread is created first if none exists.
            SIXmppMessage msg = ImCoreManager.getInstance().getConnection().sendBatchMsg(chatId, text, SIXmppMessage.ContentType.TYPE_TEXT);
            if (!(getContext() instanceof IMBatchMessageListActivity)) {
                ChatConversation chatConversation = ImData.getInstance().getThreads().get(chatId);
                if (chatConversation == null) {
                    ChatConversation batchChat = new ChatConversation(chatId, chatId, new ArrayList<>(), ChatConversation.ChatType.BATCH);
                    ImData.getInstance().addThread(chatId, batchChat);
                }
                ImData.getInstance().addMessage(chatId, msg);
            }
        }
        if(updateInput) {
            messageEdit.setText("");
        }
        // The quote is cleared after every send that gets this far, even when updateInput is
        // false.
        refreshQuote();
        if(aiMode){
            // If the keyboard is open, hiding it triggers the visibility listener, which re-lays
            // out the bar. If it is closed, no event will arrive, so the layout pass runs
            // directly.
            boolean isOpen = KeyboardVisibilityEvent.INSTANCE.isKeyboardVisible((Activity) getContext());
            if(isOpen){
                hideKeyboard();
            } else {
                onKeyboardVisibilityChanged(isOpen);
            }
        }
    }

    private void refreshPublicAccount() {
        // An unknown account starts a controller refresh and leaves the menu controls as they are.
        // A known account shows the menu switch and divider only when it has menus, hiding the
        // keyboard in that case, then updates the controller's view.
        if (!StringUtils.isPublicAccount(chatId)) return;
        publicAccount = publicAccountController.getPublicAccount(chatId);
        if (publicAccount == null) {
            publicAccountController.refresh(true, true);
        } else {
            if (publicAccountController.hasMenus(publicAccount)) {
                if (menuSwitchButton != null)
                    menuSwitchButton.setVisibility(View.VISIBLE);
                if (menuDivider != null)
                    menuDivider.setVisibility(View.VISIBLE);
                hideKeyboard();

            } else {
                if (menuSwitchButton != null)
                    menuSwitchButton.setVisibility(View.GONE);
                if (menuDivider != null)
                    menuDivider.setVisibility(View.GONE);
            }
            publicAccountController.updateView(publicAccount, false, false);
        }
    }

    private Animation pushInAnim;
    private Animation pushOutAnim;

    private KeyboardVisibilityEventListener keyboardListener;

    public void setText(String text) {
        messageEdit.setText(text);
    }

    private IMMessageInputQuotedView quotedView;

    /**
     * The last state the keyboard listener reported. It starts false until the first event.
     */
    private AtomicBoolean keyboardVisible = new AtomicBoolean(false);

    public boolean aiMode = false;
    /**
     * Set by the session-tag listener or by setAIData. sendMessage tolerates null and checks
     * isDeleted before sending.
     */
    public AiInfo aiData = null;
    private AiManager aiController;
    public void setAIData(AiInfo data) {
        aiData = data;
    }

    public void setAIInputAboveApps(List<BizFuncData> list){
        // A null or empty list leaves the current apps unchanged. Otherwise the AI items come
        // first, then the dialog items. For example, AI [A,B] with dialog [C] gives [A,B,C]. Group
        // above items from setGroupMsgMoreApps are not kept.
        if(list == null || list.size() == 0){
            return;
        }
        aiAboveFuncs = new ArrayList<>();
        BizFuncData func;
        for(int i=0;i<list.size();i++){
            func = list.get(i);
            aiAboveFuncs.add(func);
        }

        aboveFuncList.clear();
        if(aiAboveFuncs.size() > 0){
            aboveFuncList.addAll(aiAboveFuncs);
        }
        if(dialogAboveFuncs.size() > 0){
            aboveFuncList.addAll(dialogAboveFuncs);
        }
        appAboveBar.setData(chatId,threadType,aboveFuncList);
    }

    public void setGroupMsgMoreApps(List<BizFuncData> list){
        // Splits the items by position, then rebuilds both merged lists with the dialog items
        // first and the group items after. For example, dialog more [X] with group more [Y] gives
        // [X,Y]. The rebuild drops any AI above items, and moreBar is reinitialised with the new
        // list.
        if(list == null || list.size() == 0){
            return;
        }
        groupMoreFuncs = new ArrayList<>();
        groupAboveFuncs = new ArrayList<>();
        for (BizFuncData func : list) {
            if ("dialog-inputbox-more".equals(func.position)) {
                groupMoreFuncs.add(func);
            } else if ("dialog-inputbox-above".equals(func.position)) {
                groupAboveFuncs.add(func);
            }
        }

        moreFuncList.clear();
        if(dialogMoreFuncs.size() > 0){
            moreFuncList.addAll(dialogMoreFuncs);
        }
        if(groupMoreFuncs.size() > 0){
            moreFuncList.addAll(groupMoreFuncs);
        }

        aboveFuncList.clear();
        if(dialogAboveFuncs.size() > 0){
            aboveFuncList.addAll(dialogAboveFuncs);
        }
        if(groupAboveFuncs.size() > 0){
            aboveFuncList.addAll(groupAboveFuncs);
        }
        moreBar.init(threadType, chatId, chatName, enableFlag, moreFuncList, restrictedMode);
        appAboveBar.setData(chatId,threadType,aboveFuncList);
    }


    private String[] imageMimeTypes = new String[]{"image/*"};

    /**
     * Set after a successful stop request. It is cleared by the queue-end event for the matching
     * topic, or by refreshAiAnswerState when the latest message no longer belongs to that topic.
     */
    private AtomicBoolean aiAnswering = new AtomicBoolean(false);

    private ResultCallback aiTopicSendListener;
    private ResultCallback aiSessionTagListener;
    private AiQueueEndListener aiQueueEndListener;
    /**
     * Starts empty and is replaced by the topic returned from stopAnswer. The queue-end listener
     * and refreshAiAnswerState compare against it.
     */
    private String aiTopic = "";

    /*AI问答是否可以使用文件类型*/
    public boolean checkFileAttach(FileInfo file) {
        // An empty allow-list fails with a toast regardless of the file. A null file only asks
        // whether files are allowed. Otherwise the lowercased extension must equal an entry. For
        // example, with ["pdf"], "Report.PDF" passes and "a.docx" fails with a toast.
        if (fileTypes.size() == 0) {//不允许文件
            getAppController().toastToMessage(R.string.app_im_attach_not_support);
            return false;
        } else {
            if (file != null) {
                String type = FileUtils.getFileExtension(file.path).toLowerCase();
                for (String applieType : fileTypes) {
                    if (TextUtils.equals(type, applieType)) {
                        return true;
                    }
                }
                getAppController().toastToMessage(R.string.app_im_attach_filetype_not_support);
                return false;
            }
            return true;
        }
    }

    /*AI问答是否可以使用图片类型*/
    public boolean checkImageAttach(FileInfo file) {
        // Works like checkFileAttach, except that a file with an empty name skips the extension
        // check and passes once images are allowed at all.
        if (imageTypes.size() == 0) {//不允许图片
            getAppController().toastToMessage(R.string.app_im_attach_not_support);
            return false;
        } else {
            if (null != file && !TextUtils.isEmpty(file.name)) {
                String type = FileUtils.getFileExtension(file.path).toLowerCase();
                for (String applieType : imageTypes) {
                    if (TextUtils.equals(type, applieType)) {
                        return true;
                    }
                }
                getAppController().toastToMessage(R.string.app_im_attach_filetype_not_support);
                return false;
            }
            return true;
        }
    }

    private boolean hasPendingAiReply() {
        // A reply counts as pending when ImData has non-empty printer text for the last message in
        // the list. When no list view is set, null is passed.
        IMMessageListView listView = messageListView;
        SIXmppMessage message = listView!=null?listView.getLastMsg():null;
        String reply = ImData.getInstance().getPrinterText(message);
        return !TextUtils.isEmpty(reply);
    }

    public void removeTextWatcher() {
        // Paired with addTextWatcher. restoreState adds the watcher, so the two calls should stay
        // balanced.
        messageEdit.removeTextChangedListener(atMentionWatcher);
    }

    public void addTextWatcher() {
        messageEdit.addTextChangedListener(atMentionWatcher);
    }

    /**
     * In group chats, when a one-character change leaves the whole text ending in "@", the member
     * picker opens with request code 10000. For example, typing "@" after "hi" opens it, but
     * pasting "@@" (count 2) does not. Outside AI mode, afterTextChanged toggles send or "+" by
     * untrimmed emptiness.
     */
    class AtMentionWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // @我的好友页面
            if (SIXmppThreadInfo.Type.GROUP.ordinal() == threadType.ordinal()// 群聊
                    && count == 1 && s.toString().endsWith("@")) {
                Intent intent = new Intent(getContext(), IMGroupMemberListActivity.class);
                intent.putExtra("groupId", chatId);
                intent.putExtra("from", "from_group_message");
                ((Activity)getContext()).startActivityForResult(intent, 10000);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(aiMode){
                //ai助手的发送按钮不需要在这个监听器处理
            } else {
                if (TextUtils.isEmpty(s.toString())) {
                    showMoreButton();
                } else {
                    showSendButton();
                }
            }

        }
    }

    public void removeListeners() {
        // The null checks cover non-AI mode, where the three AI listeners are never created. The
        // keyboard visibility listener is not unregistered here.
        if(textAppendListener!=null){
            ImData.getInstance().removeMessageListener(textAppendListener);
        }
        if(aiQueueEndListener!=null) {
            MyApplication.getInstance().removeListener("LISTENER_aiQueEndAnimListener", aiQueueEndListener);
        }
        if(aiSessionTagListener!=null) {
            MyApplication.getInstance().removeListener("LISTENER_aiMsgSessionTagSetListener", aiSessionTagListener);
        }
        if(aiTopicSendListener!=null) {
            MyApplication.getInstance().removeListener("LISTENER_aiTopicSendListener", aiTopicSendListener);
        }
    }

    public void restoreState() {
        // The draft is set before the watcher is attached, so restoring text fires none of its
        // callbacks. In AI mode the layout is then rebuilt from the current keyboard state, and
        // the above bar follows whether the more panel is shown.
        restoreDraft();
        setTextSelection(getText().length()); // 设置光标
        addTextWatcher();
        if (aiMode) {
            boolean isOpen = KeyboardVisibilityEvent.INSTANCE.isKeyboardVisible((Activity) getContext());
            onKeyboardVisibilityChanged(isOpen);
            updateAboveBar(moreBar.isPanelShown());
        }
    }

    public void setQuote(int position, SIXmppMessage quotedMsg) {
        // Leaves record mode by clicking the mode button, so the quote appears with the text box.
        if (inputMode == InputMode.RECORD_MODE) {
            changeModeButton.performClick();
        }
        if(quotedView!=null) {
            quotedView.setQuote(position, quotedMsg);
        }
    }

    private void refreshQuote() {
        if(quotedView!=null){
            quotedView.clearQuote();
        }
    }

    private SIXmppMessage getQuotedMsg() {
        // A quote is sent only while its view is visible. Otherwise null is sent.
        return quotedView != null && quotedView.getVisibility() == View.VISIBLE? quotedView.quotedMsg:null;
    }

    private ArrayList<String> getAtList() {
        // Returns the mobile numbers in list order, or null when no list is set, which is not the
        // same as an empty list.
        ArrayList<String> atNumberList = null;
        if (atDataList != null) {
            atNumberList = new ArrayList<>();
            for (AtData atData : atDataList) {
                atNumberList.add(atData.membermobile);
            }
        }
        return atNumberList;
    }

    public ArrayList<AtData> getAtDataList() {
        return atDataList;
    }

    public void setAtDataList(ArrayList<AtData> atDataList) {
        this.atDataList = atDataList;
    }

    public AppController getAppController(){
        // Created lazily on first use under AppSettings.lock, the same lock getAiController uses.
        if(appController==null){
            synchronized (AppSettings.lock) {
                if(appController==null){
                    appController = new AppController(getContext());
                }
            }
        }
        return appController;
    }

    private AiManager getAiController(){
        if(aiController ==null){
            synchronized (AppSettings.lock){
                if(aiController ==null){
                    aiController = new AiManager(getContext());
                }
            }
        }
        return aiController;
    }

    private IMMessageListView messageListView;


    public String getText() {
        // Untrimmed. Mention offsets and draft handling rely on the raw text.
        return messageEdit.getText().toString();
    }

    public int getTextSelection() {
        return messageEdit.getSelectionStart();
    }

    public void setTextSelection(int index) {
        messageEdit.setSelection(index);
    }

    public void setAttaches(List<FileInfo> attaches) {
        // Files handed to this method become owned by the bar. Replacing or clearing the
        // attachment cancels its upload and deletes both its file and its cover from disk. Passing
        // null or an empty list just clears the attachment.
        if (this.attaches.size() > 0) {
            FileInfo attach;
            for (int i = 0; i < this.attaches.size(); i++) {
                attach = this.attaches.get(i);
                //取消原先的文件
                ImCoreManager.getInstance().getUploadManager2().removeFile(attach.path);
                FileUtils.deleteFile(attach.coverPath);
                FileUtils.deleteFile(attach.path);
            }
            this.attaches.clear();
        }
        FileInfo attach = null;
        if (attaches != null && attaches.size() > 0) {
            // Only the first item is considered. For example, [img1, img2] with "jpg" allowed
            // keeps just img1, and a failing check leaves the bar empty after a toast.
            attach = attaches.get(0);
            if (attach.isImage()) {
                if (!checkImageAttach(attach)) {
                    attach = null;
                }
            } else {
                if (!checkFileAttach(attach)) {
                    attach = null;
                }
            }
            //最多允许一个附件
            if (attach != null) {
                this.attaches.add(attach);
            }
        }
        boolean hasAttach = this.attaches.size() > 0;
        boolean hasText = !TextUtils.isEmpty(messageEdit.getText().toString());

        setAttachVisibility(hasAttach);
        // The divider needs both an attachment and an expanded input, matching the rule in
        // onKeyboardVisibilityChanged.
        setAttachDInputVisibility(hasAttach&&(hasText||keyboardVisible.get()));

        attachAdapter.notifyDataSetChanged();

        refreshSendState();

        // An empty url means the file has not been uploaded yet. It is handed to the upload
        // manager after 300 ms. Until then, sendMessage refuses to send in AI mode.
        if (attach != null && TextUtils.isEmpty(attach.url)) {
            final FileInfo fAttach = attach;
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImCoreManager.getInstance().getUploadManager2().addFile(fAttach);
                }
            }, 300);
        }
    }

    private void setAppAboveBarVisibility(boolean visible){
        // The visibility helpers null-check because these views exist only in some layouts.
        if(appAboveBar!=null) {
            appAboveBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setAttachDInputVisibility(boolean visible){
        if(attachDivider!=null) {
            attachDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    private void setAttachVisibility(boolean visible){
        if(attachRecyclerView!=null) {
            attachRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setInputVisibility(boolean visible){
        if(ingInputLayout!=null) {
            ingInputLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setListView(IMMessageListView listView) {
        this.messageListView = listView;
    }

    public void setFaceGroupLister(GridViewFaceAdapter.FaceGroupListener lister) {
        faceBar.setFaceGroupLister(lister);
    }

    public void setPublicAccountController(
            PublicAccountController controller) {
        this.publicAccountController = controller;
    }

    public void setmOnconId(String onconId) {
        // Replaces only this field. moreBar, faceBar and the record listener keep the id they
        // received in init.
        this.chatId = onconId;
    }

    public void setSIPController(AudioCallView sipController) {
        moreBar.setSIPController(sipController);
    }

    public void setImageTypes(List<String> imageTypes) {
        // Only the contents change and the list object stays the same, which is the list
        // checkImageAttach reads.
        StringUtils.replaceList(this.imageTypes, imageTypes);
    }

    public void setFileTypes(List<String> fileTypes) {
        StringUtils.replaceList(this.fileTypes, fileTypes);
    }

    public void setName(String name) {
        moreBar.setName(name);
    }

    public void showPublicAccountMenu() {
        // An unknown account returns early. With menus, the bar switches straight to the menu
        // layout without animation, and the grid gets one column per menu. The adapter is attached
        // even when there are no menus.
        publicAccount = publicAccountController.getPublicAccount(chatId);
        if (publicAccount == null)
            return;
        menuAdapter = new AppMenuAdapter(getContext(), publicAccount.menus);

        if (publicAccount.menus.size() > 0) {
            if (menuSwitchButton != null)
                menuSwitchButton.setVisibility(View.VISIBLE);
            if (menuDivider != null)
                menuDivider.setVisibility(View.VISIBLE);
            normalInputLayout.setVisibility(View.GONE);
            if (animatedInputLayout != null)
                animatedInputLayout.setVisibility(View.VISIBLE);
            menuGridView.setNumColumns(publicAccount.menus.size());
        }

        menuGridView.setAdapter(menuAdapter);
    }

    public void setContentView(View contentlayout) {
        this.contentLayout = contentlayout;
    }

    public void setRecordStartText() {
        recordButton.setText(R.string.im_press2record);
    }

    public void setRecordEndText() {
        recordButton.setText(R.string.im_press2record_end);
    }

    public void setRecordCancelText() {
        recordButton.setText(R.string.im_press2record_cancel);
    }

    public void restoreDraft() {
        // Drafts are keyed by chatId. An empty draft leaves the box unchanged, and AI mode leaves
        // the send button to refreshSendState.
        String sendText = MessageCache.getInstance().getName(chatId);// 取出草稿缓存
        if (!TextUtils.isEmpty(sendText)) {
            setText(sendText);
            if (!aiMode) {
                showSendButton();
            }
        }
    }

    // 指定人@消息
    public void insertAtMember(int position, String text) {
        // If the character before position is "@", the name replaces it. Otherwise the name is
        // inserted. For example, with "hi @", position 4 and text "@Ann ", charAt(3) is "@", so
        // [3,4) is replaced, giving "hi @Ann " with the cursor at 8. position must lie between 0
        // and the text length.
        Editable et = messageEdit.getText();

        if (position > 0) {
            String strTmp = et.toString();
            String strTmp1 = String.valueOf(strTmp.charAt(position - 1));

            if (strTmp1.equals("@")) {
                et.replace(position - 1, position, text);
                setTextSelection(position - 1 + text.length());
            } else {
                et.replace(position, position, text);
                setTextSelection(position + text.length());
            }
        } else {
            et.replace(position, position, text);
            setTextSelection(position + text.length());
        }
    }

    /**
     * 收起表情或更多面板，返回是否有面板被收起
     */
    public boolean hidePanels() {
        // Closes at most one panel per call, the emoji panel first, and reports whether anything
        // closed.
        if (faceBar.getVisibility() == View.VISIBLE) {
            hideFaceBar();
            return true;
        }
        if (moreBar.isPanelShown()) {
            hideMorePanel();
            return true;
        }
        return false;
    }

    public void showMorePanel() {
        // Opens the panel only from GONE, so the icon rotates once. In AI mode the above bar is
        // shown either way.
        if (moreBar.getVisibility() == View.GONE) {
            moreBar.showPanel();
            rotateMoreIconOpen();
        }
        updateAboveBar(true);
    }

    public void showKeyboard(boolean flag) {
        KeyboardUtil.showKeyboard(getContext(), messageEdit, flag);
    }

    public void showMoreButton() {
        // The send and "+" buttons share one slot. These two methods show one and hide the other.
        moreButton.setVisibility(View.VISIBLE);
        hideSendButton();
    }

    public void showSendButton() {
        moreButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
    }

    private void restoreContentWeight() {
        // Deferred by 200 ms so the content keeps the height frozen by lockContentHeight while the
        // keyboard or panel change takes effect. After that it takes weight 1 again.
        delayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                LinearLayout.LayoutParams contentlayoutParams = (LinearLayout.LayoutParams) contentLayout
                        .getLayoutParams();
                contentlayoutParams.weight = 1;
            }
        }, 200);
    }

    public void hideFaceBar() {
        setFaceBarShown(false);
    }

    public void hideMorePanel() {
        // Closes only a VISIBLE panel and rotates the icon back. In AI mode the above bar is
        // hidden either way.
        if (moreBar.getVisibility() == View.VISIBLE) {
            moreBar.hidePanel();
            rotateMoreIconClose();
        }
        updateAboveBar(false);
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getContext(), messageEdit);
    }

    private void showFaceBar() {
        faceBar.show();
    }

    public void hideSendButton() {
        sendButton.setVisibility(View.GONE);
    }

    public void refreshAiAnswerState() {
        // The answer counts as finished when there is no latest message, or it is not Type_213, or
        // its parsed queMsgId differs from aiTopic. If parsing throws, the error is logged and the
        // flag stays set.
        boolean answerFinished = false;
        try {
            SIXmppMessage lastMsg = ImData.getInstance().getLatestMessage(chatId);
            answerFinished = lastMsg==null ||lastMsg.contentType != SIXmppMessage.ContentType.Type_213
                    || !TextUtils.equals(((AiTextMessage)MessageParser.parse(lastMsg)).queMsgId, aiTopic);
        } catch (Throwable e) {
            Log.error(e);
        }
        if(answerFinished){
            aiAnswering.compareAndSet(true, false);
        }
        try {
            refreshSendState();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public void refreshSendState() {
        // Only AI mode changes anything. Any activity, meaning an open keyboard, a pending reply,
        // text, an attachment or answering, hides the camera and shows the send area. For example,
        // an idle box shows only the camera. Typing "hi" shows send, and answering shows the stop
        // indicator instead of send.
        if (aiMode) {
            boolean attached = attaches.size()>0;

            boolean hasText = !TextUtils.isEmpty(messageEdit.getText().toString());
            boolean keyboardOpened = keyboardVisible.get();
            boolean hasMorePending = hasPendingAiReply();
            boolean answering = aiAnswering.get();
            boolean more = keyboardOpened||hasMorePending || hasText || attached ||answering;

            cameraButton.setVisibility(more?GONE:VISIBLE);
            sendButton.setVisibility((more && !answering) ?VISIBLE:GONE);
            stoppingIndicator.setVisibility((answering && more) ?VISIBLE:GONE);
            sendLayout.setVisibility(more?VISIBLE:GONE);
            // While a reply is printing, the send button shows the stop icon, and pressing it
            // takes the stop branch in sendMessage. The icon changes only when the send view is an
            // ImageView.
            if(sendButton instanceof ImageView){
                ImageView sendButton2 = (ImageView)sendButton;
                if(hasMorePending){
                    sendButton2.setImageResource(R.drawable.app_im_input_but_stop);
                } else {
                    sendButton2.setImageResource(R.drawable.app_im_input_but_send);
                }
            }
        }
    }

}
