/*
 * Shows four privacy settings as three-row check lists, loads the saved values from the server on
 * start, and saves a new value as soon as a row is tapped. Two PrivateConfigInfo objects are
 * shared state: currentInfo is the last state the server accepted, and pendingInfo is the copy
 * that taps edit and that gets sent. A tap writes its 1-based row number as a string into
 * pendingInfo and calls saveConfig. Request results come back as messages to a handler that holds
 * the activity weakly. On a successful save it promotes pending to current, on a failed save it
 * resets pending from current, and in both cases it redraws the check marks from current.
 * initViews must run before initData, because refreshOptions reads the lists and adapters that
 * initViews creates.
 */
package com.ralreno.oncon.activity.connections;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.TitleBar;
import com.ralreno.oncon.data.PrivateConfigInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import unnamed.ApiResult;
import unnamed.CheckItem;
import unnamed.CheckListAdapter;
import unnamed.NetworkUtil;
import unnamed.RequestDialogHelper;

public class PrivateConfigActivity extends BaseActivity {
	
	/**
	 * Values for Message.what, set by the request callbacks in loadConfig and saveConfig and read
	 * by ActivityHandler.
	 */
	private static final int MSG_LOAD_SUCCESS =1;
	private static final int MSG_LOAD_FAILED =2;
	private static final int MSG_SAVE_SUCCESS = 3;
	private static final int MSG_SAVE_FAILED = 4;
	
    private TitleBar titleBar;
    
    /**
     * currentInfo reflects what the server confirmed. pendingInfo is edited by taps and sent on
     * save. After a load they are separate objects, so a tap does not alter currentInfo until the
     * save succeeds.
     */
    private PrivateConfigInfo currentInfo, pendingInfo;
    
    /**
     * Each list holds exactly three CheckItems, whose indices 0 to 2 match the stored values "1"
     * to "3". refreshOptions addresses them by index, so the row order here fixes the meaning of
     * each value.
     */
    private LinkedList<CheckItem> profileOptions, addFriendOptions, messageOptions, feedScopeOptions; 
    private CheckListAdapter profileAdapter, addFriendAdapter, messageAdapter, feedScopeAdapter;
    /**
     * Created when the field is initialised, so it exists before any request is started from
     * onCreate.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_config);

        // Order matters: initData starts the load, and its result handling touches the option
        // lists and adapters built in initViews.
        initViews();
        initData();
    }
    
    private void initViews() {
    	titleBar = TitleBar.fromActivity(this);
        titleBar.setTitle(getString(R.string.private_config));
        titleBar.setLeftButton("", R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
           }
       });
    	
    	final ListView profileListView;
    	TextView txt;
    	
    	// Each section is a separate container with its own section_flag_txt, so the label is
    	// looked up inside that container rather than on the whole activity.
    	View profileView = findViewById(R.id.private_config_profile);
    	txt = (TextView)profileView.findViewById(R.id.section_flag_txt);
    	txt.setText(R.string.who_can_see_my_profile);
    	
    	profileOptions = new LinkedList<CheckItem>();
    	profileOptions.add(new CheckItem(getString(R.string.only_me), false));
    	profileOptions.add(new CheckItem(getString(R.string.friend_friend), false));
    	profileOptions.add(new CheckItem(getString(R.string.all_people), false));
    	profileListView = (ListView)findViewById(R.id.private_config_profile_list);
    	profileAdapter = new CheckListAdapter(this, R.layout.check_list_item_view, profileOptions, null);
    	profileListView.setAdapter(profileAdapter);
    	profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Row position 0 to 2 becomes "1" to "3"; for example, tapping the third row
				// stores "3". The check marks are not changed here. They change only when
				// ActivityHandler calls refreshOptions after the save result.
				pendingInfo.pinfo = "" + (position + 1);
                saveConfig(pendingInfo);
			}
		});
    	
    	
    	View addFriendView = findViewById(R.id.private_config_add_friend);
    	txt = (TextView)addFriendView.findViewById(R.id.section_flag_txt);
    	txt.setText(R.string.who_can_add_me);
    	
        addFriendOptions = new LinkedList<CheckItem>();
        addFriendOptions.add(new CheckItem(getString(R.string.only_from_friend), false));
        addFriendOptions.add(new CheckItem(getString(R.string.friend_friend), false));
        addFriendOptions.add(new CheckItem(getString(R.string.all_people), false));
    	final ListView addFriendListView = (ListView)findViewById(R.id.private_config_add_friend_list);
    	addFriendAdapter = new CheckListAdapter(this, R.layout.check_list_item_view, addFriendOptions, null);
    	addFriendListView.setAdapter(addFriendAdapter);
    	addFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Same mapping as the profile list: position + 1 as a string goes into the friend
                // field, then it is saved at once.
                pendingInfo.friend = "" + (position + 1);
                saveConfig(pendingInfo);
			}
		});

    	View sendMsgView = findViewById(R.id.private_config_send_msg);
    	txt = (TextView)sendMsgView.findViewById(R.id.section_flag_txt);
    	txt.setText(R.string.who_can_send_me_message);
    	
        messageOptions = new LinkedList<CheckItem>();
        messageOptions.add(new CheckItem(getString(R.string.only_friends), false));
        messageOptions.add(new CheckItem(getString(R.string.friend_friend), false));
        messageOptions.add(new CheckItem(getString(R.string.all_people), false));
    	final ListView messageListView = (ListView)findViewById(R.id.private_config_send_msg_list);
    	messageAdapter = new CheckListAdapter(this, R.layout.check_list_item_view, messageOptions, null);
    	messageListView.setAdapter(messageAdapter);
    	messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Same position + 1 mapping, stored in the message field.
                pendingInfo.message = "" + (position + 1);
                saveConfig(pendingInfo);
			}
		});
    	
    	View feedScopeView = findViewById(R.id.private_config_feed_scope);
    	txt = (TextView)feedScopeView.findViewById(R.id.section_flag_txt);
    	txt.setText(R.string.filter_dynamic);
    	
        feedScopeOptions = new LinkedList<CheckItem>();
        feedScopeOptions.add(new CheckItem(getString(R.string.only_friends), false));
        feedScopeOptions.add(new CheckItem(getString(R.string.friend_friend), false));
        feedScopeOptions.add(new CheckItem(getString(R.string.comm_friends_all_industry), false));
    	final ListView feedScopeListView = (ListView)findViewById(R.id.private_config_feed_scope_list);
    	feedScopeAdapter = new CheckListAdapter(this, R.layout.check_list_item_view, feedScopeOptions, null);
    	feedScopeListView.setAdapter(feedScopeAdapter);
    	feedScopeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Same position + 1 mapping, stored in the dp field of the feed scope section.
                pendingInfo.dp = ""+(position+1);
                saveConfig(pendingInfo);
			}
		});
	}

	/**
	 * Builds a new object holding only the four setting fields, so current and pending never share
	 * one instance. The fields are Strings, so copying the references is enough.
	 */
	private PrivateConfigInfo copyInfo(PrivateConfigInfo data) {
        PrivateConfigInfo info = new PrivateConfigInfo();
        info.pinfo = data.pinfo;
        info.friend = data.friend;
        info.message = data.message;
        info.dp = data.dp;
        return info;
    }
    /**
     * Without a network it returns silently, and the lists stay unchecked. Otherwise it calls
     * fetchAll, and the result goes to the handler as a load success or load failure.
     */
    private void loadConfig() {
        if ( !NetworkUtil.isNetworkConnected(getApplicationContext()) ) return;
        new RequestDialogHelper(PrivateConfigActivity.this, new RequestDialogHelper.ResultListener() {
            @Override
            public void finish(ApiResult obj) {
                // The literal comes first, so a null status falls into the failure branch instead
                // of throwing. Only status "0" counts as success.
                if ("0".equals(obj.getStatus())) {
                    Message msg = Message.obtain();
                    msg.obj = obj;
                    msg.what = MSG_LOAD_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = obj;
                    msg.what = MSG_LOAD_FAILED;
                    handler.sendMessage(msg);
                }
            }
        }).fetchAll();
    }

    /**
     * Both fields start as empty objects, so the tap listeners have a non-null pendingInfo even
     * when the load is skipped or has not returned yet.
     */
    private void initData() {
        currentInfo = new PrivateConfigInfo();
        pendingInfo = new PrivateConfigInfo();
        loadConfig();
    }

    /**
     * Follows the same flow as loadConfig but sends info through savePrivateConfig. Without a
     * network it returns at once, so pendingInfo keeps the tapped value while the checks still
     * show currentInfo.
     */
    private void saveConfig(PrivateConfigInfo info) {
        if ( !NetworkUtil.isNetworkConnected(getApplicationContext()) ) return;
        new RequestDialogHelper(this, new RequestDialogHelper.ResultListener() {

            @Override
            public void finish(ApiResult obj) {
                if ("0".equals(obj.getStatus())) {
                    Message msg = Message.obtain();
                    msg.obj = obj;
                    msg.what = MSG_SAVE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = obj;
                    msg.what = MSG_SAVE_FAILED;
                    handler.sendMessage(msg);
                }
            }

        }).savePrivateConfig(info);
    }
    
    /**
     * For each of the four fields, "1", "2" or "3" checks exactly that row and unchecks the other
     * two; any other value, null included, leaves that list's checks as they were. For example,
     * friend "2" checks addFriendOptions index 1 only. Each adapter is then notified so its list
     * redraws.
     */
    private void refreshOptions(PrivateConfigInfo info){
    	if(info==null){
    		return;
    	}
    	
    	if ("1".equals(info.pinfo)) {
    		profileOptions.get(0).checked = true;
    		profileOptions.get(1).checked = false;
    		profileOptions.get(2).checked = false;
        } else if("2".equals(info.pinfo)) {
            profileOptions.get(0).checked = false;
            profileOptions.get(1).checked = true;
            profileOptions.get(2).checked = false;
        } else if("3".equals(info.pinfo)) {
            profileOptions.get(0).checked = false;
            profileOptions.get(1).checked = false;
            profileOptions.get(2).checked = true;
        }
        profileAdapter.notifyDataSetChanged();
        
        if ("1".equals(info.friend)) {
            addFriendOptions.get(0).checked = true;
            addFriendOptions.get(1).checked = false;
            addFriendOptions.get(2).checked = false;
        } else if ("2".equals(info.friend)) {
            addFriendOptions.get(0).checked = false;
            addFriendOptions.get(1).checked = true;
            addFriendOptions.get(2).checked = false;
        } else if ("3".equals(info.friend)) {
            addFriendOptions.get(0).checked = false;
            addFriendOptions.get(1).checked = false;
            addFriendOptions.get(2).checked = true;
        }
        addFriendAdapter.notifyDataSetChanged();

        if ("1".equals(info.message)) {
            messageOptions.get(0).checked = true;
            messageOptions.get(1).checked = false;
            messageOptions.get(2).checked = false;
        } else if ("2".equals(info.message)) {
            messageOptions.get(0).checked = false;
            messageOptions.get(1).checked = true;
            messageOptions.get(2).checked = false;
        } else if ("3".equals(info.message)) {
            messageOptions.get(0).checked = false;
            messageOptions.get(1).checked = false;
            messageOptions.get(2).checked = true;
        }
        messageAdapter.notifyDataSetChanged();

        if ("1".equals(info.dp)) {
            feedScopeOptions.get(0).checked = true;
            feedScopeOptions.get(1).checked = false;
            feedScopeOptions.get(2).checked = false;
        } else if ("2".equals(info.dp)) {
            feedScopeOptions.get(0).checked = false;
            feedScopeOptions.get(1).checked = true;
            feedScopeOptions.get(2).checked = false;
        } else if ("3".equals(info.dp)) {
            feedScopeOptions.get(0).checked = false;
            feedScopeOptions.get(1).checked = false;
            feedScopeOptions.get(2).checked = true;
        }
        feedScopeAdapter.notifyDataSetChanged();
    }
    
    /**
     * It is static and reaches the activity through a WeakReference, so a queued message does not
     * keep a finished activity alive. Messages that arrive after the activity is collected are
     * dropped.
     */
    static class ActivityHandler extends Handler {

        WeakReference<PrivateConfigActivity> activityRef;

        ActivityHandler(PrivateConfigActivity activity) {
            activityRef = new WeakReference<PrivateConfigActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            PrivateConfigActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Both request callbacks always put the ApiResult in msg.obj, so this cast matches
            // whatever they send.
            ApiResult result = (ApiResult)msg.obj;

            switch (msg.what) {
                // A successful load with no payload leaves both objects untouched. Otherwise the
                // payload becomes currentInfo and an independent copy becomes pendingInfo.
                case MSG_LOAD_SUCCESS:
                    if (null == result.getObj()) {
                        break;
                    }
                    activity.currentInfo = (PrivateConfigInfo)result.getObj();
                    activity.pendingInfo = activity.copyInfo(activity.currentInfo);

                    if (null != activity.currentInfo) {
                        activity.refreshOptions(activity.currentInfo);
                    }
                    break;

                // The sent values become the confirmed state. It copies rather than assigns, so
                // later taps on pendingInfo do not change currentInfo.
                case MSG_SAVE_SUCCESS:
                    activity.currentInfo = activity.copyInfo(activity.pendingInfo);
                    activity.refreshOptions(activity.currentInfo);
                    break;

                // This drops the tapped value by resetting pendingInfo from the confirmed state,
                // then redraws so the checks show the last accepted choice.
                case MSG_SAVE_FAILED:
                    activity.pendingInfo = activity.copyInfo(activity.currentInfo);
                    activity.refreshOptions(activity.currentInfo);
                    break;
            }
        }
    }
}
