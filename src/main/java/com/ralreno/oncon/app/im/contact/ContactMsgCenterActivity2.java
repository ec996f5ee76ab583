/*
 * Runs a contact picker that collects people, groups and departments and then acts on them in a
 * launch mode taken from the intent or from ShareDataParser. Each pick is kept twice: a
 * CurrentData row in selectedData and the original object in the DataCenter singleton under its
 * mobile, group id or department key, with three counters feeding the bar text. showSendDialog
 * either opens ForwardConfirmDialog, whose okDeal sends messages to each ChatTarget and stores
 * them in ImData, or hands the selection to another screen, a broadcast, the script bridge or SMS.
 * Background threads report to the handler by message code.
 */
package com.ralreno.oncon.app.im.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.ShareHelper;
import com.ralreno.core.util.SmsSender;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.js.SelectContacts;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.CommonDataFragment;
import com.ralreno.oncon.activity.DealOnBackBaseFragment;
import com.ralreno.oncon.activity.DepartFragment;
import com.ralreno.oncon.activity.MgroupDataFragment;
import com.ralreno.oncon.activity.appcenter.BuyAppGrantEmpActivity;
import com.ralreno.oncon.api.SIXmppChatManager;
import com.ralreno.oncon.api.SIXmppGroupChatManager;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.data.CustomerData;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.ImRosterManager;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMNewMessageActivity;
import com.ralreno.oncon.app.im.util.MessageTimeComparator;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.search.MainSearchActivity;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.ExtraShareData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.MylVideoShareData;
import com.ralreno.oncon.widget.ActionPopup;
import com.ralreno.oncon.widget.ChatTarget;
import com.ralreno.oncon.widget.ForwardConfirmDialog;
import com.ralreno.oncon.widget.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.ApiService;
import unnamed.AppStateTracker;
import unnamed.ChatOpener;
import unnamed.ContactLoader;
import unnamed.ForwardRequest;
import unnamed.NetworkUtil;
import unnamed.RequestDialogHelper;
import unnamed.ShareDataParser;
import unnamed.UserSession;

/**
 * progressDialog, toastToMessage and the onClick that initViews registers come from BaseActivity;
 * this class overrides onClick and calls super first so the base handling still runs.
 */
public class ContactMsgCenterActivity2 extends BaseActivity {
    /**
     * Holds a fully qualified class name. In the three conference select modes showSendDialog
     * loads it with Class.forName and opens it, falling back to MainSearchActivity when the name
     * is missing or cannot be loaded.
     */
    public static final String EXTRA_FROM_CLASS = "fromClass";
    private ExtraShareData shareData;

    /**
     * Read only in LAUNCH_APP_SHARE through readIntentFlags. supportsConfirmBar treats app share
     * as a confirm-bar mode only while this extra equals the default "1".
     */
    public static final String EXTRA_HIDE_GROUPS = "hideGroups";
    public static final String DEFAULT_HIDE_GROUPS = "1";

    /**
     * Read only in LAUNCH_APP_SHARE through readIntentFlags; isCustomersAllowed compares the
     * stored value against the default "1".
     */
    public static final String EXTRA_HIDE_CUSTOMERS = "hideCustomers";
    public static final String DEFAULT_HIDE_CUSTOMERS = "1";

    /**
     * readIntentFlags copies this extra into the public getDept field, or "0" when the extra is
     * absent.
     */
    public static final String EXTRA_GET_DEPT = "getDept";
    public static final String DEFAULT_GET_DEPT = "0";

    /**
     * Integer extra that selects the launch mode in readIntentData. The same key is written on the
     * intents this screen starts, so the next screen learns which flow it belongs to.
     */
    public static final String EXTRA_LAUNCH = "launch";
    public static final String EXTRA_NEXT_ACTIVITY = "nextactivity";
    public static final String EXTRA_GROUP_ID = "groupid";
    public static final String EXTRA_COMPANY_ID = "company_id";
    public static final String EXTRA_ROOM_TYPE = "roomtype";

    /**
     * The forward modes in showSendDialog accept between one and nine selected rows (size greater
     * than 0 and less than 10), matching this value.
     */
    public static final int MAX_RECEIVERS = 9;
    /**
     * Passed to showDialog when the handler receives code 3026; onCreateDialog builds the SMS
     * invitation alert for this id and ignores every other id.
     */
    private static final int DIALOG_NOT_REGISTERED = 1;

    /**
     * Launch mode codes. They are not contiguous; readIntentData takes one from EXTRA_LAUNCH, and
     * onCreate replaces it with ShareDataParser's result whenever that result is neither 0 nor -1.
     */
    public static final int LAUNCH_SEND_TO_IM = 11;
    public static final int LAUNCH_GROUP_ONE = 2;
    public static final int LAUNCH_INSTANT_MEETING = 5;
    public static final int LAUNCH_NEW_MESSAGE = 6;
    public static final int LAUNCH_RECOMMEND = 7;
    public static final int LAUNCH_RELAY = 10;
    public static final int LAUNCH_NONE = 0;
    public static final int LAUNCH_SMS = 9;
    public static final int LAUNCH_SEARCH_PICK = 12;
    public static final int LAUNCH_LINK_CARD = 13;
    public static final int LAUNCH_LINK = 18;
    public static final int LAUNCH_APP_SHARE = 17;
    public static final int LAUNCH_SELECT_ONE = 1;
    public static final int LAUNCH_CONF_GROUP = 24;
    public static final int LAUNCH_FORWARD_TEXT = 25;
    public static final int LAUNCH_FILE = 23;
    public static final int LAUNCH_GRANT = 21;
    public static final int LAUNCH_OFFICIAL_ACCOUNT = 16;
    public static final int LAUNCH_MY_VIDEO = 26;
    public static final int LAUNCH_LIVE_RESERVE = 27;
    public static final int LAUNCH_CIRCLE_SELECT = 28;
    public static final int LAUNCH_CREATE_CHAT = 29;
    public static final int LAUNCH_CONF = 30;
    public static final int LAUNCH_CONF_SELECT_A = 31;
    public static final int LAUNCH_CONF_SELECT_B = 32;
    public static final int LAUNCH_CONF_SELECT_C = 33;
    public static final int LAUNCH_FORWARD_IMAGE = 34;

    /**
     * Extra keys read by the conference and live-reserve branches of showSendDialog and by
     * onBackPressed, which uses EXTRA_FROM_CONF to decide whether to reopen the conference screen.
     */
    public static final String EXTRA_FROM_CONF = "from_conf";
    public static final String EXTRA_CONF = "conf";
    public static final String EXTRA_LIVE_TEXT = "live_text";
    public static final String EXTRA_CONF_TYPE = "conf_type";
    public static final String EXTRA_CONF_FLAG = "conf_flag";
    public static final String EXTRA_LIVE_FLAG = "live_flag";

    /**
     * Passed to ShareDataParser.parse in onCreate.
     */
    public static final boolean DEBUG_FLAG = false;

    public int launchMode = LAUNCH_NONE;
    /**
     * Stays true until showBottomBar or the title toggle switches it off; updateSelectedCountText
     * formats the bar text differently for each state.
     */
    public boolean singleChoiceMode = true;
    /**
     * These counters are kept by whoever calls addSelection, since addSelection itself never
     * changes them; onActivityResult recounts all three from the list that SelectConfirmActivity
     * returns.
     */
    public int selectedPeopleCount = 0;
    public int selectedGroupCount = 0;
    public int selectedDeptCount = 0;
    /**
     * Holds only CurrentData rows, because addSelection converts every other picked type to a
     * CurrentData before adding it. onActivityResult replaces this reference with the list
     * returned from the confirm screen.
     */
    public List selectedData = new ArrayList();
    /**
     * Filled by showFragment before the forward dialog opens; okDeal and handler code 9904 send to
     * every entry, and openLastChatAndFinish opens the chat of the last one.
     */
    private List<ChatTarget> chatTargets = new ArrayList<>();
    /**
     * Index into SIXmppMessage.ContentType.values() for the relay branch of okDeal; readIntentData
     * defaults it to 0 when the "contentType" extra is missing.
     */
    private int contentType = 0;
    private String content = "";
    private String groupId = null;
    /**
     * Set by showFragment to the preview text shown in the dialog; handler code 9904 reuses it,
     * base64-encoded, as the title of the forwarded record message.
     */
    private String argText = "";

    public TitleView titleView;
    public ForwardConfirmDialog bottomDialog;
    RelativeLayout bottomLayout;
    TextView selectTextView;
    Button sendButton;
    private ActionPopup popupWindow;
    /**
     * Fragments register here; onClick sends SingleChoice or MultiChoice to every listener on the
     * title toggle, and All or CancelAll for the select-all buttons.
     */
    public List<ChoiceListener> choiceListeners = new ArrayList<>();
    public List<SelectionListener> selectionListeners = new ArrayList<>();
    /**
     * Filled lazily from ImData the first time showFragment or inviteContactsToGroup needs display
     * names.
     */
    private ContactController nameResolver;
    /**
     * Both managers are fetched once when the activity object is built and reused by okDeal; some
     * okDeal branches fetch them again from ImCoreManager instead.
     */
    SIXmppGroupChatManager groupChatManager = ImCoreManager.getInstance()
            .getGroupChatManager();
    SIXmppChatManager chatManager = ImCoreManager.getInstance().getChatManager();
    String smsContent;
    /**
     * Messages chosen for LAUNCH_FORWARD_TEXT, read from the "SelectDataMap" bundle entry; the
     * upload thread and handler code 9904 both use its values.
     */
    public Map<String, SIXmppMessage> selectDataMap;
    /**
     * Maps a contact's mobile to its email for the app-share JSON; it stays null when
     * loadContactEmails finds no contacts, and the JSON then gets "" as the email.
     */
    Map<String, String> contactEmails;
    String onConId;

    private String hideGroups = DEFAULT_HIDE_GROUPS;
    private String hideCustomers = DEFAULT_HIDE_CUSTOMERS;
    public String getDept = DEFAULT_GET_DEPT;

    private String fromWhere;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * worker threads post here to touch the UI. Code 3026 shows the not-registered dialog, 9904
     * finishes a text forward, 3025 handles the recommend result and 9999 closes the progress
     * dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3026:
                    showDialog(DIALOG_NOT_REGISTERED);
                    break;
                case 9904:
                    // Closes the progress dialog that okDeal opened before the upload thread
                    // started.
                    progressDialog.dismiss();
                    Bundle fakeMessageData2 = msg.getData();
                    final String bizId = fakeMessageData2.getString("bizid");
                    final String msgStr = fakeMessageData2.getString("msgstr");
                    // Copies the selected messages out of the map and sorts them by time so the
                    // preview below takes the first two in time order.
                    List<SIXmppMessage> messages = new ArrayList<>(selectDataMap.values());
                    MessageUtils.sortSafely(messages, new MessageTimeComparator());
                    JSONArray jsonArray = new JSONArray();
                    try {
                        // Only the first two sorted messages become preview entries, each holding
                        // the sender's display name and a summary body; with five messages the
                        // array has two entries, with one message it has one.
                        for (int i = 0; i < 2; i++) {
                            if (i < messages.size()) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("senderName", ContactController.getInstance(ContactMsgCenterActivity2.this).getDisplayName(messages.get(i).from));
                                jsonObject.put("body", MessageUtils.getMessageSummary(messages.get(i)));
                                jsonArray.put(jsonObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // For each target an optional typed text goes out first, then the record
                    // message; group targets use the two-argument sendTextMessage and one-to-one
                    // targets the single-argument one.
                    for (int i = 0; i < chatTargets.size(); i++) {

                        if (!TextUtils.isEmpty(msgStr)) {
                            SIXmppMessage message = null;
                            if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                                message = ImCoreManager.getInstance().getGroupChatManager()
                                        .createChat(chatTargets.get(i).id)
                                        .sendTextMessage(msgStr, null);
                            } else {
                                message = ImCoreManager.getInstance().getChatManager()
                                        .createChat(chatTargets.get(i).id)
                                        .sendTextMessage(msgStr);
                            }
                            // addMessage stores the sent message under the target id so it appears
                            // in that conversation locally.
                            ImData.getInstance().addMessage(chatTargets.get(i).id, message);
                        }

                        SIXmppMessage message = null;
                        if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                            // The record message carries the base64 of argText as its title, the
                            // base64 of the preview JSON and the bizId that the server returned
                            // for the uploaded messages.
                            message = ImCoreManager.getInstance()
                                    .getGroupChatManager()
                                    .createChat(chatTargets.get(i).id)
                                    .sendMessageRecordMsg(MessageUtils.base64Encode(argText),
                                            MessageUtils.base64Encode(jsonArray.toString()), bizId);
                        } else {
                            message = ImCoreManager.getInstance().getChatManager()
                                    .createChat(chatTargets.get(i).id)
                                    .sendMessageRecordMsg(MessageUtils.base64Encode(argText),
                                            MessageUtils.base64Encode(jsonArray.toString()), bizId);
                        }
                        ImData.getInstance().addMessage(chatTargets.get(i).id, message);
                    }
                    // This mode ends with RESULT_OK and finish, without opening a chat as the
                    // other forward branches do.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 3025:
                    // Posted by the RequestDialogHelper listener in the recommend branch. On
                    // success the selection is cleared and the screen closes; on failure the
                    // screen and selection stay so the user can retry.
                    ApiResult rr = (ApiResult) msg.obj;
                    if (rr.isSuccess()) {
                        toastToMessage(R.string.recommend_success);
                        DataCenter.getInstance().clear();
                        finish();
                    } else {
                        toastToMessage(R.string.recommend_fail);
                    }
                    break;
                // Background threads post this code; dismissing only while showing keeps it
                // harmless when the dialog was never opened or is already closed.
                case 9999:
                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Linear scan of selectedData comparing each row's mobile with equals; every row is a
     * CurrentData because addSelection converts each picked type.
     */
    public boolean containsMobile(String mobile) {
        for (CurrentData d : (List<CurrentData>) selectedData) {
            if (d.mobile.equals(mobile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the position of the first row whose mobile matches; when none matches it returns the
     * list size. For rows A, B, C, B's mobile gives 1 and an absent mobile gives 3.
     */
    public int indexOfMobile(String mobile) {
        int idx = 0;
        for (CurrentData d : (List<CurrentData>) selectedData) {
            if (d.mobile.equals(mobile)) {
                return idx;
            }
            idx++;
        }
        return idx;
    }

    /**
     * Removes both the row and the DataCenter entry for the key. Call it only for a mobile present
     * in selectedData, because for an absent one the index equals the list size and List.remove
     * throws IndexOutOfBoundsException.
     */
    public void removeByMobile(String mobile) {
        selectedData.remove(indexOfMobile(mobile));
        DataCenter.getInstance().remove(mobile);
    }

    /**
     * Removes the row one position before the matching row, so a match at index 2 removes index 1,
     * while the DataCenter entry is removed by the given mobile itself. A match at index 0 gives
     * index -1, which List.remove rejects.
     */
    public void removeByMobileOffset(String mobile) {
        selectedData.remove(indexOfMobile(mobile) - 1);
        DataCenter.getInstance().remove(mobile);
    }

    /**
     * Called after selectedData is replaced in onActivityResult so registered fragments can redraw
     * their checkmarks from the new selection.
     */
    public void notifySelectionListeners() {
        for (SelectionListener listener : selectionListeners) {
            listener.onSelectionChanged();
        }

    }

    /**
     * The four modes cover both directions: onClick sends SingleChoice or MultiChoice when the
     * title toggle flips, and All or CancelAll for the select-all and cancel-all labels.
     */
    public interface ChoiceListener {
        enum ChoiceMode {
            SingleChoice, MultiChoice, All, CancelAll
        }

        void setChoiceMode(ChoiceMode choiceMode);
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Substring test rather than equality: it returns true when the username occurs anywhere in
     * the number, so a number "a12345" and a username "12345" match because indexOf finds it at
     * position 1.
     */
    public boolean isOwnNumber(String number) {
        String ownName = UserSession.getInstance().getUsername();
        return TextUtils.indexOf(number, ownName) > -1;
    }

    /**
     * In single choice the text changes only when no people and at least one group are picked;
     * otherwise it keeps its previous value. In multi choice each nonzero count is appended, e.g.
     * 2 people, 1 group and 0 departments give choice+"2"+people+","+"1"+group; the department
     * comma depends on the people plus group total.
     */
    public void updateSelectedCountText() {

        if (singleChoiceMode) {
            if (selectedPeopleCount == 0 && selectedGroupCount > 0) {
                selectTextView.setText(getString(R.string.choice)
                        + selectedGroupCount + getString(R.string.group));
            }
        } else {
            String text = getString(R.string.choice);
            int count = 0;
            if (selectedPeopleCount > 0) {
                text += selectedPeopleCount + getString(R.string.people);
                count += selectedPeopleCount;
            }
            if (selectedGroupCount > 0) {
                text += (count > 0 ? "," : "") + selectedGroupCount + getString(R.string.group);
                count += selectedGroupCount;
            }
            if (selectedDeptCount > 0) {
                text += (count > 0 ? "," : "") + selectedDeptCount + getString(R.string.bumen);
            }
            selectTextView.setText(text);
        }
    }

    /**
     * True in every mode except LAUNCH_APP_SHARE; in app share it is true only when hideCustomers
     * equals "1".
     */
    public boolean isCustomersAllowed() {
        return launchMode != LAUNCH_APP_SHARE || hideCustomers.equals(DEFAULT_HIDE_CUSTOMERS);
    }

    /**
     * Because && binds tighter than ||, the hideGroups check applies only to the LAUNCH_APP_SHARE
     * term; every other listed mode returns true unconditionally.
     */
    public boolean supportsConfirmBar() {
        return launchMode == LAUNCH_LINK_CARD
                || launchMode == LAUNCH_FILE
                || launchMode == LAUNCH_RELAY
                || launchMode == LAUNCH_LINK
                || launchMode == LAUNCH_FORWARD_IMAGE
                || launchMode == LAUNCH_FORWARD_TEXT
                || launchMode == LAUNCH_MY_VIDEO
                || launchMode == LAUNCH_APP_SHARE && hideGroups.equals(DEFAULT_HIDE_GROUPS)
                || launchMode == LAUNCH_CONF_SELECT_A;
    }

    /**
     * True for the modes whose branch in showSendDialog acts directly on the selection; none of
     * these modes goes through ForwardConfirmDialog in showSendDialog.
     */
    public boolean needsDirectSelection() {
        return launchMode == LAUNCH_NEW_MESSAGE
                || launchMode == LAUNCH_CONF_GROUP
                || launchMode == LAUNCH_APP_SHARE
                || launchMode == LAUNCH_GRANT
                || launchMode == LAUNCH_SEARCH_PICK
                || launchMode == LAUNCH_RECOMMEND
                || launchMode == LAUNCH_SELECT_ONE
                || launchMode == LAUNCH_MY_VIDEO
                || launchMode == LAUNCH_CREATE_CHAT
                || launchMode == LAUNCH_CONF
                || launchMode == LAUNCH_CONF_SELECT_A
                || launchMode == LAUNCH_CONF_SELECT_B;
    }

    public boolean isFeatureEnabled() {
        return AppSettings.FEATURE_ENABLED;
    }

    /**
     * Converts each supported type into a CurrentData row (P2P for people, GROUP for groups,
     * DEPARTMENT for departments) and stores the original object in DataCenter under its key. It
     * returns false only when the conference cap is reached; an unsupported type adds nothing yet
     * still returns true. There is no duplicate check here, and callers bump their own counter on
     * true.
     */
    public boolean addSelection(Object object) {
        // at most three receivers in these modes
        if (launchMode == LAUNCH_CONF
                || launchMode == LAUNCH_CONF_SELECT_A
                || launchMode == LAUNCH_CONF_SELECT_B) {
            // The check runs before adding, so with three entries already in DataCenter the fourth
            // pick is refused; showSendDialog repeats the cap with a greater-than-three test.
            if (DataCenter.getInstance().size() >= 3) {
                toastToMessage(R.string.no_more_than_3_receivers_selected);
                return false;
            }
        }

        // A CurrentData is added as the same object to selectedData and to DataCenter under its
        // mobile.
        if (object instanceof CurrentData) {
            CurrentData d = (CurrentData) object;
            selectedData.add(object);
            DataCenter.getInstance().addData(d.mobile, object);
        } else if (object instanceof LinkManFriend) {
            LinkManFriend lm = (LinkManFriend) object;
            DataCenter.getInstance().addData(lm.mobile, object);
            CurrentData linkmanCurrentData = new CurrentData();
            linkmanCurrentData.mType = ChatConversation.ChatType.P2P;
            linkmanCurrentData.name = lm.remark;
            linkmanCurrentData.mobile = lm.mobile;
            selectedData.add(linkmanCurrentData);
        } else if (object instanceof CustomerData) {
            CustomerData lm = (CustomerData) object;
            DataCenter.getInstance().addData(lm.mobilenum, object);
            CurrentData linkmanCurrentData = new CurrentData();
            linkmanCurrentData.mType = ChatConversation.ChatType.P2P;
            linkmanCurrentData.name = lm.customerName;
            linkmanCurrentData.mobile = lm.mobilenum;
            selectedData.add(linkmanCurrentData);
        } else if (object instanceof FriendData) {
            FriendData lm = (FriendData) object;
            DataCenter.getInstance().addData(lm.mobile, object);
            CurrentData linkmanCurrentData = new CurrentData();
            linkmanCurrentData.mType = ChatConversation.ChatType.P2P;
            linkmanCurrentData.name = lm.contactName;
            linkmanCurrentData.mobile = lm.mobile;
            selectedData.add(linkmanCurrentData);
        } else if (object instanceof MemberData) {
            MemberData lm = (MemberData) object;
            DataCenter.getInstance().addData(lm.mobile, object);
            CurrentData linkmanCurrentData = new CurrentData();
            linkmanCurrentData.mType = ChatConversation.ChatType.P2P;
            linkmanCurrentData.name = lm.name;
            linkmanCurrentData.mobile = lm.mobile;
            linkmanCurrentData.enter_code = lm.enter_code;
            selectedData.add(linkmanCurrentData);
        } else if (object instanceof SIXmppGroupInfo) {
            SIXmppGroupInfo lm = (SIXmppGroupInfo) object;
            DataCenter.getInstance().addData(lm.groupid, object);
            CurrentData linkmanCurrentData = new CurrentData();
            linkmanCurrentData.mType = ChatConversation.ChatType.GROUP;
            linkmanCurrentData.name = lm.name;
            linkmanCurrentData.mobile = lm.groupid;
            selectedData.add(linkmanCurrentData);
        } else if (object instanceof DepartmentData) {
            DepartmentData lm = (DepartmentData) object;
            DataCenter.getInstance().addData(lm.getSelectId(), object);
            CurrentData linkmanCurrentData = new CurrentData();
            linkmanCurrentData.mType = ChatConversation.ChatType.DEPARTMENT;
            linkmanCurrentData.name = lm.deptname;
            linkmanCurrentData.mobile = lm.getSelectId();
            selectedData.add(linkmanCurrentData);
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code used when select_tv opens SelectConfirmActivity, where the user
        // may remove rows; the counters and DataCenter are rebuilt from the returned list.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            List<CurrentData> selectDataList = (List<CurrentData>) data.getSerializableExtra("selectdatalist");

            selectedData = selectDataList;
            selectedGroupCount = 0;
            selectedPeopleCount = 0;
            selectedDeptCount = 0;
            // Rows of any other chat type are kept in the list but counted in none of the three
            // counters.
            for (CurrentData cd : selectDataList) {
                if (cd.mType == ChatConversation.ChatType.GROUP) {
                    selectedGroupCount++;
                } else if (cd.mType == ChatConversation.ChatType.P2P) {
                    selectedPeopleCount++;
                } else if (cd.mType == ChatConversation.ChatType.DEPARTMENT) {
                    selectedDeptCount++;
                }
            }
            if (selectedData.size() == 0) {
                DataCenter.getInstance().clearAll();
            } else {
                // Snapshots DataCenter, clears it and re-adds only keys still listed, so removed
                // rows drop out: DataCenter {a,b,c} with returned rows [a,c] becomes {a,c}. A row
                // whose key was never in DataCenter is re-added with a null value.
                Map datacenterMapTmp = new HashMap();
                datacenterMapTmp.putAll(DataCenter.getInstance().getData());
                DataCenter.getInstance().clearAll();

                for (CurrentData cd : (List<CurrentData>) selectedData) {
                    DataCenter.getInstance().addData(cd.mobile, datacenterMapTmp.get(cd.mobile));
                }
                datacenterMapTmp.clear();
            }
            notifySelectionListeners();
            updateSelectedCountText();
        }
    }

    /**
     * Binds the views, routes clicks on the bar text, send button and title right view to this
     * activity's onClick, and adds ContantCommonFragment as the first content fragment. It must
     * run before readIntentData, which uses titleView, bottomLayout and sendButton.
     */
    private void initViews() {
        titleView = findViewById(R.id.contact_title);

        bottomLayout = findViewById(R.id.bottom_layout);
        selectTextView = findViewById(R.id.select_tv);
        selectTextView.setOnClickListener(this);
        sendButton = findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);

        titleView.getRightView().setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = new ContantCommonFragment();
        FragmentTransaction tran = fm.beginTransaction();
        tran.add(R.id.content, frag);
        tran.commit();
    }

    private void setupLaunchDialog() {
        // Only modes that call this method get a dialog; elsewhere bottomDialog stays null and
        // showFragment does nothing. okDeal receives the text typed in the dialog, and each branch
        // sends that optional text before its payload to every target.
        bottomDialog = new ForwardConfirmDialog();
        bottomDialog.setListener(new ForwardConfirmDialog.ForwardListener() {
            @Override
            public void okDeal(final String text) {

                // The selected messages are uploaded on a worker thread. A status of "0" hands the
                // typed text and the returned bizId to handler code 9904, which sends on the UI
                // thread; otherwise the dialog closes and the server message, or a fixed default,
                // is toasted.
                if (launchMode == LAUNCH_FORWARD_TEXT) {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog
                                .setMessage(getString(R.string.loading));
                        progressDialog.show();
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            ForwardRequest sr = new ForwardRequest(ContactMsgCenterActivity2.this);
                            ApiResult ar = sr.uploadMessageRecords(selectDataMap);
                            if (ar != null && ar.getStatus().equals("0")) {
                                Bundle fakeMessageData = new Bundle();
                                fakeMessageData.putString("msgstr", text);
                                // The upload's data is cast to String and used as the bizId
                                // referenced by every record message sent in code 9904.
                                fakeMessageData.putString("bizid", (String) ar.getData());
                                Message message = handler.obtainMessage();
                                message.setData(fakeMessageData);
                                message.what = 9904;
                                handler.sendMessage(message);
                            } else {
                                runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                    String netError = "转发消息失败";
                                    if (ar != null && !TextUtils.isEmpty(ar.getMessage())) {
                                        netError = ar.getMessage();
                                    }
                                    toastToMessage(netError);
                                });
                            }
                        }
                    }.start();
                } else if (launchMode == LAUNCH_RELAY) {
                    for (int i = 0; i < chatTargets.size(); i++) {

                        // Maps the stored index to a content type enum; the index must lie within
                        // values(), and its default is 0.
                        SIXmppMessage.ContentType contentType = SIXmppMessage.ContentType
                                .values()[ContactMsgCenterActivity2.this.contentType];
                        // With typed text the target gets the text and the forwarded content, and
                        // continue skips the payload-only path below.
                        if (!TextUtils.isEmpty(text)) {
                            SIXmppMessage message = null;
                            SIXmppMessage message1 = null;
                            if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                                message = groupChatManager.createChat(chatTargets.get(i).id)
                                        .sendTextMessage(text, null);
                                message1 = groupChatManager.createChat(chatTargets.get(i).id)
                                        .forwardMessage(content, chatTargets.get(i).id, contentType);
                            } else {
                                message = chatManager.createChat(chatTargets.get(i).id)
                                        .sendTextMessage(text);
                                message1 = chatManager.createChat(chatTargets.get(i).id)
                                        .forwardMessage(content, chatTargets.get(i).id, contentType);
                            }
                            ImData.getInstance().addMessage(chatTargets.get(i).id,
                                    message);
                            ImData.getInstance().addMessage(chatTargets.get(i).id,
                                    message1);
                            continue;
                        }
                        SIXmppMessage message = null;
                        if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                            message = ImCoreManager.getInstance().getGroupChatManager()
                                    .createChat(chatTargets.get(i).id)
                                    .forwardMessage(content, chatTargets.get(i).id, contentType);
                        } else {
                            message = ImCoreManager.getInstance().getChatManager()
                                    .createChat(chatTargets.get(i).id)
                                    .forwardMessage(content, chatTargets.get(i).id, contentType);
                        }
                        ImData.getInstance().addMessage(chatTargets.get(i).id,
                                message);
                    }
                    // Opens the chat of the last target only and finishes; the earlier targets
                    // receive their messages without being opened.
                    openLastChatAndFinish();
                } else if (launchMode == LAUNCH_LINK) {
                    // Link fields come from the title, brief, detail_url, image_url and
                    // pub_account extras, with two empty strings between; group chats call
                    // sendLinktMessage and one-to-one chats sendLinkMessage.
                    for (int i = 0; i < chatTargets.size(); i++) {
                        if (!TextUtils.isEmpty(text)) {
                            SIXmppMessage message = null;
                            SIXmppMessage message1 = null;
                            if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                                message = groupChatManager.createChat(chatTargets.get(i).id)
                                        .sendTextMessage(text, null);
                                message1 = groupChatManager.createChat(chatTargets.get(i).id)
                                        .sendLinktMessage(
                                                SIXmppMessage.LinkMsgType.FRIEND,
                                                getIntent().getStringExtra("title"),
                                                getIntent().getStringExtra("brief"),
                                                getIntent().getStringExtra("detail_url"),
                                                getIntent().getStringExtra("image_url"),
                                                "", "",
                                                getIntent().getStringExtra("pub_account"));
                            } else {
                                message = chatManager.createChat(chatTargets.get(i).id)
                                        .sendTextMessage(text);
                                message1 = chatManager.createChat(chatTargets.get(i).id)
                                        .sendLinkMessage(
                                                SIXmppMessage.LinkMsgType.FRIEND,
                                                getIntent().getStringExtra("title"),
                                                getIntent().getStringExtra("brief"),
                                                getIntent().getStringExtra("detail_url"),
                                                getIntent().getStringExtra("image_url"),
                                                "", "",
                                                getIntent().getStringExtra("pub_account"));
                            }
                            ImData.getInstance().addMessage(chatTargets.get(i).id,
                                    message);
                            ImData.getInstance().addMessage(chatTargets.get(i).id,
                                    message1);
                            continue;
                        }
                        SIXmppMessage message = null;

                        if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                            message = groupChatManager.createChat(chatTargets.get(i).id)
                                    .sendLinktMessage(SIXmppMessage.LinkMsgType.FRIEND,
                                            getIntent().getStringExtra("title"),
                                            getIntent().getStringExtra("brief"),
                                            getIntent().getStringExtra("detail_url"),
                                            getIntent().getStringExtra("image_url"), "", "",
                                            getIntent().getStringExtra("pub_account"));
                        } else {
                            message = chatManager.createChat(chatTargets.get(i).id)
                                    .sendLinkMessage(SIXmppMessage.LinkMsgType.FRIEND,
                                            getIntent().getStringExtra("title"),
                                            getIntent().getStringExtra("brief"),
                                            getIntent().getStringExtra("detail_url"),
                                            getIntent().getStringExtra("image_url"), "", "",
                                            getIntent().getStringExtra("pub_account"));
                        }

                        ImData.getInstance().addMessage(chatTargets.get(i).id,
                                message);
                    }
                    openLastChatAndFinish();
                } else if (launchMode == LAUNCH_FORWARD_IMAGE) {
                    // The high image URL and thumbnail come from the intent extras, while the
                    // remaining fields come from the MylVideoShareData passed under "data", which
                    // must be present.
                    String highImageUrl = getIntent().getStringExtra("detail_url");
                    String highImageThumbUrl = getIntent().getStringExtra("image_url");
                    // This local shareData hides the ExtraShareData field of the same name for the
                    // rest of this branch.
                    MylVideoShareData shareData = (MylVideoShareData) getIntent().getSerializableExtra("data");
                    String originUrl = shareData.dynamicUrl;
                    String width = shareData.coverWidth;
                    String height = shareData.coverHeight;
                    String resId = shareData.dynamicId;
                    String channelName = shareData.channelName;
                    String channelId = shareData.channelId;
                    String title = shareData.dynamicTitle;
                    String des = shareData.dynamicDesc;
                    for (int i = 0; i < chatTargets.size(); i++) {
                        SIXmppMessage message = null;
                        SIXmppMessage message1 = null;
                        boolean hasText = !TextUtils.isEmpty(text);
                        if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                            if (hasText) {
                                message = groupChatManager.createChat(chatTargets.get(i).id)
                                        .sendTextMessage(text, null);
                            }
                            message1 = groupChatManager.createChat(chatTargets.get(i).id)
                                    .sendMylVideoMessage(originUrl, highImageUrl, highImageThumbUrl, width, height, resId, channelName, channelId, title, des);
                        } else {
                            if (hasText) {
                                message = chatManager.createChat(chatTargets.get(i).id)
                                        .sendTextMessage(text);
                            }
                            message1 = chatManager.createChat(chatTargets.get(i).id)
                                    .sendMylVideoMessage(originUrl, highImageUrl, highImageThumbUrl, width, height, resId, channelName, channelId, title, des);
                        }
                        // message stays null when no text was typed, so it is stored only when a
                        // text was actually sent.
                        if (message != null) {
                            ImData.getInstance().addMessage(chatTargets.get(i).id,
                                    message);
                        }

                        ImData.getInstance().addMessage(chatTargets.get(i).id,
                                message1);
                    }
                    // ShareHelper is told the share completed before the chat opens; onBackPressed
                    // calls notifyCancel for this same mode.
                    ShareHelper.notifyResult();
                    openLastChatAndFinish();
                } else if (launchMode == LAUNCH_FILE) {
                    // The mime type picks the payload: "image/" sends one image per entry in
                    // picUrls with the original flag, "video/" sends one video, anything else
                    // sends the file at filePath. With 3 pictures and 2 targets that is 6 image
                    // messages, plus 2 texts if text was typed.
                    for (int i = 0; i < chatTargets.size(); i++) {

                        if (!TextUtils.isEmpty(text)) {
                            SIXmppMessage message = null;
                            SIXmppMessage message1 = null;
                            if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {

                                message = groupChatManager.createChat(
                                        chatTargets.get(i).id).sendTextMessage(text, null);
                                ImData.getInstance().addMessage(
                                        chatTargets.get(i).id, message);

                                if (!TextUtils.isEmpty(shareData.mimeType)
                                        && shareData.mimeType.startsWith("image/")) {
                                    for (String p : shareData.picUrls) {
                                        message1 = groupChatManager.createChat(chatTargets.get(i).id)
                                                .sendImageMessage(p, shareData.original_isSelected);
                                        ImData.getInstance().addMessage(chatTargets.get(i).id,
                                                message1);
                                    }
                                } else if (!TextUtils.isEmpty(shareData.mimeType)
                                        && shareData.mimeType.startsWith("video/")) {
                                    message1 = groupChatManager.createChat(chatTargets.get(i).id)
                                            .sendVideoMessage(shareData.videoAlbum, shareData.videoPath);
                                    ImData.getInstance().addMessage(chatTargets.get(i).id,
                                            message1);
                                } else {
                                    // With typed text but no file path the toast appears once per
                                    // target and only the text is sent.
                                    if (TextUtils.isEmpty(shareData.filePath)) {
                                        toastToMessage(R.string.no_file_upload_fail);
                                    } else {
                                        message1 = groupChatManager.createChat(chatTargets.get(i).id)
                                                .sendFileMessage(shareData.filePath);
                                        ImData.getInstance().addMessage(
                                                chatTargets.get(i).id, message1);
                                    }
                                }
                            } else {
                                message = chatManager.createChat(chatTargets.get(i).id)
                                        .sendTextMessage(text);
                                ImData.getInstance().addMessage(chatTargets.get(i).id,
                                        message);
                                if (!TextUtils.isEmpty(shareData.mimeType)
                                        && shareData.mimeType.startsWith("image/")) {
                                    for (String p : shareData.picUrls) {
                                        message1 = chatManager.createChat(chatTargets.get(i).id)
                                                .sendImageMessage(p, shareData.original_isSelected);
                                        ImData.getInstance().addMessage(chatTargets.get(i).id,
                                                message1);
                                    }
                                } else if (!TextUtils.isEmpty(shareData.mimeType)
                                        && shareData.mimeType.startsWith("video/")) {
                                    message1 = chatManager.createChat(chatTargets.get(i).id)
                                            .sendVideoMessage(shareData.videoAlbum, shareData.videoPath);
                                    ImData.getInstance().addMessage(chatTargets.get(i).id,
                                            message1);
                                } else {
                                    if (TextUtils.isEmpty(shareData.filePath)) {
                                        toastToMessage(R.string.no_file_upload_fail);
                                    } else {
                                        message1 = chatManager.createChat(chatTargets.get(i).id)
                                                .sendFileMessage(shareData.filePath);
                                        ImData.getInstance().addMessage(chatTargets.get(i).id,
                                                message1);
                                    }
                                }
                            }
                        } else {
                            // Without typed text only the payload is sent, and a missing file path
                            // is skipped without a toast.
                            SIXmppMessage message = null;
                            if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                                if (!TextUtils.isEmpty(shareData.mimeType)
                                        && shareData.mimeType.startsWith("image/")) {
                                    for (String p : shareData.picUrls) {
                                        message = groupChatManager.createChat(chatTargets.get(i).id)
                                                .sendImageMessage(p, shareData.original_isSelected);
                                        ImData.getInstance().addMessage(chatTargets.get(i).id,
                                                message);
                                    }
                                } else if (!TextUtils.isEmpty(shareData.mimeType)
                                        && shareData.mimeType.startsWith("video/")) {
                                    message = groupChatManager.createChat(chatTargets.get(i).id)
                                            .sendVideoMessage(shareData.videoAlbum, shareData.videoPath);
                                    ImData.getInstance().addMessage(chatTargets.get(i).id,
                                            message);
                                } else {
                                    if (!TextUtils.isEmpty(shareData.filePath)) {
                                        message = groupChatManager.createChat(chatTargets.get(i).id)
                                                .sendFileMessage(shareData.filePath);
                                        ImData.getInstance().addMessage(chatTargets.get(i).id,
                                                message);
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(shareData.mimeType)
                                        && shareData.mimeType.startsWith("image/")) {
                                    for (String p : shareData.picUrls) {
                                        message = chatManager.createChat(chatTargets.get(i).id)
                                                .sendImageMessage(p, shareData.original_isSelected);
                                        ImData.getInstance().addMessage(chatTargets.get(i).id,
                                                message);
                                    }
                                } else if (!TextUtils.isEmpty(shareData.mimeType)
                                        && shareData.mimeType.startsWith("video/")) {
                                    message = chatManager.createChat(chatTargets.get(i).id)
                                            .sendVideoMessage(shareData.videoAlbum, shareData.videoPath);
                                    ImData.getInstance().addMessage(chatTargets.get(i).id,
                                            message);
                                } else {
                                    if (shareData.filePath != null) {
                                        message = chatManager.createChat(chatTargets.get(i).id)
                                                .sendFileMessage(shareData.filePath);
                                        ImData.getInstance().addMessage(chatTargets.get(i).id,
                                                message);
                                    }
                                }
                            }
                        }
                    }
                    // Clears the selection before the last target's chat opens and this screen
                    // finishes.
                    DataCenter.getInstance().clear();
                    openLastChatAndFinish();
                } else if (launchMode == LAUNCH_LINK_CARD) {
                    // The image-text card uses shareData.title as both title and description, with
                    // content_url as the link and empty strings for the other fields.
                    for (int i = 0; i < chatTargets.size(); i++) {

                        if (!TextUtils.isEmpty(text)) {
                            SIXmppMessage message = null;
                            SIXmppMessage message1 = null;
                            if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                                message = groupChatManager.createChat(chatTargets.get(i).id)
                                        .sendTextMessage(text, null);
                                ImData.getInstance().addMessage(chatTargets.get(i).id,
                                        message);
                                message1 = groupChatManager.createChat(chatTargets.get(i).id)
                                        .sendImageTextMessage(
                                                shareData.title,
                                                shareData.title,
                                                "",
                                                shareData.content_url, "", "");

                            } else {
                                message = chatManager.createChat(chatTargets.get(i).id)
                                        .sendTextMessage(text);
                                ImData.getInstance().addMessage(chatTargets.get(i).id,
                                        message);
                                message1 = chatManager.createChat(chatTargets.get(i).id)
                                        .sendImageTextMessage(
                                                shareData.title,
                                                shareData.title,
                                                "",
                                                shareData.content_url, "", "");

                            }

                            ImData.getInstance().addMessage(chatTargets.get(i).id,
                                    message1);
                        } else {
                            SIXmppMessage message = null;
                            if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                                message = groupChatManager.createChat(chatTargets.get(i).id)
                                        .sendImageTextMessage(
                                                shareData.title,
                                                shareData.title,
                                                "",
                                                shareData.content_url, "", "");
                            } else {
                                message = chatManager.createChat(chatTargets.get(i).id)
                                        .sendImageTextMessage(
                                                shareData.title,
                                                shareData.title,
                                                "",
                                                shareData.content_url, "", "");
                            }
                            ImData.getInstance().addMessage(chatTargets.get(i).id,
                                    message);
                        }
                    }
                    DataCenter.getInstance().clear();
                    openLastChatAndFinish();
                } else if (launchMode == LAUNCH_OFFICIAL_ACCOUNT) {
                    // The name card is built from the "id" and "name" intent extras, sent to each
                    // target after the optional text.
                    for (int i = 0; i < chatTargets.size(); i++) {
                        if (!TextUtils.isEmpty(text)) {
                            SIXmppMessage message = null;
                            SIXmppMessage message1 = null;
                            if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                                message = groupChatManager.createChat(chatTargets.get(i).id)
                                        .sendTextMessage(text, null);
                                ImData.getInstance().addMessage(chatTargets.get(i).id,
                                        message);
                                message1 = groupChatManager.createChat(chatTargets.get(i).id)
                                        .sendPublicAccountNameCardMessage(getIntent().getStringExtra("id"), getIntent().getStringExtra("name"));
                            } else {
                                message = chatManager.createChat(chatTargets.get(i).id)
                                        .sendTextMessage(text);
                                ImData.getInstance().addMessage(chatTargets.get(i).id,
                                        message);
                                message1 = chatManager.createChat(chatTargets.get(i).id)
                                        .sendPublicAccountNameCardMessage(getIntent().getStringExtra("id"), getIntent().getStringExtra("name"));
                            }
                            ImData.getInstance().addMessage(chatTargets.get(i).id,
                                    message1);
                        } else {
                            SIXmppMessage message = null;
                            if (TextUtils.equals(chatTargets.get(i).type, AppSettings.CHAT_TYPE_GROUP)) {
                                message = groupChatManager.createChat(chatTargets.get(i).id)
                                        .sendPublicAccountNameCardMessage(getIntent().getStringExtra("id"), getIntent().getStringExtra("name"));

                            } else {
                                message = chatManager.createChat(chatTargets.get(i).id)
                                        .sendPublicAccountNameCardMessage(getIntent().getStringExtra("id"), getIntent().getStringExtra("name"));
                            }
                            ImData.getInstance().addMessage(chatTargets.get(i).id,
                                    message);
                        }
                    }
                    DataCenter.getInstance().clear();
                    openLastChatAndFinish();
                }
            }

            // Cancelling leaves chatTargets and the selection as they are, so the user can adjust
            // the picks and send again.
            @Override
            public void cancelDeal() {
            }
        });
    }

    /**
     * Includes LAUNCH_SMS, which showSendDialog handles by composing an SMS instead of opening the
     * forward dialog.
     */
    public boolean isForwardMode() {

        if (launchMode == LAUNCH_FORWARD_TEXT
                || launchMode == LAUNCH_RELAY
                || launchMode == LAUNCH_RELAY
                || launchMode == LAUNCH_FILE
                || launchMode == LAUNCH_SMS
                || launchMode == LAUNCH_LINK
                || launchMode == LAUNCH_FORWARD_IMAGE
                || launchMode == LAUNCH_LINK_CARD
                || launchMode == LAUNCH_OFFICIAL_ACCOUNT) {
            return true;
        } else {
            return false;
        }
    }

    /** A group picked in the search results is taken as a receiver and the send dialog opens at once. */
    public void onGroupItemClick(SIXmppGroupInfo group) {
        // The containsKey guard keeps a group from being added twice; the counter moves only when
        // addSelection accepts the group, and the send path runs either way with whatever is
        // selected.
        if (!DataCenter.getInstance().containsKey(group.groupid) && addSelection(group)) {
            selectedGroupCount++;
            updateSelectedCountText();
        }
        showSendDialog(null);
    }

    /**
     * Dispatches on launchMode; the view argument is not read, which is why onGroupItemClick can
     * pass null.
     */
    private void showSendDialog(View view) {
        if (launchMode == LAUNCH_FORWARD_TEXT
                || launchMode == LAUNCH_RELAY
                || launchMode == LAUNCH_LINK
                || launchMode == LAUNCH_FORWARD_IMAGE
                || launchMode == LAUNCH_FILE
                || launchMode == LAUNCH_LINK_CARD
                || launchMode == LAUNCH_OFFICIAL_ACCOUNT) {
            // One to nine rows become ChatTargets; GROUP rows get the group chat type and all
            // others, departments included, the P2P type. With no rows nothing happens, and a
            // toast appears only when DataCenter holds more than nine entries.
            if (selectedData.size() > 0 && selectedData.size() < 10) {

                List<ChatTarget> chatTargets2 = new ArrayList<>();
                for (CurrentData cd : (List<CurrentData>) selectedData) {
                    ChatTarget target = new ChatTarget();
                    target.id = cd.mobile;
                    if (cd.mType == ChatConversation.ChatType.GROUP) {
                        target.type = AppSettings.CHAT_TYPE_GROUP;
                    } else {
                        target.type = AppSettings.CHAT_TYPE_P2P;
                    }
                    chatTargets2.add(target);
                }
                showFragment(chatTargets2);
            } else if (DataCenter.getInstance().size() > 9) {
                toastToMessage(R.string.no_more_than_9_receivers_selected);
            }
        } else if (launchMode == LAUNCH_SELECT_ONE) {
            // Adds the picked people to the group named by groupId.
            inviteContactsToGroup();
        } else if (launchMode == LAUNCH_GROUP_ONE) {
            // The create-group item appears only when SUPPORT_CREATE_GROUP is set; a single
            // selection adds the dialog_to_oncon item and any other count the group_send item,
            // both running handleSendClick.
            popupWindow = new ActionPopup(this);
            if (AppSettings.SUPPORT_CREATE_GROUP) {
                popupWindow.addItem(R.string.create_group_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DataCenter.getInstance().size() == 0) {
                            popupWindow.dismiss();
                            toastToMessage(R.string.message_minselect_people);
                        } else {
                            // The selection is not cleared here, so the screen started through
                            // ChatOpener with LAUNCH_SELECT_ONE can still read DataCenter.
                            Intent intent = ChatOpener.createIntent(ContactMsgCenterActivity2.this);
                            intent.putExtra(EXTRA_LAUNCH, LAUNCH_SELECT_ONE);
                            startActivity(intent);
                            finish();
                            popupWindow.dismiss();
                        }
                    }
                }, false);
            }
            if (DataCenter.getInstance().size() == 1) {
                popupWindow.addItem(R.string.dialog_to_oncon,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleSendClick();
                                popupWindow.dismiss();
                            }
                        }, false);
            } else {
                popupWindow.addItem(R.string.group_send,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handleSendClick();
                                popupWindow.dismiss();
                            }
                        }, false);
            }
            if (popupWindow != null && !popupWindow.isShowing()) {
                // The popup is anchored at the bottom centre of the window that holds the title
                // view.
                popupWindow.showAtLocation((View) findViewById(R.id.contact_title),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else if (launchMode == LAUNCH_SEARCH_PICK) {

            if (DataCenter.getInstance().size() == 0) {
                toastToMessage(R.string.message_minselect_people);
                return;
            }
            // As in the popup branch, DataCenter stays filled for the screen opened with
            // LAUNCH_SELECT_ONE.
            Intent intent = ChatOpener.createIntent(this);
            intent.putExtra(EXTRA_LAUNCH, LAUNCH_SELECT_ONE);
            startActivity(intent);
            finish();
        } else if (launchMode == LAUNCH_NEW_MESSAGE) {
            // No size check here; IMNewMessageActivity is opened with whatever DataCenter holds.
            Intent intent = new Intent(this, IMNewMessageActivity.class);
            intent.putExtra(EXTRA_LAUNCH, LAUNCH_NEW_MESSAGE);
            startActivity(intent);
            finish();

        } else if (launchMode == LAUNCH_RECOMMEND) {
            if (!NetworkUtil.isNetworkConnected(this)) {
                toastToMessage(R.string.im_warning_network_check2);
                return;
            }
            // Joins all DataCenter keys with commas in HashMap iteration order, e.g. keys a and b
            // give "a,b"; the result arrives at handler code 3025.
            HashMap<String, Object> data = DataCenter.getInstance().getData();
            if (data != null && data.size() > 0) {
                ArrayList<String> list = new ArrayList<String>();
                list.addAll(data.keySet());
                StringBuffer sBuffer = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) {
                        sBuffer.append(",");
                    }
                    sBuffer.append(list.get(i));
                }
                RequestDialogHelper sr = new RequestDialogHelper(this, new RequestDialogHelper.ResultListener() {
                    @Override
                    public void finish(ApiResult ar) {
                        Message message = handler.obtainMessage(3025, ar);
                        message.sendToTarget();

                    }
                });
                sr.recommend(UserSession.getInstance().getUsername(), sBuffer.toString(), "2");

            } else {
                toastToMessage(R.string.please_choose_contacts);
            }
        } else if (launchMode == LAUNCH_CONF || launchMode == LAUNCH_CONF_SELECT_A || launchMode == LAUNCH_CONF_SELECT_B) {
            // Repeats the three-receiver cap from addSelection before returning to the caller
            // named by EXTRA_FROM_CLASS.
            if (DataCenter.getInstance().size() > 3) {
                toastToMessage(R.string.no_more_than_3_receivers_selected);
            } else {
                try {
                    Class c = Class.forName(getIntent().getStringExtra(EXTRA_FROM_CLASS));
                    Intent intent = new Intent(this, c);
                    intent.putExtra(EXTRA_LAUNCH, launchMode);
                    startActivity(intent);
                    finish();
                } catch (Throwable e) {
                    Log.error(e);
                    Intent intent = new Intent(this, MainSearchActivity.class);
                    intent.putExtra(EXTRA_LAUNCH, launchMode);
                    startActivity(intent);
                    finish();
                }
            }
        } else if (launchMode == LAUNCH_INSTANT_MEETING) {
            if (DataCenter.getInstance().size() == 0) {
                toastToMessage(R.string.message_minselect_people);
                return;
            }
            // The meeting screen that opened the picker (its "enterence") reads the picks from
            // DataCenter when it resumes with launch 5.
            try {
                Intent intent = new Intent(this, Class.forName(getIntent().getStringExtra("enterence")));
                intent.putExtra(EXTRA_LAUNCH, launchMode);
                // CLEAR_TOP with SINGLE_TOP brings back the existing meeting screen instead of
                // stacking a new one; this screen finishes even when the class cannot be loaded.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Throwable e) {
                Log.error(e);
            }
            finish();
        } else if (launchMode == LAUNCH_CIRCLE_SELECT) {
            if (selectedData.size() == 0) {
                Toast.makeText(this, getString(R.string.no_select_circle), Toast.LENGTH_SHORT).show();
            } else {
                // Only the first row is sent; its mobile field holds the group id, broadcast as
                // "group_id" with the name as "group_name".
                CurrentData cd = (CurrentData) selectedData.get(0);
                String title = cd.name;
                String text = cd.mobile;
                Intent toSend = new Intent("android.intent.action.MY_SELECT_BROADCAST");
                toSend.putExtra("group_name", title);
                toSend.putExtra("group_id", text);
                sendBroadcast(toSend);
                finish();
            }
        } else if (launchMode == LAUNCH_CREATE_CHAT) {
            if (DataCenter.getInstance().size() == 0) {
                toastToMessage(R.string.message_minselect_people);
                return;
            }
            Intent intent = ChatOpener.createIntent(this);
            intent.putExtra(EXTRA_LAUNCH, LAUNCH_CREATE_CHAT);
            startActivity(intent);
            finish();
        } else if (launchMode == LAUNCH_CONF_SELECT_C) {
            ArrayList<String> list = DataCenter.getInstance().getKeys();
            // Up to twenty keys are accepted, and an empty selection still returns RESULT_OK with
            // an empty map.
            if (list != null && list.size() > 0) {
                if (list.size() > 20) {
                    toastToMessage(R.string.no_more_than_20_receivers_selected);
                    return;
                }
            }
            // 将选择的信息返回
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The copy is filled before clearAll, so the returned extra keeps its entries whatever
            // clearAll does to DataCenter's own map.
            map.putAll(DataCenter.getInstance().getData());
            Intent intent = new Intent();
            intent.putExtra("members", map);
            setResult(RESULT_OK, intent);
            DataCenter.getInstance().clearAll();
            finish();
        } else if (launchMode == LAUNCH_CONF_GROUP) {
            ArrayList<String> list = DataCenter.getInstance().getKeys();
            if (list == null || list.size() <= 0) {
                toastToMessage(R.string.please_choose_contacts);
                return;
            }
            // The action comes from a string resource and the intent is limited to this app's
            // package, carrying the DataCenter map as "members".
            Intent intent = new Intent(getString(R.string.action_conf));
            intent.setPackage(getPackageName());
            intent.putExtra(ContactMsgCenterActivity2.EXTRA_LAUNCH, ContactMsgCenterActivity2.LAUNCH_CONF_GROUP);
            intent.putExtra("members", DataCenter.getInstance().getData());
            startActivity(intent);
            DataCenter.getInstance().clearAll();
            finish();
        } else if (launchMode == LAUNCH_APP_SHARE) {
            HashMap<String, Object> map = DataCenter.getInstance().getData();
            // An empty selection returns an empty JSON array through SelectContacts; the finally
            // block clears DataCenter and finishes in both the empty and the filled paths, even
            // after an exception.
            if (map == null || map.size() < 1) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    SelectContacts.getInstance(ContactMsgCenterActivity2.this, null).returnSelectContacts(jsonArray);
                } catch (Exception e) {
                    Log.error(e);
                } finally {
                    DataCenter.getInstance().clearAll();
                    finish();
                }
            } else if (map.size() > 20) {
                toastToMessage(R.string.no_more_than_20_receivers_selected);
            } else {
                try {
                    JSONArray jsonArray = new JSONArray();
                    Iterator<String> iterator = map.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        // Entries with an empty key are skipped. The "type" field is "1" for
                        // departments, "2" for people and "3" for groups; departments send
                        // enter_code, deptid and deptname instead of a mobile.
                        if (!StringUtils.isEmpty(key)) {
                            Object value = map.get(key);
                            JSONObject contactInfo = new JSONObject();
                            if (value instanceof FriendData) {
                                contactInfo.put("type", "2");
                                contactInfo.put("mobile", key);
                                contactInfo.put("name", StringUtils.nullToEmpty(((FriendData) value).contactName));
                                contactInfo.put("email", StringUtils.nullToEmpty(((FriendData) value).email));
                            } else if (value instanceof MemberData) {
                                contactInfo.put("type", "2");
                                contactInfo.put("mobile", key);
                                contactInfo.put("name", StringUtils.nullToEmpty(((MemberData) value).name));
                                contactInfo.put("email", StringUtils.nullToEmpty(((MemberData) value).email));
                                contactInfo.put("empid", StringUtils.nullToEmpty(((MemberData) value).empid));
                                contactInfo.put("enterid", StringUtils.nullToEmpty(((MemberData) value).enterid));
                                contactInfo.put("enter_code", StringUtils.nullToEmpty(((MemberData) value).enter_code));
                                contactInfo.put("deptid", StringUtils.nullToEmpty(((MemberData) value).deptid));
                                contactInfo.put("deptname", StringUtils.nullToEmpty(((MemberData) value).deptname));
                                contactInfo.put("position", StringUtils.nullToEmpty(((MemberData) value).position));
                            } else if (value instanceof CurrentData) {
                                if (ChatConversation.ChatType.GROUP == ((CurrentData) value).mType) {
                                    contactInfo.put("type", "3");
                                    contactInfo.put("mobile", key);
                                    contactInfo.put("name", ((CurrentData) value).name);
                                } else {
                                    contactInfo.put("type", "2");
                                    contactInfo.put("mobile", key);
                                    // A person stored as CurrentData gets its name from
                                    // ContactController and its email from contactEmails when that
                                    // map was loaded, otherwise "".
                                    contactInfo.put("name", ContactController.getInstance(this).getDisplayName(key));
                                    contactInfo.put("email", contactEmails != null ? contactEmails.get(key) : "");
                                }
                            } else if (value instanceof LinkManFriend) {
                                contactInfo.put("type", "2");
                                contactInfo.put("mobile", key);
                                contactInfo.put("name", StringUtils.nullToEmpty(((LinkManFriend) value).remark));
                            } else if (value instanceof CustomerData) {
                                contactInfo.put("type", "2");
                                contactInfo.put("mobile", key);
                                contactInfo.put("name", StringUtils.nullToEmpty(((CustomerData) value).customerName));
                            } else if (value instanceof SIXmppGroupInfo) {
                                contactInfo.put("type", "3");
                                contactInfo.put("mobile", key);
                                contactInfo.put("name", StringUtils.nullToEmpty(((SIXmppGroupInfo) value).name));
                            } else if (value instanceof DepartmentData) {
                                contactInfo.put("type", "1");
                                contactInfo.put("enter_code", ((DepartmentData) value).enter_code);
                                contactInfo.put("deptid", ((DepartmentData) value).deptid);
                                contactInfo.put("deptname", ((DepartmentData) value).deptname);
                            }
                            jsonArray.put(contactInfo);
                        }
                    }
                    SelectContacts.getInstance(ContactMsgCenterActivity2.this, null).returnSelectContacts(jsonArray);
                } catch (Exception e) {
                    Log.error(e);
                } finally {
                    DataCenter.getInstance().clearAll();
                    finish();
                }
            }
        } else if (launchMode == LAUNCH_SMS) {
            StringBuffer stringBuffer = new StringBuffer();
            ArrayList<String> list = DataCenter.getInstance().getKeys();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String item = list.get(i);
                    // Keys are formatted and joined with ";" and no trailing separator, e.g. keys
                    // x, y, z give fx;fy;fz. This branch does not finish the screen.
                    if (list.size() - 1 != i) {
                        stringBuffer.append(StringUtils.formatSmsNumber(item) + ";");
                    } else {
                        stringBuffer.append(StringUtils.formatSmsNumber(item));
                    }
                }
                String itemString = stringBuffer.toString();
                if (StringUtils.isEmpty(itemString)) {
                    return;
                }
                SmsSender.sendSms(ContactMsgCenterActivity2.this, itemString, smsContent);
            }

        } else if (launchMode == LAUNCH_GRANT) {
            Intent intent = new Intent(this, BuyAppGrantEmpActivity.class);
            ArrayList<String> list = DataCenter.getInstance().getKeys();
            // Grant needs between one and twenty selected keys before BuyAppGrantEmpActivity
            // opens.
            if (list == null || list.size() <= 0) {
                toastToMessage(R.string.please_choose_contacts);
                return;
            }
            if (list.size() > 20) {
                toastToMessage(R.string.no_more_than_20_receivers_selected);
                return;
            }

            intent.putExtra(EXTRA_LAUNCH, LAUNCH_GRANT);
            intent.putExtra("members", DataCenter.getInstance().getData());
            startActivity(intent);
            DataCenter.getInstance().clearAll();
            finish();
        } else if (launchMode == LAUNCH_MY_VIDEO) {
            ConfInfo conf = (ConfInfo) getIntent().getSerializableExtra(EXTRA_CONF);
            // The conference is shared to the selectedData rows and DataCenter is cleared before
            // the optional return to the conference screen.
            ConferenceManager.shareConfToContacts(this, conf, selectedData);
            DataCenter.getInstance().clearAll();
            boolean fromConf = getIntent().getBooleanExtra(EXTRA_FROM_CONF, false);
            if (fromConf) {
                ConferenceManager.startConfActivity(getBaseContext());
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // conf type "1" and "2" each build an inner landing page around the conf
                        // flag; any other type leaves it empty. The notification runs on a worker
                        // thread and the screen finishes without waiting for it.
                        String confType = getIntent().getStringExtra(EXTRA_CONF_TYPE);
                        String confFlag = getIntent().getStringExtra(EXTRA_CONF_FLAG);
                        String landingPage = "";
                        if ("1".equals(confType)) {
                            landingPage = "inner://?bizType=" + "videoConf" + "&bizId=" + confFlag;
                        } else if ("2".equals(confType)) {
                            landingPage = "inner://?bizType=" + "videoConfReserve" + "&bizId=" + confFlag;
                        }

                        ApiService apiService = new ApiService(MyApplication.getInstance());
                        apiService.notifyShare("9", landingPage);

                    } catch (Exception e) {
                        Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                    }
                }
            }).start();
            finish();
        } else if (launchMode == LAUNCH_LIVE_RESERVE) {
            String text = getIntent().getStringExtra(EXTRA_LIVE_TEXT);
            // Sends the live text to the selected rows, then notifies the server on a worker
            // thread with a landing page built from the live flag.
            ConferenceManager.sendTextToGroups(this, text, selectedData);
            DataCenter.getInstance().clearAll();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String confFlag = getIntent().getStringExtra(EXTRA_LIVE_FLAG);
                        String landingPage = "inner://?bizType=" + "videoLiveReserve" + "&bizId=" + confFlag;
                        ApiService apiService = new ApiService(MyApplication.getInstance());
                        apiService.notifyShare("9", landingPage);
                    } catch (Exception e) {
                        Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                    }
                }
            }).start();
            finish();
        }
    }

    private void openLastChatAndFinish() {
        // Requires at least one target; showFragment fills chatTargets before the dialog can call
        // okDeal. Only the last target's chat opens, through the P2P or group message list with
        // its id as "data".
        ChatTarget targetCd = chatTargets.get(chatTargets.size() - 1);
        if (targetCd.type == AppSettings.CHAT_TYPE_P2P) {
            Intent intent = new Intent(this, IMMessageListActivity.class);
            intent.putExtra("data", targetCd.id);
            startActivity(intent);
        } else if (targetCd.type == AppSettings.CHAT_TYPE_GROUP) {
            Intent intent = new Intent(this, IMGroupMessageListActivity.class);
            intent.putExtra("data", targetCd.id);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Returns every DataCenter key whose roster status is not REG_YES; it makes roster calls, so
     * sendToSelected runs it on a worker thread.
     */
    private ArrayList<String> getUnmatchedKeys() {
        ArrayList<String> unMatchList = new ArrayList<>();
        String user = UserSession.getInstance().getUsername();
        ImRosterManager imRosterManager = new ImRosterManager(ContactMsgCenterActivity2.this, user);
        HashMap<String, Object> data = DataCenter.getInstance().getData();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String key = entry.getKey();
                String resolveRegisterStatus = imRosterManager
                        .resolveRegisterStatus(key);
                if (!resolveRegisterStatus.equals(ImRosterManager.REG_YES)) {
                    unMatchList.add(key);
                }
            }
        }
        return unMatchList;
    }

    private void loadContactEmails() {
        // Runs on the UI thread from readIntentData in app-share mode; an empty or null result
        // leaves contactEmails null.
        ContactLoader ld = new ContactLoader(UserSession.getInstance().getUsername());
        List<CurrentData> contents = ld.loadContacts();
        if (contents != null && contents.size() > 0) {
            contactEmails = new HashMap<>();
            for (CurrentData cd : contents) {
                contactEmails.put(cd.mobile,
                        TextUtils.equals(cd.email, "") ? "" : cd.email);
            }
        }
    }

    private void handleSendClick() {
        // sendToSelected checks the count again and also rejects more than twenty receivers.
        if (DataCenter.getInstance().size() == 0) {
            toastToMessage(R.string.message_minselect_people);
            return;
        }
        if (!NetworkUtil.isNetworkConnected(this)) {
            toastToMessage(R.string.im_warning_network_check2);
            return;
        }
        sendToSelected();
    }


    private void inviteContactsToGroup() {
        // Only P2P rows are considered; group and department rows are ignored. The own mobile and
        // existing members go into unInviteMobiles, and if any are found their names are toasted
        // and nobody is invited: with A already a member and B new, the toast names A and B is not
        // invited.
        final SIXmppGroupInfo info = ImData.getInstance().getGroup(
                groupId);

        if (nameResolver == null) {
            nameResolver = ImData.getInstance().getImController();
        }
        final ArrayList<String> contacts = new ArrayList<String>();
        final ArrayList<String> e_codes = new ArrayList<String>();
        final ArrayList<String> unInviteMobiles = new ArrayList<String>();
        if (info != null && selectedData != null
                && selectedData.size() > 0) {
            for (CurrentData cd : (List<CurrentData>) selectedData) {
                if (cd.mType == ChatConversation.ChatType.P2P) {
                    String mb = StringUtils.formatMobile(cd.mobile);
                    if (mb
                            .equalsIgnoreCase(UserSession.getInstance().getMobile())) {
                        unInviteMobiles.add(mb);
                        continue;
                    }
                    if (info.isMember(mb)) {
                        unInviteMobiles.add(mb);
                        continue;
                    }
                    contacts.add(mb);
                    // e_codes stays index-aligned with contacts, pairing each mobile with its
                    // enter_code for inviteMembers.
                    e_codes.add(cd.enter_code);
                }
            }

        }

        if (unInviteMobiles.size() > 0) {
            try {
                String tmpString = getString(R.string.contact_added) + ":";
                for (int i = 0; i < unInviteMobiles.size(); i++) {
                    tmpString += nameResolver.getDisplayName(unInviteMobiles.get(i));
                    if (i < unInviteMobiles.size() - 1) {
                        tmpString += (",");
                    }
                }
                toastToMessage(tmpString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (!NetworkUtil.isNetworkConnected(ContactMsgCenterActivity2.this)) {
            toastToMessage(R.string.im_warning_network_check2);
            return;
        }


        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog
                    .setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The group is fetched again on the worker thread; with no contacts the invite is
                // skipped, yet the screen still finishes below.
                SIXmppGroupInfo info1 = ImData.getInstance().getGroup(
                        groupId);
                if (info1 != null && contacts != null
                        && contacts.size() > 0) {
                    final ApiResult rr = info1.inviteMembers(contacts,
                            e_codes);
                    runOnUiThread(() -> {
                        try {

                            if (rr.isSuccess()) {
                                toastToMessage(getString(R.string.add_contact)
                                        + getString(R.string.success));
                            } else {
                                String netError = getString(R.string.add_contact)
                                        + getString(R.string.fail);
                                if (!TextUtils.isEmpty(rr.getMessage())) {
                                    netError = rr.getMessage();
                                }
                                toastToMessage(netError);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                }
                // Only the group chat class name is honoured in EXTRA_NEXT_ACTIVITY; any other
                // value opens nothing.
                if (getIntent().hasExtra(EXTRA_NEXT_ACTIVITY)) {
                    String clazz = getIntent().getStringExtra(EXTRA_NEXT_ACTIVITY);
                    if (IMGroupMessageListActivity.class.getName().equals(clazz)) {
                        Intent intent = new Intent(
                                ContactMsgCenterActivity2.this,
                                IMGroupMessageListActivity.class);
                        intent.putExtra("data", groupId);
                        startActivity(intent);
                    }
                }
                // After finishing, the selection is cleared and code 9999 closes the progress
                // dialog opened before the thread started.
                finish();
                DataCenter.getInstance().clear();
                handler.sendEmptyMessage(9999);
            }
        }).start();
    }

    /**
     * Formats each DataCenter key and joins them with sep, or a comma when sep is empty, e.g. keys
     * p and q with ";" give fp;fq. It clears DataCenter afterwards, so callers cannot read the
     * selection after calling it.
     */
    private String joinMemberIds(String sep) {
        String item = null;
        StringBuffer stringBuffer = new StringBuffer();
        HashMap<String, Object> data = DataCenter.getInstance()
                .getData();
        if (data != null) {
            int i = 0;
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                item = StringUtils.formatMobile(entry
                        .getKey());
                if (i > 0) {
                    if (StringUtils.isEmpty(sep)) {
                        stringBuffer.append(",");
                    } else {
                        stringBuffer.append(sep);
                    }
                }
                stringBuffer.append(item);
                i++;
            }
        }
        DataCenter.getInstance().clearAll();
        return stringBuffer.toString();
    }

    private void showBottomBar() {
        Log.print("当前mLaunchMode" + launchMode);
        // Switches to multi choice and hides the title toggle, so these modes cannot return to
        // single choice.
        singleChoiceMode = false;
        titleView.setRightValueVisible(false);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        Fragment fr = null;
        // getFragments lists the added fragments in order, so the last one is treated as the
        // visible fragment.
        if (getSupportFragmentManager().getFragments().size() > 0) {
            fr = getSupportFragmentManager().getFragments().get(
                    getSupportFragmentManager().getFragments().size() - 1);
        }
        if (fr != null && fr instanceof DealOnBackBaseFragment) {
            DealOnBackBaseFragment base = (DealOnBackBaseFragment) fr;
            // A top fragment that claims the back key handles it alone and nothing else runs.
            if (base.backKeyConsumed) {
                base.onBackKeyPressed();
                return;
            }
        }

        // The fragment just below the top refreshes its select-all state so it reflects picks made
        // on the fragment being popped.
        if (getSupportFragmentManager().getFragments().size() > 1) {
            Fragment fr2 = getSupportFragmentManager().getFragments().get(
                    getSupportFragmentManager().getFragments().size() - 2);
            if (fr2 instanceof DepartFragment) {
                ((DepartFragment) fr2).updateSelectAllState();
            }
            if (fr2 instanceof CommonDataFragment) {
                ((CommonDataFragment) fr2).refreshSelectState();
            }
        }
        // The mode-specific exits apply only when the back stack is empty; super.onBackPressed
        // still runs afterwards in every case.
        if (getSupportFragmentManager().getBackStackEntryCount() != 1
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (launchMode == LAUNCH_APP_SHARE) {
                SelectContacts.getInstance(ContactMsgCenterActivity2.this, null).returnSelectContacts(new JSONArray());
                DataCenter.getInstance().clearAll();
                finish();
            } else if (launchMode == LAUNCH_CONF_GROUP) {
                ConferenceManager.startConfActivity(getBaseContext());
                finish();
            } else if (launchMode == LAUNCH_MY_VIDEO) {
                boolean fromConf = getIntent().getBooleanExtra(EXTRA_FROM_CONF, false);
                if (fromConf) {
                    ConferenceManager.startConfActivity(getBaseContext());
                }
                finish();
            } else if (launchMode == LAUNCH_LIVE_RESERVE) {
                finish();
            } else if (launchMode == LAUNCH_FORWARD_IMAGE) {
                ShareHelper.notifyCancel();
                finish();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            onBackPressed();
        } else if (v.getId() == R.id.common_title_TV_right) {

            // The action depends on the current title label, compared against string resources, so
            // each branch also rewrites the label for the next press.
            String rightText = titleView.getRightView().getText().toString();
            if (TextUtils.equals(rightText, getString(R.string.duoxuan)) || TextUtils.equals(rightText, getString(R.string.danxuan))) {
                // 单选与多选之间切换
                singleChoiceMode = !singleChoiceMode;
                // Going back to single choice drops the whole selection and resets the people,
                // group and department counters.
                if (singleChoiceMode) {
                    titleView.setRightValue(getString(R.string.duoxuan));
                    bottomLayout.setVisibility(View.GONE);
                    selectedData.clear();
                    DataCenter.getInstance().clear();
                    selectedPeopleCount = 0;
                    selectedGroupCount = 0;
                    selectedDeptCount = 0;
                    selectTextView.setText(getString(R.string.choice));
                } else {
                    titleView.setRightValue(getString(R.string.danxuan));
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                for (ChoiceListener listener : choiceListeners) {
                    listener.setChoiceMode(singleChoiceMode ? ChoiceListener.ChoiceMode.SingleChoice : ChoiceListener.ChoiceMode.MultiChoice);
                }
            } else if (TextUtils.equals(rightText, getString(R.string.quanxuan))) {
                // 全选
                Fragment fr = null;
                // Select-all needs at least one added fragment, and it then reaches every
                // registered choice listener rather than only the top fragment.
                if (getSupportFragmentManager().getFragments().size() > 0) {
                    fr = getSupportFragmentManager().getFragments().get(
                            getSupportFragmentManager().getFragments().size() - 1);
                }
                if (fr != null) {
                    titleView.setRightValue(getString(R.string.quxiaoquanxuan));
                    for (ChoiceListener listener : choiceListeners) {
                        listener.setChoiceMode(ChoiceListener.ChoiceMode.All);
                    }
                }
            } else if (TextUtils.equals(rightText, getString(R.string.quxiaoquanxuan))) {
                // 取消全选
                Fragment fr = null;
                if (getSupportFragmentManager().getFragments().size() > 0) {
                    fr = getSupportFragmentManager().getFragments().get(
                            getSupportFragmentManager().getFragments().size() - 1);
                }
                if (fr != null) {
                    titleView.setRightValue(getString(R.string.quanxuan));
                    for (ChoiceListener listener : choiceListeners) {
                        listener.setChoiceMode(ChoiceListener.ChoiceMode.CancelAll);
                    }
                }
            }

        } else if (v.getId() == R.id.send_btn) {
            showSendDialog(v);

        } else if (v.getId() == R.id.select_tv) {
            Intent intent = new Intent(this, SelectConfirmActivity.class);
            // The cast needs selectedData to be Serializable; the confirm screen returns its
            // edited list to onActivityResult under request code 1001.
            intent.putExtra("selectdatalist", (Serializable) selectedData);
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An account that still needs profile completion goes to login and this screen finishes
        // before any view is built.
        if (AccountController.needsProfileCompletion()) {
            startActivity(AppUtil.getLoginIntent(this));
            finish();
            return;
        }
        setContentView(R.layout.activity_contact_msg_center2);
        // initViews must come before readIntentData, which uses the bar and title views; the
        // parsed share data may then replace the launch mode set from the intent.
        initViews();
        readIntentData();
        shareData = ShareDataParser.parse(this, getIntent(), DEBUG_FLAG);
        if (shareData == null) {
            finish();
            return;
        }
        // More than nine pictures ends the screen with a toast that states the limit of nine.
        if (shareData.picUrls != null && shareData.picUrls.size() > 9) {
            toastToMessage(getString(R.string.fc_message_limit_num, 9));
            finish();
            return;
        }
        // Of the overriding results, only LAUNCH_FILE and LAUNCH_LINK_CARD get the bottom bar and
        // the forward dialog here.
        if (shareData.result != 0 && shareData.result != -1) {
            launchMode = shareData.result;
            if (shareData.result == LAUNCH_FILE) {
                showBottomBar();
                setupLaunchDialog();
            } else if (shareData.result == LAUNCH_LINK_CARD) {
                showBottomBar();
                setupLaunchDialog();
            }
        }
        Log.print("当前mLaunchMode" + launchMode);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_NOT_REGISTERED) {
            // Confirm sends one SMS, with an empty body, to every DataCenter key joined with ";",
            // then clears the selection and finishes; cancel only closes the alert.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.not_yixin_user_info)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SmsSender.sendSms(ContactMsgCenterActivity2.this,
                                    joinMemberIds(";"), "");
                            DataCenter.getInstance().clearAll();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // DataCenter is a singleton, so clearing it here keeps a later picker from starting with
        // this screen's selection.
        DataCenter.getInstance().clearAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStateTracker.onAppResumed();
    }

    public void sendToSelected() {
        // Accepts one to twenty receivers. A single receiver opens its chat when registered and
        // otherwise posts 3026; several receivers post 3026 only when every key is unregistered,
        // else all keys go to the batch list. With three keys and two unregistered, all three go
        // to the batch list.
        int size = DataCenter.getInstance().size();
        if (size == 0) {
            toastToMessage(R.string.no_receiver_selected);
            return;
        } else if (size > 20) {
            toastToMessage(R.string.no_more_than_20_receivers_selected);
            return;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog
                    .setMessage(getString(R.string.loading));
            progressDialog.show();
        }
        if (size == 1) {
            new Thread(() -> {
                HashMap<String, Object> data = DataCenter.getInstance().getData();
                if (data != null) {
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        String mobile = StringUtils.formatMobile(entry.getKey());
                        ImRosterManager imRosterManager = new ImRosterManager(ContactMsgCenterActivity2.this, UserSession.getInstance().getUsername());
                        String register = imRosterManager
                                .resolveRegisterStatus(mobile);
                        // Code 9999 is posted before the status check, so the progress dialog
                        // closes in both outcomes.
                        handler.sendEmptyMessage(9999);
                        if (!register
                                .equals(ImRosterManager.REG_YES)) {
                            handler.sendEmptyMessage(3026);
                        } else {
                            if (mobile != null) {
                                Intent intent = new Intent(ContactMsgCenterActivity2.this,
                                        IMMessageListActivity.class);
                                // 11 is the value of LAUNCH_SEND_TO_IM.
                                intent.putExtra("mLaunchMode", 11);
                                intent.putExtra("data", mobile);
                                startActivity(intent);
                                DataCenter.getInstance().clearAll();
                                finish();
                            }
                        }
                    }

                }
            }).start();
        } else {
            new Thread(() -> {
                ArrayList<String> unMatchList1 = getUnmatchedKeys();
                handler.sendEmptyMessage(9999);

                if (unMatchList1 != null
                        && unMatchList1.size() > 0
                        && DataCenter.getInstance().getData() != null
                        && (unMatchList1.size() == DataCenter.getInstance()
                        .getData().size())) {
                    handler.sendEmptyMessage(3026);
                } else {
                    // joinMemberIds clears DataCenter while building the comma-joined ids passed
                    // to the batch list.
                    String ms = joinMemberIds(",");
                    Intent intent = new Intent(
                            ContactMsgCenterActivity2.this,
                            IMBatchMessageListActivity.class);
                    intent.putExtra("data", ms);
                    startActivity(intent);
                    finish();
                }
            }).start();
        }
    }

    public void showFragment(List<ChatTarget> chatTargets) {
        // Uses the platform fragment manager for the dialog, separate from the support manager
        // that holds the content fragments.
        final android.app.FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        // Clear-then-addAll keeps the same list object, so the dialog given this.chatTargets and
        // okDeal read the same targets.
        this.chatTargets.clear();
        this.chatTargets.addAll(chatTargets);
        if (null != bottomDialog) {
            bottomDialog.setItems(this.chatTargets);

            Bundle bundle = new Bundle();
            // The bundle carries the launch mode and the "arg" preview text; argText is kept so
            // handler code 9904 can reuse it as the record title.
            bundle.putInt("launch", launchMode);
            if (launchMode == LAUNCH_OFFICIAL_ACCOUNT) {
                argText = getString(R.string.rOfficialaccount);
                bundle.putString("arg", argText);
            } else if (launchMode == LAUNCH_RELAY) {
                argText = getString(R.string.rrelaymsg);
                bundle.putString("arg", argText);
            } else if (launchMode == LAUNCH_LINK_CARD) {
                argText = getString(R.string.rlink) + shareData.title;
                bundle.putString("arg", argText);
            } else if (launchMode == LAUNCH_FILE) {
                if (!TextUtils.isEmpty(shareData.mimeType)
                        && shareData.mimeType.startsWith("image/")) {

                    argText = getString(R.string.rpic);
                    bundle.putString("arg", argText);
                } else if (!TextUtils.isEmpty(shareData.mimeType)
                        && shareData.mimeType.startsWith("video/")) {

                    argText = getString(R.string.rvideo);
                    bundle.putString("arg", argText);
                } else {
                    argText = getString(R.string.rfile);
                    bundle.putString("arg", argText);
                }
            } else if (launchMode == LAUNCH_LINK) {
                argText = getString(R.string.rlink);
                if (getIntent().hasExtra("title")) {
                    argText += getIntent().getStringExtra("title");
                }
                bundle.putString("arg", argText);
                if (getIntent().hasExtra("image_url")) {
                    bundle.putString("image_url", getIntent().getStringExtra("image_url"));
                }
                bundle.putString("share_text", getIntent().getStringExtra("share_text"));
            } else if (launchMode == LAUNCH_FORWARD_IMAGE) {
                argText = getString(R.string.rmylvideo);
                argText += getIntent().getStringExtra("channelName");
                bundle.putString("arg", argText);
                bundle.putString("image_url", getIntent().getStringExtra("image_url"));
                bundle.putString("width", getIntent().getStringExtra("width"));
                bundle.putString("height", getIntent().getStringExtra("height"));
                bundle.putString("channelName", getIntent().getStringExtra("channelName"));
                bundle.putString("share_text", getIntent().getStringExtra("share_text"));
            } else if (launchMode == LAUNCH_FORWARD_TEXT) {
                // fromWhere must be set, which readIntentData does for this mode from the
                // "fromWhere" bundle entry.
                if (fromWhere.equals(AppSettings.CHAT_TYPE_GROUP)) {
                    argText = getString(R.string.group_tip);
                    bundle.putString("arg", argText);
                } else {
                    if (nameResolver == null) {
                        nameResolver = ImData.getInstance().getImController();
                    }
                    // Only the first entry of selectedDataMap is used: its sender and receiver
                    // display names replace %1$s and %2$s in per_tip, then the loop breaks.
                    for (Map.Entry<String, SIXmppMessage> entry : selectDataMap
                            .entrySet()) {
                        argText = getString(R.string.per_tip)
                                .replace(
                                        "%1$s",
                                        nameResolver.getDisplayName(entry.getValue().from))
                                .replace(
                                        "%2$s",
                                        nameResolver.getDisplayName(entry.getValue().to));
                        bundle.putString("arg", argText);
                        break;
                    }
                }
            }
            bottomDialog.setArguments(bundle);
            bottomDialog.show(fragmentTransaction, "zf");
        }
    }


    public void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        // Without EXTRA_LAUNCH nothing is read and launchMode stays LAUNCH_NONE unless onCreate
        // takes it from the share data; contentType, content and smsContent are read for every
        // mode.
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_LAUNCH)) {
                contentType = getIntent().getIntExtra("contentType", 0);
                content = getIntent().hasExtra("content") ? getIntent().getStringExtra("content") : "";
                smsContent = getIntent().hasExtra("smsContent") ? getIntent().getStringExtra("smsContent") : "";
                launchMode = bundle.getInt(EXTRA_LAUNCH);
                if (launchMode == LAUNCH_SELECT_ONE) {
                    groupId = bundle.getString("groupid");
                    showBottomBar();
                    setupLaunchDialog();
                } else if (launchMode == LAUNCH_GROUP_ONE) {
                    showBottomBar();
                    setupLaunchDialog();
                } else if (launchMode == LAUNCH_RELAY) {
                    setupLaunchDialog();
                } else if (launchMode == LAUNCH_RECOMMEND) {
                    showBottomBar();
                    setupLaunchDialog();
                } else if (launchMode == LAUNCH_NEW_MESSAGE || launchMode == LAUNCH_INSTANT_MEETING) {
                    showBottomBar();
                } else if (launchMode == LAUNCH_APP_SHARE) {
                    showBottomBar();
                    readIntentFlags();
                    loadContactEmails();
                    sendButton.setText(R.string.confirm);
                } else if (launchMode == LAUNCH_GRANT || launchMode == LAUNCH_CREATE_CHAT
                        || launchMode == LAUNCH_CONF_SELECT_C) {
                    if (launchMode == LAUNCH_GRANT) {
                        setupLaunchDialog();
                    }
                    showBottomBar();
                    // preselect the members passed in by the caller
                    HashMap members = (HashMap) getIntent().getSerializableExtra("members");
                    // The "members" extra must be present in these three modes. Every accepted
                    // entry counts as a person, even a group or department object.
                    if (members.size() > 0) {
                        for (String key : (Set<String>) members.keySet()) {
                            if (addSelection(members.get(key))) {
                                selectedPeopleCount++;
                            }
                        }
                        updateSelectedCountText();
                    }
                    sendButton.setText(R.string.confirm);
                } else if (launchMode == LAUNCH_CONF || launchMode == LAUNCH_CONF_SELECT_A
                        || launchMode == LAUNCH_CONF_SELECT_B) {
                    showBottomBar();
                    sendButton.setText(R.string.confirm);
                } else if (launchMode == LAUNCH_CIRCLE_SELECT) {
                    // Circle select adds MgroupDataFragment over the common fragment and keeps
                    // single choice while still showing the bar.
                    FragmentManager fm = getSupportFragmentManager();
                    Fragment frag = MgroupDataFragment.newInstance("ContactMsgCenterActivity2", "");
                    FragmentTransaction tran = fm.beginTransaction();
                    tran.add(R.id.content, frag);
                    tran.commit();
                    singleChoiceMode = true;
                    titleView.setRightValueVisible(false);
                    bottomLayout.setVisibility(View.VISIBLE);
                } else if (launchMode == LAUNCH_SEARCH_PICK) {
                    showBottomBar();
                    setupLaunchDialog();
                    onConId = getIntent().getStringExtra("onconid");
                    // The "onconid" extra is preselected as a MemberData whose only field set is
                    // the mobile.
                    MemberData member = new MemberData();
                    member.mobile = onConId;
                    if (addSelection(member)) {
                        selectedPeopleCount++;
                    }
                    updateSelectedCountText();
                } else if (launchMode == LAUNCH_LINK) {
                    showBottomBar();
                    setupLaunchDialog();
                } else if (launchMode == LAUNCH_FORWARD_IMAGE) {
                    showBottomBar();
                    setupLaunchDialog();
                } else if (launchMode == LAUNCH_CONF_GROUP) {
                    groupId = bundle.getString("groupid");
                    showBottomBar();
                } else if (launchMode == LAUNCH_FORWARD_TEXT) {
                    selectDataMap = (Map<String, SIXmppMessage>) bundle
                            .get("SelectDataMap");
                    fromWhere = bundle.getString("fromWhere");
                    setupLaunchDialog();
                } else if (launchMode == LAUNCH_MY_VIDEO) {
                    showBottomBar();
                    setupLaunchDialog();
                } else if (launchMode == LAUNCH_LIVE_RESERVE) {
                    FragmentManager fm = getSupportFragmentManager();
                    Fragment frag = MgroupDataFragment.newInstance("ContactMsgCenterActivity2", "");
                    FragmentTransaction tran = fm.beginTransaction();
                    tran.add(R.id.content, frag);
                    tran.commit();
                    showBottomBar();
                } else if (launchMode == LAUNCH_OFFICIAL_ACCOUNT) {
                    showBottomBar();
                    setupLaunchDialog();
                }
            }

        }
    }

    /**
     * 读取需要传入界面的参数
     */
    private void readIntentFlags() {
        // Each flag falls back to its default when its extra is absent: "1" for both hide flags
        // and "0" for getDept.
        hideGroups = getIntent().hasExtra(EXTRA_HIDE_GROUPS) ? getIntent().getStringExtra(EXTRA_HIDE_GROUPS) : DEFAULT_HIDE_GROUPS;
        hideCustomers = getIntent().hasExtra(EXTRA_HIDE_CUSTOMERS) ? getIntent().getStringExtra(EXTRA_HIDE_CUSTOMERS) : DEFAULT_HIDE_CUSTOMERS;
        getDept = getIntent().hasExtra(EXTRA_GET_DEPT) ? getIntent().getStringExtra(EXTRA_GET_DEPT) : DEFAULT_GET_DEPT;
    }
}
