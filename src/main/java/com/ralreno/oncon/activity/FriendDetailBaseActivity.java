/*
 * Shows the profile screen for one contact and keeps it current as data arrives. The person comes
 * from the launching intent, and the phone number taken from it is the key for later lookups:
 * saved contact, avatar, visibility, enterprise records, user detail and friend-circle pictures.
 * Background threads and library callbacks do not touch views. They post Message codes to
 * ActivityHandler, which updates widgets in handleMessage. onCreate must build the controllers
 * first, then inflate and bind views, then load values, then attach listeners, because setValues
 * uses both the controllers and the views. Shared state such as mobile, personInfo, linkManFriend,
 * enterCode, enterState and relationState is written by callbacks and read by the click handlers.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.ShareMenu;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.activity.friendcircle.PictureInfo;
import com.ralreno.oncon.adapter.MobileListAdapter;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.ImRosterManager;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.ConfigController;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.controller.FriendController;
import com.ralreno.oncon.controller.UserSafetyAuthController;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonEnterInfoData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.PersonInfoLoader;
import com.ralreno.oncon.data.UserDetailInfoData;
import com.ralreno.oncon.data.enterprisecontact.StaffInfo;
import com.ralreno.oncon.data.enterprisecontact.StaffInfoItem;
import com.ralreno.oncon.glide.GlideImageLoader;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallbacks;
import unnamed.ApiConfig;
import unnamed.ApiResult;
import unnamed.AuthCallback;
import unnamed.ConnectionsController;
import unnamed.ContactApi;
import unnamed.EnterpriseApi;
import unnamed.ImageLoader;
import unnamed.MemberHelper;
import unnamed.NetworkUtil;
import unnamed.ResultCallback;
import unnamed.UserDetailCache;
import unnamed.UserSafetyAuth;
import unnamed.UserSession;

/**
 * Serves as the head-bitmap callback, the roster status listener and the auth callback. All three
 * entry points end in view or message updates on this screen.
 */
public class FriendDetailBaseActivity extends BaseActivity implements HeadBitmapData.LoadHeadBitmapCallback,
        ImRosterManager.RosterListener, AuthCallback {

    /**
     * These are the Message.what codes that ActivityHandler switches on. Callers set msg.obj to
     * the payload that the matching case casts back, for example an Integer for MSG_ADAPTER_READY
     * or a StaffInfo for MSG_STAFF_INFO.
     */
    private static final int MSG_HEAD_MOBILE = 0;
    private static final int MSG_CHAT_STATE = 1;
    private static final int MSG_INVITE_STATE = 2;
    private static final int MSG_UNREGISTERED_STATE = 3;
    private static final int MSG_INVITE_RESULT = 5;
    private static final int MSG_ADD_SUCCESS = 6;
    private static final int MSG_ADD_FAIL = 7;
    private static final int MSG_CANCEL_SUCCESS = 8;
    private static final int MSG_CANCEL_FAIL = 9;
    private static final int MSG_ADD_FAIL_ALT = 11;
    private static final int MSG_CANCEL_FAIL_ALT = 12;
    private static final int MSG_FRIEND_CIRCLE_IMAGES = 13;
    /**
     * This is the request code for the remark editor started from the remark icon.
     * onActivityResult acts only on results carrying this code.
     */
    private static final int REQUEST_EDIT_REMARK = 1001;
    private static final int MSG_ADAPTER_READY = 18;
    private static final int MSG_ENTER_INFO = 19;
    private static final int MSG_STAFF_INFO = 20;
    private static final int MSG_USER_DETAIL = 21;
    private static final int MSG_NAME_REFRESH = 22;
    private static final int MSG_REFRESH_DONE = 23;
    private ContactController personInfoController;
    private ContactApi userDetailController;
    private ConnectionsController reportController;
    private AccountController accountController;
    private FriendController linkmanManager;
    private MemberHelper memberManager;
    /**
     * Holds the saved-contact entry whose mobile matches this screen's number, or null when the
     * number is not saved. It decides whether the add/remove icon shows add or cancel, whether the
     * remark is shown instead of the name, and what the remark editor receives.
     */
    private LinkManFriend linkManFriend;
    /**
     * setListeners registers this listener and onDestroy removes it. While registered, it keeps
     * linkManFriend and the add/remove icon in step with contact-list changes made anywhere.
     */
    FriendController.FriendListener linkmanListener = new FriendController.FriendListener() {
        @Override
        public void onFriendsLoaded(List<LinkManFriend> friends) {
            if (friends == null) {
                return;
            }
            LinkManFriend found = null;
            // Matching ignores case and stops at the first hit. If nothing matches, found stays
            // null.
            for (LinkManFriend linkManFriend : friends) {
                if (linkManFriend.mobile.equalsIgnoreCase(mobile)) {
                    found = linkManFriend;
                    break;
                }
            }
            // Assigning null on a miss drops an entry removed elsewhere, so the icon switches back
            // to add and the remark is no longer shown.
            linkManFriend = found;
            refreshDisplayName();
            setAddContactState(found != null);
        }

        @Override
        public void onFriendAdded(LinkManFriend friend) {
            if (friend == null) {
                return;
            }
            // Additions for other numbers are ignored. Only an entry for this screen's number
            // switches the icon to cancel and becomes linkManFriend.
            if (friend.mobile.equalsIgnoreCase(mobile)) {
                setAddContactState(true);
                linkManFriend = friend;
            }
        }

        @Override
        public void onFriendDeleted(LinkManFriend friend) {
            if (friend == null) {
                return;
            }
            // Deleting this number's entry clears linkManFriend, so the next icon click adds the
            // contact again instead of deleting it.
            if (friend.mobile.equalsIgnoreCase(mobile)) {
                setAddContactState(false);
                linkManFriend = null;
            }
        }

        // Remark changes are not handled here. After the local editor returns, onActivityResult
        // updates the shown name.
        @Override
        public void onRemarkChanged(LinkManFriend friend) {

        }
    };
    /**
     * Stores the visibility code from checkVisible. A value of 0 lets the invite control appear
     * and turns on the number row's action. The initial 1 keeps invite hidden until the check
     * reports 0.
     */
    private int enterState = 1;
    private TitleView titleView;
    private TextView chatOrInviteView;
    private TextView inviteTextView;
    private ImageView friendCircleImage1;
    private ImageView friendCircleImage2;
    private ImageView friendCircleImage3;
    String enterCode;
    String enterName;
    String mobile;
    /**
     * defaultEnterCode, deptId and empId come from the member record when one exists. Otherwise
     * setValues fills them with fixed placeholder strings.
     */
    String defaultEnterCode;
    String deptId;
    String empId;
    LinearLayout chatOrInviteLayout;
    private LinearLayout domainLayout;
    LinearLayout reportIllegalLayout;
    View scrollView;
    private ImageView enterIconView;
    private TextView enterNameView;
    private TextView reportIllegalView;
    private TextView sexView;
    private PersonInfoData personInfo;
    private HeadImageView headImage;
    private TextView nameView;
    LinearLayout labelLayout;
    LinearLayout staffFieldsLayout;
    LinearLayout userDetailLayout;
    private UserDetailCache userDetailCache;
    private ImageView addContactView;
    private ListView mobileListView;
    String enterId;

    /**
     * Holds REG_YES or REG_NO from the roster. Any status other than REG_YES is stored as REG_NO.
     * The title's right button opens contact settings only when this is REG_YES.
     */
    String relationState;
    NetworkUtil dataLoader;
    boolean fromEnterprise;
    MemberHelper enterMemberHelper;
    AudioCallView sipCallPanel;
    /**
     * Created as a field initializer, so it exists before onCreate starts callbacks that post to
     * it. The no-argument Handler constructor binds it to the looper of the constructing thread.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    private ImageView remarkEditView;
    MobileListAdapter mobileListAdapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initController();
        setContentView(R.layout.activity_friend_detail);
        initViews();
        setValues();
        setListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_REMARK) {
                linkManFriend.remark = data.getStringExtra("remark");
                refreshDisplayName();
            }
        }
    }

    /**
     * The IM contact controller comes from the ImData singleton rather than a new instance. The
     * member helper and the user-detail cache are scoped to the logged-in username, so their
     * lookups are per account.
     */
    public void initController() {
        linkmanManager = new FriendController(FriendDetailBaseActivity.this);
        sipCallPanel = new AudioCallView(this);
        dataLoader = new NetworkUtil(this);
        memberManager = new MemberHelper(UserSession.getInstance().getUsername());
        // This controller is used below only to fetch friend-circle pictures. Its completion
        // callback does nothing.
        reportController = new ConnectionsController(FriendDetailBaseActivity.this, new ApiCallbacks.ControllerCallback() {
            @Override
            public void onComplete() {

            }
        });
        personInfoController = ImData.getInstance().getImController();
        userDetailController = new ContactApi(this);
        userDetailCache = new UserDetailCache(UserSession.getInstance().getUsername());
        accountController = new AccountController(this);
    }

    public void initViews() {
        scrollView = findViewById(R.id.scrollview);
        remarkEditView = findViewById(R.id.detail_remark_edit);
        titleView = findViewById(R.id.title);
        headImage = findViewById(R.id.detail_headpic);
        nameView = findViewById(R.id.detail_name);
        chatOrInviteLayout = findViewById(R.id.friend_detail_TV_ChatOrInvite_layout);
        chatOrInviteView = findViewById(R.id.friend_detail_TV_ChatOrInvite);
        labelLayout = findViewById(R.id.labelLayout);
        staffFieldsLayout = findViewById(R.id.subcontent_ll);
        userDetailLayout = findViewById(R.id.user_detail_ll);
        inviteTextView = findViewById(R.id.InviteText_TV);
        // This only toggles whether the title's right image is visible. The scan icon itself is
        // set later in MSG_CHAT_STATE, and only when the contact is not the user.
        if (AppSettings.scanEnabled) {
            titleView.setRightImgVisible(true);
        } else {
            titleView.setRightImgVisible(false);
        }
        mobileListView = findViewById(R.id.friend_detail_LV_mobile);
        domainLayout = findViewById(R.id.person_domain);
        // The friend-circle entry is shown only when the domain feature is on and the current
        // enterprise code is not "9999". Otherwise it stays GONE, and the click listener in
        // setListeners cannot fire.
        if (AppSettings.domainEnabled) {
                if ("9999".equals(MyApplication.getInstance().settings.getEnterCode())) {
                    domainLayout.setVisibility(View.GONE);
                } else {
                    domainLayout.setVisibility(View.VISIBLE);
                }
        } else {
            domainLayout.setVisibility(View.GONE);
        }
        friendCircleImage1 = findViewById(R.id.fc_item_item1);
        friendCircleImage2 = findViewById(R.id.fc_item_item2);
        friendCircleImage3 = findViewById(R.id.fc_item_item3);
        addContactView = findViewById(R.id.friend_detail_add_Top_contact);
        sexView = findViewById(R.id.detail_sex);
        enterIconView = findViewById(R.id.detail_entername_ic);
        enterNameView = findViewById(R.id.detail_entername);
        refreshLayout = findViewById(R.id.refreshL);
    }

    /**
     * Attaches the friend-circle entry click, the contact-list listener and pull-to-refresh.
     */
    public void setListeners() {
        domainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到用户个性化朋友圈
                Intent intent = new Intent(FriendDetailBaseActivity.this, UI_MyDomainActivity.class);
                // Passes the contact's number, name and both avatar URLs, so the friend-circle
                // screen can show the header without another lookup.
                intent.putExtra("domain_mobile", mobile);
                intent.putExtra("domain_name", personInfo.name);
                intent.putExtra("avatar_url", personInfo.avatarUrl);
                intent.putExtra("large_avatar_url", personInfo.largeAvatarUrl);
                startActivity(intent);
            }
        });
        // The registry is reached through a static call and keeps this listener, which references
        // the activity, until onDestroy removes it.
        FriendController.addListener(linkmanListener);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh forces the head bitmap to reload with a forced timestamp
                    // check. The callback's mobile parameter shadows the field, so the outer field
                    // is named explicitly. Only a reload for this screen's number stops the
                    // spinner, through MSG_REFRESH_DONE.
                    HeadBitmapData.getInstance().loadAndCallbackWhenUpd(mobile, HeadBitmapData.CHECK_timestamp.force, new HeadBitmapData.LoadHeadBitmapCallback() {
                        @Override
                        public void headBitmapLoaded(String mobile, Bitmap bitmap) {
                            if (TextUtils.equals(mobile, FriendDetailBaseActivity.this.mobile)) {
                                handler.sendEmptyMessage(MSG_REFRESH_DONE);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Fills personInfo and the derived keys from the intent, then starts every load. The "person"
     * extra is used whole. Otherwise a "memberToDetail" extra supplies only mobile, name and
     * enterprise code. With neither extra, personInfo stays empty and the number-based loads are
     * skipped.
     */
    public void setValues() {
        if (getIntent().hasExtra("person")) {
            personInfo = (PersonInfoData) getIntent().getSerializableExtra("person");
            enterCode = personInfo.enter_code;
        } else {
            personInfo = new PersonInfoData();
            if (getIntent().hasExtra("memberToDetail")) {
                MemberData data = (MemberData) getIntent().getSerializableExtra("memberToDetail");
                personInfo.mobile = data.mobile;
                personInfo.name = data.name;
                personInfo.enter_code = data.enter_code;
                enterCode = personInfo.enter_code;
            }
        }
        // Friend-circle entries keep the raw id; other numbers are normalized
        if (personInfo.isFriendCircle) {
            mobile = personInfo.mobile;
        } else {
            // Some calls below still use the raw personInfo.mobile instead of the normalized
            // mobile, so the two may differ for the same person.
            mobile = StringUtils.normalizeMobile(personInfo.mobile);
        }
        // Reads the saved entry from the local list first and shows the name right away, so a
        // remark appears before any network result.
        linkManFriend = linkmanManager.getFriend(mobile);
        refreshDisplayName();
        if (AppSettings.domainEnabled) {
            loadFriendCircleImages(mobile);
        }
        // An empty number skips both the visibility check and the avatar. In that case
        // MSG_ADAPTER_READY is never posted and the chat or invite controls are never decided.
        if (!StringUtils.isEmpty(mobile)) {
            personInfoController.checkVisible(personInfo.mobile, new ContactController.VisibilityCallback() {
                @Override
                public void onVisibilityResult(int visibility) {
                    enterState = visibility;
                    // The visibility int is boxed into msg.obj. MSG_ADAPTER_READY casts it back to
                    // Integer.
                    Message.obtain(handler, MSG_ADAPTER_READY, visibility).sendToTarget();
                }
            });
            // A non-empty avatar URL is loaded straight into the view with the default icon as a
            // fallback. Otherwise the view is bound to the number and the head-bitmap cache is
            // asked for it. This activity's own headBitmapLoaded does nothing.
            if (!TextUtils.isEmpty(personInfo.avatarUrl)) {
                ImageLoader.loadImage(this, personInfo.avatarUrl, "", AppSettings.defaultIconRes, headImage);
            } else {
                headImage.setMobile(mobile);
                HeadBitmapData.getInstance().loadHeadBitmap(mobile, true, this);
            }
        }
        // A member record overrides the intent's name and supplies the enterprise, department and
        // employee ids. A miss leaves placeholder strings in those three fields.
        MemberData memberData = memberManager.findByMobile(personInfo.mobile);
        if (memberData != null) {
            defaultEnterCode = memberData.enter_code;
            deptId = memberData.deptid;
            empId = memberData.empid;
            personInfo.name = memberData.name;
            refreshDisplayName();
        } else {
            defaultEnterCode = "phoneenterid";
            deptId = "phonegroupid";
            empId = "phoneempid";
        }
        updateAddContactButton();
        // The callback is filtered by number and by the "personPrimaryEnterInfo" type. An
        // enterprise code from the intent is kept, and the primary record's code fills enterCode
        // only when it is empty. Staff info is fetched only when the primary record has its own
        // code. User detail is fetched for every matching callback, even when data is not a
        // PersonEnterInfoData, using enterCode or "" when it is null.
        PersonInfoLoader.getInstance().loadPersonPrimaryEnterInfo(mobile, true, new PersonInfoLoader.LoadPersonInfoCallback() {
            @Override
            public void personInfoLoaded(String id, String type, Object data) {
                if (TextUtils.equals(mobile, id) && TextUtils.equals("personPrimaryEnterInfo", type)) {
                    if (data instanceof PersonEnterInfoData) {
                        if (TextUtils.isEmpty(enterCode)) {
                            enterCode = ((PersonEnterInfoData) data).enter_code;
                        }
                        Message.obtain(handler, MSG_ENTER_INFO, data).sendToTarget();
                        if (!TextUtils.isEmpty(((PersonEnterInfoData) data).enter_code)) {
                            loadEnterStaffInfo();
                        }
                    }
                    loadUserDetail(personInfo.mobile, StringUtils.nullToEmpty(enterCode));
                }
            }
        });
        if (AppSettings.syncPersonInfoEnabled) {
            syncPersonInfo();
        }
        reportIllegalLayout = findViewById(R.id.report_illegal_ll);
        reportIllegalView = findViewById(R.id.report_illegal);
        // An empty configured report address hides the report row. Otherwise a click first
        // resolves the account remotely and opens the page only on success. The account id
        // returned as data is appended as userGuid, after "?" when the address has none and after
        // "&" when it has. For example, "report" becomes "report?userGuid=G" and "report?a=1"
        // becomes "report?a=1&userGuid=G".
        final String reportContent = ConfigController.getInstance(MyApplication.getInstance()).getString("report_illegal_content");
        if (TextUtils.isEmpty(reportContent)) {
            reportIllegalLayout.setVisibility(View.GONE);
        } else {
            reportIllegalLayout.setVisibility(View.VISIBLE);
            reportIllegalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountController.checkAccountRemote(mobile, new ResultCallback() {
                        @Override
                        public void onResult(ApiResult apiResult) {
                            if (apiResult.isSuccess()) {
                                String url = reportContent
                                        + (reportContent.indexOf("?") > -1 ? "&" : "?") + "userGuid=" + apiResult.getData();
                                Intent intent = new Intent(FriendDetailBaseActivity.this, WebViewActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", getString(R.string.account_report_illegal_this_account));
                                startActivity(intent);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads the cached registration status for this number and turns it into a handler message
     * plus relationState. REG_YES becomes chat. REG_NO becomes invite. Anything else takes the
     * unregistered path but is stored as REG_NO. The listener set here lets later pushes reach
     * onStatusChanged.
     */
    private void queryRelationState() {
        ImRosterManager rosterManager = new ImRosterManager(FriendDetailBaseActivity.this,
                UserSession.getInstance().getUsername());
        rosterManager.setListener(this);
        String state = rosterManager.getRegisterStatus(mobile);
        if (ImRosterManager.REG_YES.equals(state)) {
            Message msg = new Message();
            msg.what = MSG_CHAT_STATE;
            handler.sendMessage(msg);
            relationState = ImRosterManager.REG_YES;
        } else if (ImRosterManager.REG_NO.equals(state)) {
            Message msg = new Message();
            msg.what = MSG_INVITE_STATE;
            handler.sendMessage(msg);
            relationState = ImRosterManager.REG_NO;
        } else {
            Message msg = new Message();
            msg.what = MSG_UNREGISTERED_STATE;
            handler.sendMessage(msg);
            relationState = ImRosterManager.REG_NO;
        }
    }

    /**
     * With the feature off, the icon is hidden and nothing else happens. A known saved entry shows
     * the cancel state at once. Otherwise the contact list is reloaded, and onFriendsLoaded sets
     * the icon from the result.
     */
    private void updateAddContactButton() {
        if (!AppSettings.addContactEnabled) {
            addContactView.setVisibility(View.GONE);
            return;
        }
        if (linkManFriend != null) {
            setAddContactState(true);
        } else {
            linkmanManager.loadFriends(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            if (!fromEnterprise) {
                finish();
            } else {
                startActivity(AppUtil.getMainIntent(FriendDetailBaseActivity.this));
            }
        } else if (id == R.id.common_title_TV_right) {
            // Contact settings open only for a registered contact, meaning relationState is
            // REG_YES.
            if (ImRosterManager.REG_YES.equals(relationState)) {// 必须已是好友才运行进入设置
                Intent intent1 = new Intent(FriendDetailBaseActivity.this, ContactDetailRightSettingActivity.class);
                intent1.putExtra("mobile", mobile);
                startActivity(intent1);
            }
        } else if (id == R.id.friend_detail_TV_ChatOrInvite
                || id == R.id.friend_detail_TV_ChatOrInvite_layout) {
            // The label text written by ActivityHandler decides the action. "chat" opens the
            // conversation for this number with the contact's name. "invite" copies the invitation
            // template for the number. Any other text, or a missing view, does nothing.
            if (chatOrInviteView == null) {
            } else if (chatOrInviteView.getText().equals(getString(R.string.chat))) {
                Intent intent1 = new Intent(this, IMMessageListActivity.class);
                intent1.putExtra("data", mobile);
                intent1.putExtra("key_contactinfo_name", personInfo.name);
                startActivity(intent1);
            } else if (chatOrInviteView.getText().equals(getString(R.string.invite))) {
                ShareMenu.getInstance(FriendDetailBaseActivity.this).copyTemplateText(mobile);
            }

        } else if (id == R.id.detail_headpic) {
            // Passes both the number and the whole personInfo, so the large-avatar screen can use
            // the URL or the cached bitmap.
            Intent it_call2 = new Intent(FriendDetailBaseActivity.this, HeadBigActivity.class);
            it_call2.putExtra("data", mobile);
            it_call2.putExtra("person", personInfo);
            startActivity(it_call2);
        } else if (id == R.id.friend_detail_add_Top_contact) {
            // The same icon adds or deletes depending on linkManFriend. The callbacks only flip
            // the icon on success. linkManFriend itself is updated by the listener's onFriendAdded
            // and onFriendDeleted.
            if (linkManFriend == null) {
                linkmanManager.addFriend(mobile, personInfo.getName(), new FriendController.AddCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            setAddContactState(true);
                        }
                    }
                });
            } else {
                linkmanManager.deleteFriend(linkManFriend.id, new FriendController.DeleteCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            setAddContactState(false);
                        }
                    }
                });
            }
        } else if (id == R.id.detail_remark_edit) {
            // Edits the remark of the current saved entry. The edit icon is visible only while
            // setAddContactState(true) is in effect, so normally there is an entry to pass.
            Intent intent = new Intent(this, AddLinkmanActivity.class);
            intent.putExtra("mode", "edit");
            intent.putExtra("data", linkManFriend);
            startActivityForResult(intent, REQUEST_EDIT_REMARK);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared ShareMenu instance built for this activity, then unregisters the
        // contact listener so the static registry no longer holds this activity.
        ShareMenu.clearInstance();
        FriendController.removeListener(linkmanListener);
    }

    @Override
    public void onStatusBatchChanged(List<String[]> changes) {

    }

    @Override
    public void headBitmapLoaded(String mn, Bitmap bitmap) {

    }

    @Override
    public void onStatusChanged(String mobile, String ret) {
        if (ImRosterManager.REG_YES.equals(ret)) {
            Message msg = new Message();
            msg.what = MSG_CHAT_STATE;
            handler.sendMessage(msg);
            relationState = ImRosterManager.REG_YES;
        } else if (ImRosterManager.REG_NO.equals(ret)) {
            Message msg = new Message();
            msg.what = MSG_INVITE_STATE;
            handler.sendMessage(msg);
            relationState = ImRosterManager.REG_NO;
        } else {
            Message msg = new Message();
            msg.what = MSG_UNREGISTERED_STATE;
            handler.sendMessage(msg);
            relationState = ImRosterManager.REG_NO;
        }
    }

    /**
     * Runs on its own thread. It does nothing without a network connection. Pictures are posted
     * only when the result exists, carries an error code and reports success. In every other case
     * nothing is posted, and the picture slots stay as the layout left them.
     */
    private void loadFriendCircleImages(final String mn) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (dataLoader.hasConnectedNetwork()) {
                    ApiResult apiResult = reportController.getFriendCircleImages(mn);
                    if (apiResult != null && apiResult.getErrorCode() != null && apiResult.isSuccess()) {
                        Message msg = new Message();
                        msg.what = MSG_FRIEND_CIRCLE_IMAGES;
                        msg.obj = apiResult.getData();
                        handler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }

    /**
     * Holds the activity only weakly, so a message that arrives after the activity has been
     * collected is dropped instead of keeping it alive.
     */
    private class ActivityHandler extends Handler {
        WeakReference<FriendDetailBaseActivity> activityRef;

        ActivityHandler(FriendDetailBaseActivity ref) {
            activityRef = new WeakReference<FriendDetailBaseActivity>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendDetailBaseActivity ref = activityRef.get();
            if (ref == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HEAD_MOBILE:
                    ref.headImage.setMobile(ref.mobile);
                    break;
                case MSG_CHAT_STATE:
                    // Chat state shows the chat label and hides the invite hint. It also shows the
                    // add/remove icon when that feature is on. The scan icon goes on the title
                    // only when the number is not the user's own.
                    ref.chatOrInviteLayout.setVisibility(View.VISIBLE);
                    ref.chatOrInviteView.setText(R.string.chat);
                    ref.chatOrInviteView.setClickable(true);
                    ref.inviteTextView.setVisibility(View.GONE);
                    if (AppSettings.addContactEnabled) {
                        ref.addContactView.setVisibility(View.VISIBLE);
                    }
                    if (!ref.mobile.equals(UserSession.getInstance().getMobile()) && AppSettings.scanEnabled) {
                        ref.titleView.setRightImg(R.drawable.ic_scan);
                    }
                    break;
                case MSG_INVITE_STATE:
                case MSG_UNREGISTERED_STATE:
                    // Invite and unregistered share one outcome. The invite control appears only
                    // when the visibility check returned 0. Any other value hides the control and
                    // the hint.
                    if (enterState == 0) {
                        ref.chatOrInviteLayout.setVisibility(View.VISIBLE);
                        ref.chatOrInviteView.setText(R.string.invite);
                        ref.chatOrInviteView.setClickable(true);
                        ref.inviteTextView.setVisibility(View.VISIBLE);
                    } else {
                        ref.chatOrInviteLayout.setVisibility(View.GONE);
                        ref.inviteTextView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_INVITE_RESULT:
                    ApiResult result = (ApiResult) msg.obj;
                    if (result.isSuccess()) {
                        // msg.obj must be an ApiResult. The toast joins the "invite" string with
                        // either "success" or "fail".
                        toastToMessage(getString(R.string.invite) + getString(R.string.success));
                    } else {
                        toastToMessage(getString(R.string.invite) + getString(R.string.fail));
                    }
                    break;
                case MSG_ADD_SUCCESS:
                    // Each follow-state result closes the progress dialog before showing its
                    // toast.
                    hideProgressDialog();
                    toastToMessage(R.string.attention_add_suc);
                    break;
                case MSG_ADD_FAIL:
                    hideProgressDialog();
                    toastToMessage(R.string.attention_add_fail);
                    break;
                case MSG_CANCEL_SUCCESS:
                    hideProgressDialog();
                    toastToMessage(R.string.attention_cancel_suc);
                    break;
                case MSG_CANCEL_FAIL:
                    hideProgressDialog();
                    toastToMessage(getString(R.string.cancel_attention) + getString(R.string.fail));
                    break;
                case MSG_ADD_FAIL_ALT:
                    String message = (String) msg.obj;
                    if (!StringUtils.isEmpty(message)) {
                        hideProgressDialog();
                        toastToMessage(R.string.attention_add_fail);
                    } else {
                        hideProgressDialog();
                        toastToMessage(R.string.attention_add_fail);
                    }
                    break;
                case MSG_CANCEL_FAIL_ALT:
                    String message1 = (String) msg.obj;
                    if (!StringUtils.isEmpty(message1)) {
                        hideProgressDialog();
                        toastToMessage(getString(R.string.cancel_attention) + getString(R.string.fail));
                    } else {
                        hideProgressDialog();
                        toastToMessage(getString(R.string.cancel_attention) + getString(R.string.fail));
                    }
                    break;
                case MSG_FRIEND_CIRCLE_IMAGES:
                    ArrayList<PictureInfo> friendCircleInfos = (ArrayList<PictureInfo>) msg.obj;
                    // Counts from 0 to 3 set the three slots to match. For example, two pictures
                    // show slots 1 and 2 and hide slot 3. The loop then binds each non-null entry
                    // to the slot at its index, so anything after the third is ignored. A null
                    // list hides all three slots.
                    if (friendCircleInfos != null) {
                        if (friendCircleInfos.size() == 0) {
                            friendCircleImage1.setVisibility(View.GONE);
                            friendCircleImage2.setVisibility(View.GONE);
                            friendCircleImage3.setVisibility(View.GONE);
                        } else if (friendCircleInfos.size() == 1) {
                            friendCircleImage1.setVisibility(View.VISIBLE);
                            friendCircleImage2.setVisibility(View.GONE);
                            friendCircleImage3.setVisibility(View.GONE);
                        } else if (friendCircleInfos.size() == 2) {
                            friendCircleImage1.setVisibility(View.VISIBLE);
                            friendCircleImage2.setVisibility(View.VISIBLE);
                            friendCircleImage3.setVisibility(View.GONE);
                        } else if (friendCircleInfos.size() == 3) {
                            friendCircleImage1.setVisibility(View.VISIBLE);
                            friendCircleImage2.setVisibility(View.VISIBLE);
                            friendCircleImage3.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < friendCircleInfos.size(); i++) {
                            PictureInfo info = friendCircleInfos.get(i);
                            if (info != null) {
                                if (i == 0) {
                                    loadFriendCircleImage(info, friendCircleImage1);
                                } else if (i == 1) {
                                    loadFriendCircleImage(info, friendCircleImage2);
                                } else if (i == 2) {
                                    loadFriendCircleImage(info, friendCircleImage3);
                                }
                            }
                        }
                    } else {
                        friendCircleImage1.setVisibility(View.GONE);
                        friendCircleImage2.setVisibility(View.GONE);
                        friendCircleImage3.setVisibility(View.GONE);
                    }
                    break;
                case MSG_ADAPTER_READY:
                    // Builds a one-row list holding the raw number, with the row action on only
                    // when visibility is 0. When the sync check applies, viewing one's own number
                    // with self-chat off hides chat and invite. Any other case queries the roster.
                    // The match uses indexOf, so own "5551234" also matches "+865551234". When the
                    // sync check does not apply, chat and invite stay hidden.
                    int visibility = (Integer) msg.obj;
                    List<String> list = new ArrayList<>();
                    list.add(personInfo.mobile);
                    mobileListAdapter = new MobileListAdapter(FriendDetailBaseActivity.this, list, personInfo.name);
                    mobileListAdapter.setShowAction(visibility == 0);
                    mobileListView.setAdapter(mobileListAdapter);
                    if (AppSettings.needsSyncCheck()) {
                        if (TextUtils.indexOf(personInfo.mobile, UserSession.getInstance().getMobile()) > -1 && !AppSettings.allowSelfChat) {
                            chatOrInviteLayout.setVisibility(View.GONE);
                            inviteTextView.setVisibility(View.GONE);
                        } else {
                            queryRelationState();
                        }
                    } else {
                        chatOrInviteLayout.setVisibility(View.GONE);
                        inviteTextView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_ENTER_INFO:
                    PersonEnterInfoData enterInfoData = (PersonEnterInfoData) msg.obj;
                    // Sets the gender label from the primary enterprise record.
                    showSexLabel(enterInfoData);
                    break;
                case MSG_STAFF_INFO:
                    StaffInfo staffInfo = (StaffInfo) msg.obj;
                    ref.showStaffFields(staffInfo);
                    break;
                case MSG_USER_DETAIL:
                    UserDetailInfoData userDetailInfo = (UserDetailInfoData) msg.obj;
                    showUserDetailItems(userDetailInfo);
                    break;
                case MSG_NAME_REFRESH:
                    reloadPersonName();
                    break;
                case MSG_REFRESH_DONE:
                    // Stops the pull-to-refresh spinner after the forced avatar reload for this
                    // number.
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    }

    /**
     * Asks the auth controller to fetch the person's auth record, passing true and no callback.
     */
    private void syncPersonInfo() {
        UserSafetyAuthController.getInstance().getAuth(personInfo.mobile, true, null);
    }

    /**
     * Passes two addresses built from the same relative path, one on the app's friend-circle base
     * and one on the API's image base, with a default picture for failures.
     */
    private void loadFriendCircleImage(PictureInfo info, ImageView view) {
        GlideImageLoader.display(AppSettings.friendCircleBaseUrl + info.path, ApiConfig.friendCircleImageUrl + info.path, R.drawable.defaultpic, view);
    }

    /**
     * The saved remark wins over the name when it is non-empty. For example, a remark "Boss" shows
     * "Boss", while an empty remark or no saved entry shows personInfo.getName().
     */
    private void refreshDisplayName() {
        nameView.setText((linkManFriend == null || TextUtils.isEmpty(linkManFriend.remark)) ? personInfo.getName() : linkManFriend.remark);
    }

    /**
     * A record that is neither female nor male leaves the label as the layout set it.
     */
    private void showSexLabel(PersonEnterInfoData enterInfoData) {
        if (enterInfoData.isFemale()) {
            sexView.setVisibility(View.VISIBLE);
            sexView.setText(R.string.detail_woman);
        } else if (enterInfoData.isMale()) {
            sexView.setVisibility(View.VISIBLE);
            sexView.setText(R.string.detail_man);
        }
    }

    /**
     * A null or empty field list leaves the existing rows in place. A non-empty list replaces
     * every row. Null items are skipped.
     */
    private void showStaffFields(StaffInfo staffInfo) {
        if (staffInfo == null) {
            return;
        }
        if (staffInfo.fileds == null || staffInfo.fileds.size() == 0) {
            return;
        }
        staffFieldsLayout.removeAllViews();
        for (StaffInfoItem staffInfoItem : staffInfo.fileds) {
            View view = createStaffFieldView(staffInfoItem);
            if (view != null) {
                staffFieldsLayout.addView(view);
            }
        }
    }

    /**
     * Types "2" and "3" show an arrow and open mobilehtml with baseId, through openUrlOrApp and
     * openWeexOrApp respectively. Other types get a click listener that does nothing.
     */
    private View createStaffFieldView(final StaffInfoItem staffInfoItem) {
        if (staffInfoItem == null) {
            return null;
        }
        FriendDetailContactItemView field = new FriendDetailContactItemView(FriendDetailBaseActivity.this);
        field.labelText.setText(staffInfoItem.filedTitle);
        field.valueText.setText(StringUtils.nullToEmpty(staffInfoItem.filedValue));
        if (TextUtils.equals("2", staffInfoItem.filedtype) || TextUtils.equals("3", staffInfoItem.filedtype)) {
            field.arrowImage.setVisibility(View.VISIBLE);
        }
        field.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("2", staffInfoItem.filedtype)) {
                    AppController fw = new AppController(FriendDetailBaseActivity.this);
                    fw.openUrlOrApp(staffInfoItem.mobilehtml, staffInfoItem.baseId);
                } else if (TextUtils.equals("3", staffInfoItem.filedtype)) {
                    AppController fw = new AppController(FriendDetailBaseActivity.this);
                    fw.openWeexOrApp(staffInfoItem.mobilehtml, staffInfoItem.baseId);
                }
            }
        });
        return field;
    }

    /**
     * Always makes the icon visible. A saved contact shows the cancel image and the remark editor.
     * An unsaved one shows the add image and hides the editor.
     */
    private void setAddContactState(boolean inFriend) {
        addContactView.setVisibility(View.VISIBLE);
        if (inFriend) {
            addContactView.setImageResource(R.drawable.contact_cancel);
            remarkEditView.setVisibility(View.VISIBLE);
        } else {
            addContactView.setImageResource(R.drawable.contact_add);
            remarkEditView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches staff fields on a worker thread with the current enterCode, or "" when it is null.
     * Only a successful StaffInfo payload is posted. Exceptions while reading the result are
     * swallowed.
     */
    private void loadEnterStaffInfo() {
        new Thread() {
            @Override
            public void run() {
                ApiResult result = new EnterpriseApi(FriendDetailBaseActivity.this).fetchStaffInfo(personInfo.mobile, StringUtils.nullToEmpty(enterCode));
                try {
                    if (result.isSuccess()) {
                        if (result.getData() instanceof StaffInfo) {
                            Message.obtain(handler, MSG_STAFF_INFO, result.getData()).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    // nop
                }
            }
        }.start();
    }

    /**
     * Fetches the user detail on a worker thread. On success it adds the entry to the account's
     * cache, or updates it when one exists for this id and enterprise, and then posts it for
     * display. Error code "2" removes the cached entry for the id. Exceptions are logged.
     */
    private void loadUserDetail(final String id, final String enter) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ContactApi api = new ContactApi(FriendDetailBaseActivity.this);
                    ApiResult result = api.getUserDetail(id, enter);
                    if (result.isSuccess() && result.getExtra() instanceof UserDetailInfoData) {
                        if (userDetailCache.findUserDetail(id, enter) == null) {
                            userDetailCache.addUserDetail((UserDetailInfoData) result.getExtra());
                        } else {
                            userDetailCache.updateUserDetail((UserDetailInfoData) result.getExtra());
                        }
                        Message.obtain(handler, MSG_USER_DETAIL, result.getExtra()).sendToTarget();
                    } else if ("2".equals(result.getErrorCode())) {
                        userDetailCache.removeUserDetail(id);
                    }
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
        }.start();
    }

    /**
     * Takes the display name from the IM controller for the raw number, then redraws. A saved
     * remark still takes precedence.
     */
    private void reloadPersonName() {
        personInfo.name = ImData.getInstance().getImController().getDisplayName(personInfo.mobile);
        refreshDisplayName();
    }

    private void showUserDetailItems(UserDetailInfoData info) {
        if (info == null) {
            return;
        }
        try {
            userDetailLayout.removeAllViews();
            enterName = TextUtils.isEmpty(info.enterAbbreviation) ? info.enterName : info.enterAbbreviation;
            if (!TextUtils.isEmpty(enterName)) {
                enterNameView.setVisibility(View.VISIBLE);
                enterNameView.setText('@' + enterName);
                FriendDetailContactItemView view = new FriendDetailContactItemView(FriendDetailBaseActivity.this);
                view.labelText.setText(R.string.friend_detail_enter_label);
                if (TextUtils.equals("1", info.enterAuthState)) {
                    view.iconImage.setVisibility(View.VISIBLE);
                    view.iconImage.setImageResource(R.drawable.ic_frienddetail_enter);
                }
                view.valueText.setText(enterName);
                if (!TextUtils.isEmpty(info.enterHomepage)) {
                    view.arrowImage.setVisibility(View.VISIBLE);
                    view.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FriendDetailBaseActivity.this, WebViewActivity.class);
                            intent.putExtra("url", info.enterHomepage);
                            startActivity(intent);
                        }
                    });
                }
                userDetailLayout.addView(view);
            }
            if (!TextUtils.isEmpty(info.userRealName)) {
                FriendDetailContactItemView view = new FriendDetailContactItemView(FriendDetailBaseActivity.this);
                view.labelText.setText(R.string.friend_detail_realname_label);
                if (TextUtils.equals("1", info.userAuthState)) {
                    view.iconImage.setVisibility(View.VISIBLE);
                    view.iconImage.setImageResource(R.drawable.ic_frienddetail_realname);
                }
                view.valueText.setText(info.userRealName);
                userDetailLayout.addView(view);
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    @Override
    public void onAuthChanged(UserSafetyAuth auth) {
        // Reacts only to records for this person that carry a real name. It posts MSG_NAME_REFRESH
        // so the name is reloaded and redrawn inside handleMessage.
        if (auth != null && TextUtils.equals(auth.mobile, personInfo.mobile) && !TextUtils.isEmpty(auth.realName)) {
            handler.sendEmptyMessage(MSG_NAME_REFRESH);
        }
    }

}
