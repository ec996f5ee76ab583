/*
 * Shows the detail screen for one connection: a header with avatar, name, work info and relation,
 * a four-slot contact card, zone and common-friends rows, a job and education background list, and
 * action buttons for chat, follow, saving to contacts and inviting. onCreate seeds everything from
 * the ConnectionsInfo extra. onStart starts worker threads for the detail, background and
 * follow-status queries, and each thread posts one result code to ActivityHandler, which applies
 * it on the main thread. The flags requesting, detailLoaded, detailRequested and
 * followStatusRequested coordinate these replies, and the action buttons are recomputed only after
 * both detail and follow status have been requested.
 */
package com.ralreno.oncon.activity.connections;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.core.util.DialogCallback;
import com.ralreno.core.util.DialogUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ShareMenu;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.SMSInviteActivity;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.activity.connections.widget.TitleBar;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.data.ConnectionsBgInfo;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.data.EducationInfo;
import com.ralreno.oncon.data.JobInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import unnamed.UserSession;
import unnamed.JsonUtils;
import unnamed.ImageLoader;
import unnamed.ApiCallbacks;
import unnamed.ConnectionsController;
import unnamed.ApiService;
import unnamed.ApiResult;
import unnamed.NetworkUtil;
import unnamed.PopMenuAdapter;

public class ConnectionsDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set once fetchDetail has started a query or found no network. A follow-status reply
     * refreshes the buttons only when this is already true.
     */
    private boolean detailRequested = false;
    /**
     * Set once fetchFollowStatus has started a query, skipped it for isoncon "0", or found no
     * network. A detail reply refreshes the buttons only when this is already true.
     */
    private boolean followStatusRequested = false;
    /**
     * Filled from the follow-status reply and used only by updateActionButtons to choose between
     * the follow and unfollow labels.
     */
    private boolean following = false;
    /**
     * Becomes true on the first successful detail reply. From then on, incoming messages no longer
     * reset requesting, so onStart stops refetching.
     */
    private boolean detailLoaded = false;


    private ImageView avatarImage;
    private TextView avatarText;

    private ImageView relationImage;
    private TextView workInfoText;
    private TextView relationText;
    private TextView nameText;

    private TextView contactButton;
    private TextView followButton;
    private TextView saveToLocalButton;
    private TextView inviteButton;

    private LinearLayout backgroundList;

    private TextView zoneContent;
    private TextView friendsContent;

    private View bottomButtonLayout;
    private View backgroundSection;

    /**
     * Volatile because worker threads set it while onStart reads it on the main thread. While it
     * is true, onStart launches no new queries.
     */
    private volatile boolean requesting = false;
    private String rmid;
    /**
     * Read from the intent with a default of 1. The value 1 or 2 selects the relation text and
     * icon, whether the contact card shows real values, and which button rules apply.
     */
    private int level;
    /**
     * Set only in onCreate. mergeDetail updates connectionInfo.relationship but not this field, so
     * updateActionButtons keeps using the value the screen opened with.
     */
    private String relationship;
    /**
     * Dereferenced without null checks in onStart, updateActionButtons and the click handlers, so
     * the screen depends on the connection_info extra being present.
     */
    private ConnectionsInfo connectionInfo;
    /**
     * Copied from intermobile. It is the key for the background, follow-status, follow and
     * unfollow calls, and it is what chat, invite, zone, share and report pass on.
     */
    private String mobile;
    private TextView[] cardIcons;
    /**
     * Slot 0 holds the phone number and slot 1 the email, and both can become tappable. Slots 2
     * and 3 hold two further plain-text handles.
     */
    private TextView[] cardTexts;
    private LinearLayout zoneItem;

    private LinearLayout friendsItem;

    private TitleBar titleBar;
    private LayoutInflater inflater;

    /**
     * Each worker thread posts exactly one of these codes. MSG_BACKGROUND_FAIL and
     * MSG_FOLLOW_STATUS_FAIL have no case in the handler beyond the reset of requesting.
     */
    private final static int MSG_DETAIL_SUCCESS = 1;
    private final static int MSG_DETAIL_FAIL = 2;
    private final static int MSG_BACKGROUND_SUCCESS = 3;
    private final static int MSG_BACKGROUND_FAIL = 4;
    private final static int MSG_FOLLOW_STATUS_SUCCESS = 5;
    private final static int MSG_FOLLOW_STATUS_FAIL = 6;
    private final static int MSG_FOLLOW_SUCCESS = 7;
    private final static int MSG_FOLLOW_FAIL = 8;
    private final static int MSG_UNFOLLOW_SUCCESS = 9;
    private final static int MSG_UNFOLLOW_FAIL = 10;

    /**
     * Created on the thread that builds the activity, so its messages are handled on the main
     * thread, where touching views is allowed.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    private View emptyView;

    private TextView emptyText;

    private ImageView emptyIcon;

    private ProgressBar progressBar;

    private ConnectionsController controller;
    private String emptyListText;
    private String initText;
    private String networkErrorText;
    private String networkRefreshText;
    private String retryOnTouchText;
    private String hintText;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // When the connection_info extra is present, its rmid and relationship replace the
        // separate extras read just before.
        Intent data = getIntent();
        if (data != null) {
            rmid = data.getStringExtra("rmid");
            level = data.getIntExtra("level", 1);
            relationship = data.getStringExtra("relationship");

            connectionInfo = data.getParcelableExtra("connection_info");
            if (connectionInfo != null) {
                rmid = connectionInfo.rmid;
                relationship = connectionInfo.relationship;
                mobile = connectionInfo.intermobile;
                if (TextUtils.isEmpty(mobile)) {
                    // finish() does not return early, so the rest of onCreate still runs. Views
                    // are built and bound even for a contact that has no intermobile.
                    finish();
                }
            }
        }
        requesting = false;
        inflater = LayoutInflater.from(getApplicationContext());
        initText = getResources().getString(R.string.list_init_text);
        emptyListText = getResources().getString(R.string.list_empty_text);
        networkErrorText = getResources().getString(R.string.network_error_empty_list);
        networkRefreshText = getResources().getString(R.string.network_error_refresh);
        retryOnTouchText = getResources().getString(R.string.network_error_retry_on_touch);

        // The controller has to exist before onStart, because onStart may call fetchFollowStatus
        // and toggleFollow uses it as well.
        initController();

        initViews();
        // bindHeader reads the views that initViews looks up, so it must come after initViews.
        bindHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the ShareMenu singleton that shareCard created with this activity as its context.
        ShareMenu.clearInstance();
    }

    /**
     * Fills the header from the data the intent carried; no network reply is needed. Without an
     * image URL, a text avatar shows the last character of StringUtils.formatName(name). If
     * formatName returns empty, the placeholder image is shown instead. If name itself is empty,
     * the text view is shown with no text set. Only a real image URL makes the avatar tappable,
     * which opens AvatarViewerActivity.
     */
    private void bindHeader() {
        if (connectionInfo != null) {
            if (TextUtils.isEmpty(connectionInfo.image)) {
                avatarImage.setVisibility(View.GONE);
                avatarText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(connectionInfo.name)) {
                    String formattedName = StringUtils.formatName(connectionInfo.name);
                    if (!TextUtils.isEmpty(formattedName)) {
                        avatarText.setText(formattedName.substring(formattedName.length() - 1));
                    } else {
                        avatarImage.setVisibility(View.VISIBLE);
                        avatarText.setVisibility(View.GONE);
                        avatarImage.setImageResource(R.drawable.avatar_img_loading);
                    }
                }
            } else {
                avatarImage.setVisibility(View.VISIBLE);
                avatarText.setVisibility(View.GONE);
                ImageLoader.displayImage(this, connectionInfo.image, "", R.drawable.avatar_img_loading, avatarImage);
                avatarImage.setOnClickListener(this);
            }

            nameText.setText(connectionInfo.name);

            workInfoText.setText(connectionInfo.workinfo);

            // At level 1, the relationship codes "1" and "2" map to fixed strings, and any other
            // code leaves relationText untouched. At other levels, the relationship value is shown
            // as given.
            if (level == 1) {
                if ("1".equals(connectionInfo.relationship)) {
                    relationText.setText(R.string.connections_friend);
                } else if ("2".equals(connectionInfo.relationship)) {
                    relationText.setText(R.string.connections_you_in_his_contact);
                }
            } else {
                relationText.setText(connectionInfo.relationship);
            }

            if (level == 1) {
                relationImage.setImageResource(R.drawable.relation_dist1);
            } else if (level == 2) {
                relationImage.setImageResource(R.drawable.relation_dist2);
            }
        }
    }

    /**
     * Shows the contact and follow buttons according to the smessage and sfriend flags, which must
     * both be "1". At level 1, it counts how many of these two are shown and uses that count to
     * decide on the save and invite buttons. Example: smessage "1" and sfriend "0" give a count of
     * 1. The save button then appears if the relationship is "2", and otherwise invite appears if
     * isoncon is "0". A count of 2 adds neither. Buttons already visible are never hidden by these
     * later branches.
     */
    private void updateActionButtons() {
        int sActionNum = 0;
        if (level == 2) {
            if ("1".equals(connectionInfo.smessage)) {
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.btn_contact);
            } else {
                contactButton.setVisibility(View.GONE);
            }

            if ("1".equals(connectionInfo.sfriend)) {
                followButton.setVisibility(View.VISIBLE);
                if (following) {
                    followButton.setText(R.string.btn_unfollow);
                } else {
                    followButton.setText(R.string.btn_follow);
                }
            } else {
                followButton.setVisibility(View.GONE);
            }
        } else if (level == 1) {
            if ("1".equals(connectionInfo.smessage)) {
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.btn_contact);
                sActionNum += 1;
            } else {
                contactButton.setVisibility(View.GONE);
            }

            if ("1".equals(connectionInfo.sfriend)) {
                sActionNum += 1;
                followButton.setVisibility(View.VISIBLE);
                if (following) {
                    followButton.setText(R.string.btn_unfollow);
                } else {
                    followButton.setText(R.string.btn_follow);
                }
            } else {
                followButton.setVisibility(View.GONE);
            }

            if (sActionNum == 0) {
                if (!TextUtils.isEmpty(relationship) && "2".equals(relationship)) {
                    saveToLocalButton.setVisibility(View.VISIBLE);
                    saveToLocalButton.setText(R.string.btn_save_to_contact);
                } else {
                    saveToLocalButton.setVisibility(View.GONE);
                }

                // Both inner branches make the same change, so with a count of 0 invite is shown
                // whenever isoncon is "0", whatever the save button's state.
                if ("0".equals(connectionInfo.isoncon)) {
                    if (saveToLocalButton.getVisibility() == View.GONE) {
                        inviteButton.setVisibility(View.VISIBLE);
                        inviteButton.setText(R.string.btn_invite);
                    } else {
                        inviteButton.setVisibility(View.VISIBLE);
                        inviteButton.setText(R.string.btn_invite);
                    }
                }
            } else if (sActionNum == 1) {
                if (!TextUtils.isEmpty(relationship) && "2".equals(relationship)) {
                    saveToLocalButton.setVisibility(View.VISIBLE);
                    saveToLocalButton.setText(R.string.btn_save_to_contact);
                } else if ("0".equals(connectionInfo.isoncon)) {
                    inviteButton.setVisibility(View.VISIBLE);
                    inviteButton.setText(R.string.btn_invite);
                }
            }
        }
    }

    /**
     * Static, and holding the activity only through a WeakReference, so messages still queued
     * after the activity is gone do not keep it alive.
     */
    static class ActivityHandler extends Handler {
        WeakReference<ConnectionsDetailActivity> activityRef = null;

        ActivityHandler(ConnectionsDetailActivity activity) {
            activityRef = new WeakReference<ConnectionsDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns with no effect once the activity has been collected, so late worker replies
            // are dropped.
            final ConnectionsDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Until the detail has loaded, requesting is cleared for every message, including codes
            // that have no branch below (MSG_BACKGROUND_FAIL, MSG_FOLLOW_STATUS_FAIL). A failed or
            // missing response therefore lets the next onStart issue the requests again.
            if (!activity.detailLoaded) {
                activity.requesting = false;
            }
            switch (msg.what) {
                case MSG_DETAIL_SUCCESS:
                    ApiResult r = (ApiResult) msg.obj;
                    // Setting requesting and detailLoaded together stops both later messages and
                    // later onStart calls from launching the detail query again.
                    activity.requesting = true;
                    activity.detailLoaded = true;

                    activity.emptyView.setVisibility(View.GONE);

                    ConnectionsInfo data = (ConnectionsInfo) r.getData();
                    // Copies the fresh fields into connectionInfo before the card reads them. The
                    // header is not rebound, because mergeDetail leaves name, image and workinfo
                    // unchanged.
                    activity.mergeDetail(data);

                    activity.refreshContactCard();

                    // Either this branch or the follow-status branch rebuilds the buttons,
                    // whichever reply arrives second. If the detail arrives first,
                    // followStatusRequested is already true, because that thread sets it before it
                    // queries.
                    if (activity.followStatusRequested && "1".equals(activity.connectionInfo.isoncon)) {
                        activity.updateActionButtons();
                    }

                    break;

                case MSG_DETAIL_FAIL: {
                    activity.emptyView.setVisibility(View.VISIBLE);
                    // The empty view becomes a tap-to-retry target. fetchDetail does not hide it
                    // again; only a later success does.
                    activity.showEmptyState(activity.retryOnTouchText);

                    activity.emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            activity.fetchDetail();
                        }
                    });
                    break;
                }

                case MSG_BACKGROUND_SUCCESS: {
                    ApiResult emsg = (ApiResult) msg.obj;
                    ConnectionsBgInfo info = (ConnectionsBgInfo) emsg.getData();
                    activity.showBackground(info);
                    break;
                }

                case MSG_FOLLOW_STATUS_SUCCESS: {
                    ApiResult emsg = (ApiResult) msg.obj;
                    // The payload is a status string. "0" means not following, and any other
                    // value, including null, counts as following.
                    String result = (String) emsg.getData();
                    if ("0".equals(result)) {
                        activity.following = false;
                    } else {
                        activity.following = true;
                    }

                    if (activity.detailRequested && "1".equals(activity.connectionInfo.isoncon)) {
                        activity.updateActionButtons();
                    }
                    break;
                }

                case MSG_FOLLOW_SUCCESS: {
                    // Only the label changes. toggleFollow decides its next action from this label
                    // text, so the label alone tracks the current follow state from here on.
                    activity.followButton.setText(R.string.btn_unfollow);
                }
                break;

                case MSG_FOLLOW_FAIL: {
                    // The result code that toggleFollow attaches as msg.obj is not used here; a
                    // fixed toast is shown instead.
                    Toast.makeText(activity, R.string.add_follow_fail, Toast.LENGTH_SHORT).show();
                }
                break;

                case MSG_UNFOLLOW_SUCCESS: {
                    activity.followButton.setText(R.string.btn_follow);
                }
                break;

                case MSG_UNFOLLOW_FAIL: {
                    Toast.makeText(activity, R.string.cancel_follow_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * The completion callback does nothing. The controller is used synchronously from worker
     * threads for the follow-status, follow and unfollow calls.
     */
    public void initController() {
        controller = new ConnectionsController(this, new ApiCallbacks.ControllerCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    private void initViews() {
        titleBar = TitleBar.fromActivity(this);

        headerView = findViewById(R.id.contact_detail_header);

        avatarImage = (ImageView) this.findViewById(R.id.detail_header_image);
        avatarText = (TextView) this.findViewById(R.id.detail_header_tv);
        relationImage = (ImageView) this.findViewById(R.id.detail_header_relation);
        nameText = (TextView) this.findViewById(R.id.detail_header_top_txt);
        nameText.setTextColor(getResources().getColor(R.color.font_content));
        workInfoText = (TextView) this.findViewById(R.id.detail_header_middle_txt);
        workInfoText.setTextColor(getResources().getColor(R.color.font_gray));
        relationText = (TextView) this.findViewById(R.id.detail_header_bottom_txt);
        relationText.setTextColor(getResources().getColor(R.color.font_gray));

        // Index order matters: bindContactCard writes the phone number into slot 0 and the email
        // into slot 1, and the click handlers match on the ids of slots 1 and 2.
        cardIcons = new TextView[4];
        cardIcons[0] = (TextView) findViewById(R.id.contact_card_icon_1);
        cardIcons[1] = (TextView) findViewById(R.id.contact_card_icon_2);
        cardIcons[2] = (TextView) findViewById(R.id.contact_card_icon_3);
        cardIcons[3] = (TextView) findViewById(R.id.contact_card_icon_4);

        cardTexts = new TextView[4];
        cardTexts[0] = (TextView) findViewById(R.id.contact_card_txt_1);
        cardTexts[1] = (TextView) findViewById(R.id.contact_card_txt_2);
        cardTexts[2] = (TextView) findViewById(R.id.contact_card_txt_3);
        cardTexts[3] = (TextView) findViewById(R.id.contact_card_txt_4);

        emptyView = findViewById(R.id.pull_to_refresh_list_empty);
        emptyText = (TextView) findViewById(R.id.emptyText);
        emptyIcon = (ImageView) findViewById(R.id.emptyIcon);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // Passing initText makes showEmptyState show the spinner, which stays visible until a
        // detail reply arrives.
        showEmptyState(initText);

        zoneItem = (LinearLayout) this.findViewById(R.id.zone_item);
        zoneItem.setOnClickListener(this);
        ((TextView) zoneItem.findViewById(R.id.form_item_view_label)).setText(R.string.ta_zone);
        ((ImageView) zoneItem.findViewById(R.id.form_item_view_arrow)).setVisibility(View.VISIBLE);
        zoneContent = (TextView) zoneItem.findViewById(R.id.form_item_view_content);
        // A disabled, non-clickable content text does not consume taps, so touches on it reach the
        // row's own click listener.
        zoneContent.setEnabled(false);
        zoneContent.setClickable(false);

        friendsItem = (LinearLayout) this.findViewById(R.id.friends_item);
        friendsItem.setOnClickListener(this);
        ((TextView) friendsItem.findViewById(R.id.form_item_view_label)).setText(R.string.comm_friends);
        ((ImageView) friendsItem.findViewById(R.id.form_item_view_arrow)).setVisibility(View.VISIBLE);
        friendsContent = (TextView) friendsItem.findViewById(R.id.form_item_view_content);
        friendsContent.setEnabled(false);
        friendsContent.setClickable(false);

        backgroundSection = this.findViewById(R.id.bg_form_section);
        ((TextView) backgroundSection.findViewById(R.id.section_flag_txt)).setText(R.string.background);

        backgroundList = (LinearLayout) this.findViewById(R.id.bg_form_list_view);

        bottomButtonLayout = this.findViewById(R.id.contact_detail_bottom_btn_layout);
        contactButton = (TextView) this.findViewById(R.id.contact_btn);
        contactButton.setOnClickListener(this);
        followButton = (TextView) this.findViewById(R.id.follow_btn);
        followButton.setOnClickListener(this);
        saveToLocalButton = (TextView) this.findViewById(R.id.save_to_local_btn);
        saveToLocalButton.setOnClickListener(this);
        inviteButton = (TextView) this.findViewById(R.id.invite_btn);
        inviteButton.setOnClickListener(this);

        headerView.setVisibility(View.VISIBLE);
    }

    /**
     * With a network connection, a new thread runs queryDetail with the level as a string and
     * posts MSG_DETAIL_SUCCESS when the status is "0", and MSG_DETAIL_FAIL otherwise. Without a
     * network, it only marks detailRequested and posts nothing. The init spinner then stays,
     * requesting stays false, and the next onStart tries again.
     */
    private void fetchDetail() {
        if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requesting = true;
                    detailRequested = true;
                    ApiService service = new ApiService(ConnectionsDetailActivity.this);
                    ApiResult result = service.queryDetail(rmid, String.valueOf(level));
                    if ("0".equals(result.getStatus())) {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = MSG_DETAIL_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = MSG_DETAIL_FAIL;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        } else {
            detailRequested = true;
        }
    }

    /**
     * Skipped for contacts whose isoncon is "0", and also when offline, in which case nothing is
     * posted. A non-"0" status posts MSG_BACKGROUND_FAIL, which leaves the background section as
     * laid out.
     */
    private void fetchBackground(final String mobile) {
        if ("0".equals(connectionInfo.isoncon)) {
            return;
        }
        if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requesting = true;
                    ApiService service = new ApiService(ConnectionsDetailActivity.this);
                    ApiResult result = service.queryBackground(mobile);
                    if ("0".equals(result.getStatus())) {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = MSG_BACKGROUND_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = MSG_BACKGROUND_FAIL;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * For isoncon "0", this only marks the status as requested, so a detail reply can still
     * refresh the buttons. Offline, it posts MSG_FOLLOW_STATUS_FAIL with a null payload, which
     * only serves to clear requesting while the detail has not yet loaded.
     */
    private void fetchFollowStatus(final String mobile) {
        if ("0".equals(connectionInfo.isoncon)) {
            followStatusRequested = true;
            return;
        }
        if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requesting = true;
                    followStatusRequested = true;
                    // Queries whether the signed-in user, taken from UserSession, follows this
                    // contact's mobile number. The call blocks, which is why it runs on the worker
                    // thread.
                    ApiResult result = controller.queryFollowStatus(UserSession.getInstance().getUsername(), mobile);
                    if ("0".equals(result.getStatus())) {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = MSG_FOLLOW_STATUS_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = MSG_FOLLOW_STATUS_FAIL;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        } else {
            followStatusRequested = true;

            Message msg = Message.obtain();
            msg.obj = null;
            msg.what = MSG_FOLLOW_STATUS_FAIL;
            handler.sendMessage(msg);
        }
    }

    /**
     * Level 1 shows real values. The phone and email turn into tappable, long-pressable links only
     * when they pass the StringUtils format checks, so a malformed value stays plain text. Level 2
     * replaces all four slots with the friends-only notice. Listeners added here are never
     * removed.
     */
    private void bindContactCard() {
        if (level == 1) {
            cardTexts[0].setText(connectionInfo.bmobile);
            if (StringUtils.isMobile(connectionInfo.bmobile)) {
                cardTexts[0].setTextColor(getResources().getColor(R.color.font_button_normal));
                cardTexts[0].setOnClickListener(this);
                cardTexts[0].setOnLongClickListener(this);
            }

            cardTexts[1].setText(connectionInfo.email);
            if (StringUtils.isEmail(connectionInfo.email)) {
                cardTexts[1].setTextColor(getResources().getColor(R.color.font_button_normal));
                cardTexts[1].setOnClickListener(this);
                cardTexts[1].setOnLongClickListener(this);
            }

            cardTexts[2].setText(connectionInfo.wechat);

            cardTexts[3].setText(connectionInfo.qq);
        } else if (level == 2) {
            cardTexts[0].setText(R.string.only_friends_to_see);
            cardTexts[1].setText(R.string.only_friends_to_see);
            cardTexts[2].setText(R.string.only_friends_to_see);
            cardTexts[3].setText(R.string.only_friends_to_see);
        }
    }

    private void refreshContactCard() {
        bindContactCard();
        // hide the zone entry when the contact does not share it
        if ((!"1".equals(connectionInfo.isoncon) || !"1".equals(connectionInfo.sdp)) && "0".equals(connectionInfo.sdp)) {
            // With sdp "0", the first clause is already true, so the row hides exactly when sdp is
            // "0". Example: isoncon "1" with sdp "0" hides it, while sdp "1" or null keeps it.
            zoneItem.setVisibility(View.GONE);
        }
        // The friends count or text comes from the merged detail, not from the intent.
        friendsContent.setText(connectionInfo.friends);
    }

    private void showEmailDialog() {
        // On confirm, a mailto SENDTO intent is sent. If no app can handle it, the
        // ActivityNotFoundException is caught and a toast is shown.
        DialogUtil.showDialog(ConnectionsDetailActivity.this, R.string.send_email, R.string.fc_confirm, R.string.fc_cancel, true, new DialogCallback() {
            @Override
            public void onConfirm() {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:".concat(connectionInfo.email)));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), R.string.open_email_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Overwrites only the contact-card, privacy and relationship fields. Name, image, workinfo,
     * isoncon and intermobile keep the values the intent supplied.
     */
    private void mergeDetail(ConnectionsInfo data) {
        connectionInfo.bmobile = data.bmobile;
        connectionInfo.dp = data.dp;
        connectionInfo.friends = data.friends;
        connectionInfo.relationship = data.relationship;
        connectionInfo.email = data.email;
        connectionInfo.wechat = data.wechat;
        connectionInfo.qq = data.qq;
        connectionInfo.sdp = data.sdp;
        connectionInfo.sfriend = data.sfriend;
        connectionInfo.smessage = data.smessage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of request code 1234 from the save-to-contacts action gets no handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null info, or both lists null or empty, hides the whole background section. Otherwise one
     * row per job and then one row per education entry is appended. Existing rows are not cleared
     * first, so each call adds to the list.
     */
    private void showBackground(ConnectionsBgInfo info) {
        if (info == null) {
            backgroundSection.setVisibility(View.GONE);
            return;
        }
        if ((info.jobBgInfoList == null || info.jobBgInfoList.isEmpty()) && (info.eduBgInfoList == null || info.eduBgInfoList.isEmpty())) {
            backgroundSection.setVisibility(View.GONE);
            return;
        }

        if (info.jobBgInfoList != null && !info.jobBgInfoList.isEmpty()) {
            for (final JobInfo jobInfo : info.jobBgInfoList) {
                LinearLayout item = (LinearLayout) inflater.inflate(R.layout.experience_item_view, null);

                TextView company = (TextView) item.findViewById(R.id.form_item_view_label);
                company.setText(jobInfo.company);

                TextView time = (TextView) item.findViewById(R.id.form_item_view_content);
                time.setText(jobInfo.time);

                TextView position = (TextView) item.findViewById(R.id.form_item_view_label_detail_position);
                // The job title is substituted into the text_form_experience format string.
                position.setText(String.format(getString(R.string.text_form_experience), jobInfo.jobtitle));

                item.findViewById(R.id.form_item_view_bottom_line).setVisibility(View.VISIBLE);

                // Tapping a row opens JobDetailActivity with that JobInfo as the experience extra.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent(ConnectionsDetailActivity.this, JobDetailActivity.class);
                        data.putExtra("experience", jobInfo);
                        startActivity(data);
                    }
                });

                backgroundList.addView(item);
            }
        }

        if (info.eduBgInfoList != null && !info.eduBgInfoList.isEmpty()) {
            String[] eductionLevels = getResources().getStringArray(R.array.school_record);
            for (final EducationInfo info1 : info.eduBgInfoList) {
                LinearLayout item = (LinearLayout) inflater.inflate(R.layout.experience_item_view, null);

                TextView eduName = (TextView) item.findViewById(R.id.form_item_view_label);
                eduName.setText(info1.school);

                TextView time = (TextView) item.findViewById(R.id.form_item_view_content);
                time.setText(info1.edutime);

                TextView position = (TextView) item.findViewById(R.id.form_item_view_label_detail_position);
                String eduLevelStr = "";
                if (!TextUtils.isEmpty(info1.degree)) {
                    // degree is parsed as an index into school_record. Example: "2" picks the
                    // third entry. A non-numeric or out-of-range degree throws here on the main
                    // thread.
                    eduLevelStr = eductionLevels[Integer.parseInt(info1.degree)];
                }
                // Major and degree text fill the text_form_education format string in that order.
                // An empty degree gives an empty string for the degree part.
                position.setText(String.format(getString(R.string.text_form_education), info1.major, eduLevelStr));

                item.findViewById(R.id.form_item_view_bottom_line).setVisibility(View.VISIBLE);

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent(ConnectionsDetailActivity.this, EducationDetailActivity.class);
                        data.putExtra("education", info1);
                        startActivity(data);
                    }
                });

                backgroundList.addView(item);
            }
        }
    }

    /**
     * Returns null and shows nothing for a null list. The height is the item height times the
     * count, plus (count + 21) dp converted to pixels, rounded up. Example: 2 items of 40 px each
     * at density 2 give ceil(80 + 23 × 2) = 126 px. A transparent background together with
     * outside-touchable and focusable lets a tap outside dismiss the popup. The adapter receives
     * the popup instance.
     */
    private PopupWindow showPopupMenu(Context context, View anchor, List<ActionItem> data) {
        PopupWindow popup = null;
        if (data != null) {
            View view = View.inflate(context, R.layout.connections_pop_menu, null);
            ListView lstView = (ListView) view.findViewById(R.id.pop_menu_list_view);
            popup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            popup.setHeight((int) Math.ceil(data.size() * context.getResources().getDimension(R.dimen.height_pop_menu_item) + (data.size() + 21) * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));

            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new ColorDrawable(0));
            popup.setFocusable(true);

            popup.showAsDropDown(anchor);

            lstView.setAdapter(new PopMenuAdapter(context, data, popup));
        }

        return popup;
    }

    /**
     * Uses the ShareMenu singleton created with this activity and anchored on the title bar's
     * layout. The last menu item is excluded. onDestroy clears the singleton.
     */
    private void shareCard(String name, String workinfo, String mobile, String url, String image) {
        ShareMenu.getInstance(this).setIncludeLastItem(false);
        ShareMenu.getInstance(this).showWeb(titleBar.wholeLayout,"", name, workinfo, mobile, "", url,  image, false,13);
        ShareMenu.getInstance(this).showPopup();
    }

    private void callContact() {
        // The dialog text is the call_to string filled with the phone number. Confirming opens the
        // dialer with the number filled in; ACTION_DIAL does not place the call itself.
        DialogUtil.showMessageDialog(this, getString(R.string.call_to, connectionInfo.bmobile), R.string.fc_confirm, R.string.fc_cancel, true, new DialogCallback() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:".concat(connectionInfo.bmobile)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void copyToClipboard(String text) {
        // Uses the android.text ClipboardManager, whose setText stores plain text, then confirms
        // the copy with a toast.
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(text);

        Toast.makeText(getApplicationContext(), R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches on view id. Chat, invite and zone pass the mobile number. The friends row passes
     * rmid and level along with a from value of 3. Taps on card slots 1 and 2 only arrive when
     * bindContactCard found a valid phone number or email.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.contact_btn) {
            Intent intent = new Intent(ConnectionsDetailActivity.this, IMMessageListActivity.class);
            intent.putExtra("data", mobile);
            intent.putExtra("key_contactinfo_name",connectionInfo.name);
            startActivity(intent);
        } else if (id == R.id.follow_btn) {
            toggleFollow();
        } else if (id == R.id.save_to_local_btn) {
            try {
                Intent it = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                it.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
                it.putExtra(ContactsContract.Intents.Insert.NAME, connectionInfo.name);
                // Asks the system contacts app to insert a new contact, prefilled with this mobile
                // number and name.
                startActivityForResult(it, 1234);
            } catch (Exception e) {
                // no app can insert the contact
            }
        } else if (id == R.id.invite_btn) {
            Intent it = new Intent(this, SMSInviteActivity.class);
            it.putExtra("mobile", mobile);
            startActivity(it);
        } else if (id == R.id.contact_card_txt_1) {
            callContact();
        } else if (id == R.id.contact_card_txt_2) {
            showEmailDialog();
        } else if (id == R.id.zone_item) {
            Intent data = new Intent(this, UI_MyDomainActivity.class);
            data.putExtra("domain_mobile", mobile);
            startActivity(data);
        } else if (id == R.id.friends_item) {
            Intent intent = new Intent(this, ConnectionsListActivity.class);
            intent.putExtra("rmid", rmid);
            intent.putExtra("level", level);
            intent.putExtra("from", 3);
            startActivity(intent);
        } else if (id == R.id.detail_header_image) {
            ///////////////////查看大图///////////////////
            Intent intent = new Intent(this, AvatarViewerActivity.class);
            intent.putExtra("avatar", connectionInfo.image);
            startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == R.id.contact_card_txt_1) {
            copyToClipboard(connectionInfo.bmobile);
        } else if (id == R.id.contact_card_txt_2) {
            copyToClipboard(connectionInfo.email);
        }
        return true;
    }

    /**
     * An empty message falls back to emptyListText. The spinner shows only when the message equals
     * initText. Example: retryOnTouchText hides the spinner, while the text and icon stay visible.
     * Nothing happens if the layout lacks emptyText.
     */
    public void showEmptyState(String errorMsg) {
        if (emptyText != null) {
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = emptyListText;
            }
            emptyText.setText(errorMsg);
            if (errorMsg.equals(initText)) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            emptyText.setVisibility(View.VISIBLE);

            if (emptyIcon != null) {
                emptyIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The label is read on the main thread before the worker starts, and the worker compares it
     * with the follow and unfollow strings to choose the call. Any other label makes no call. A
     * result of "0" sends the ONCON_MYATTENTION_CHANGEED local broadcast and then posts the
     * success code.
     */
    private void toggleFollow() {
        final String btnText = followButton.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getString(R.string.btn_follow).equals(btnText)) {
                        JSONObject resObj = controller.follow(UserSession.getInstance().getUsername(), mobile);

                        if (resObj != null) {
                            JSONObject repObj = JsonUtils.getJSONObject(resObj, "response");
                            String result = repObj.getString("result");
                            if ("0".equals(result)) {
                                Intent intent = new Intent("ONCON_MYATTENTION_CHANGEED");
                                AppUtil.sendLocalBroadcast(MyApplication.getInstance(), intent);

                                handler.sendEmptyMessage(MSG_FOLLOW_SUCCESS);
                            } else if("14001".equals(result)){
                                handler.sendEmptyMessage(MSG_FOLLOW_SUCCESS);
                            } else {
                                Message msg = new Message();
                                msg.what = MSG_FOLLOW_FAIL;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendEmptyMessage(MSG_FOLLOW_FAIL);
                        }
                    } else if (getString(R.string.btn_unfollow).equals(btnText)) {
                        JSONObject resObj = controller.unfollow(UserSession.getInstance().getUsername(), mobile);
                        if (resObj != null) {
                            // A response without a "response" object or a "result" key makes the
                            // code throw, and the catch below turns that into the failure code.
                            JSONObject repObj = JsonUtils.getJSONObject(resObj, "response");
                            String result = repObj.getString("result");
                            if ("0".equals(result)) {
                                Intent intent = new Intent("ONCON_MYATTENTION_CHANGEED");
                                AppUtil.sendLocalBroadcast(MyApplication.getInstance(), intent);
                                handler.sendEmptyMessage(MSG_UNFOLLOW_SUCCESS);
                            } else {
                                Message msg = new Message();
                                msg.what = MSG_UNFOLLOW_FAIL;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendEmptyMessage(MSG_UNFOLLOW_FAIL);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception maps to the failure code that matches the label read at the
                    // start.
                    handler.sendEmptyMessage(getString(R.string.btn_unfollow).equals(btnText) ? MSG_UNFOLLOW_FAIL : MSG_FOLLOW_FAIL);
                }
            }
        }).start();
    }

    /**
     * Rebinds the title bar on every start. The right-hand menu is built when tapped: sharing the
     * card is listed only when isoncon is "1", and report is always listed.
     */
    @Override
    public void onStart() {
        super.onStart();
        titleBar.setLeftButton(null, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        titleBar.setTitle(getString(R.string.connections_detail));

        titleBar.setRightButton(null, R.drawable.ic_scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ActionItem> items = new LinkedList<>();
                if ("1".equals(connectionInfo.isoncon)) {
                    items.add(new ActionItem(getString(R.string.share_connections_card), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The share URL is the configured connectionCardUrl prefix with the
                            // mobile number appended.
                            shareCard(connectionInfo.name, connectionInfo.workinfo, connectionInfo.intermobile, AppSettings.connectionCardUrl + mobile, connectionInfo.image);
                        }
                    }));
                }

                items.add(new ActionItem(getString(R.string.report), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent(ConnectionsDetailActivity.this, ComplainActivity.class);
                        data.putExtra("mobile", mobile);
                        startActivity(data);
                    }
                }));

                showPopupMenu(ConnectionsDetailActivity.this, v, items);
            }
        });

        // Runs only while no request is in flight and the detail has not yet loaded. After a
        // successful detail reply, requesting stays true, so returning to the screen does not
        // refetch.
        if (!requesting) {
            fetchDetail();
            if ("1".equals(connectionInfo.isoncon)) {
                fetchBackground(mobile);
                fetchFollowStatus(mobile);
            } else {
                // For isoncon other than "1", the zone and background rows are hidden and invite
                // is shown, without waiting for the detail reply.
                zoneItem.setVisibility(View.GONE);
                backgroundSection.setVisibility(View.GONE);

                inviteButton.setVisibility(View.VISIBLE);
                inviteButton.setText(R.string.btn_invite);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
