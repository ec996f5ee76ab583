/*
 * Shows the current user's blacklist. onCreate() starts loadBlackList(), which calls the blacklist
 * API on a new thread and posts the result to BlackListHandler. The handler then fills the list or
 * shows an error on the main thread. Tapping a number opens the person's detail when the number is
 * found in the contact database or in the personal contacts, checking both the raw and the
 * normalized number. The mobiles list is set by the handler and read by position in the item-click
 * listener.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.BlackListAdapter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.data.PersonBaseInfoData;
import com.ralreno.oncon.data.PersonInfoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.ContactDao;
import unnamed.MemberHelper;
import unnamed.UserSession;

public class BlackListActivity extends BaseActivity {
    private ListView listView;
    private ArrayList<String> mobiles;
    private BlackListAdapter adapter;
    /**
     * Created with the activity instance on the main thread, so its messages are handled there.
     */
    private BlackListHandler handler = new BlackListHandler(this);

    /**
     * what codes that loadBlackList() sends to BlackListHandler, each carrying the ApiResult in
     * obj.
     */
    private static final int MSG_LOAD_OK = 0x01;
    private static final int MSG_LOAD_ERROR = 0x02;

    static class BlackListHandler extends Handler {

        WeakReference<BlackListActivity> activityRef;

        BlackListHandler(BlackListActivity activity) {
            activityRef = new WeakReference<BlackListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both cases first hide the progress dialog that loadBlackList() opened.
            BlackListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ApiResult result = (ApiResult) msg.obj;
            switch (msg.what) {
                case MSG_LOAD_OK:
                    activity.hideProgressDialog();
                    // The result data is cast to a list of number strings. A null or empty list
                    // shows "no data" and leaves the adapter unset, so nothing can be tapped.
                    activity.mobiles = (ArrayList<String>) result.getData();
                    if( activity.mobiles != null &&  activity.mobiles.size()>0){
                        activity.adapter = new BlackListAdapter(activity, activity.mobiles);
                        activity.listView.setAdapter(activity.adapter);
                    }else{
                        activity.toastToMessage(activity.getResources().getString(R.string.no_data));
                    }
                    break;
                case MSG_LOAD_ERROR:
                    activity.hideProgressDialog();
                    // An empty server message falls back to the server-no-response text.
                    if(TextUtils.isEmpty(result.getMessage())){
                        activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
                    }else{
                        activity.toastToMessage(result.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void loadBlackList(){
        // The API call runs on a separate thread, and its result only reaches the views through
        // the handler.
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiConstants api = new  ApiConstants(BlackListActivity.this);
                ApiResult apiResult = api.getBlackList();
                // Only status "0" counts as success. Any other status, including null, sends the
                // same result as MSG_LOAD_ERROR.
                if ("0".equals(apiResult.getStatus())) {
                    Message msg = Message.obtain();
                    msg.obj = apiResult;
                    msg.what = MSG_LOAD_OK;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = apiResult;
                    msg.what = MSG_LOAD_ERROR;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void initContentView() {
         initContentView(R.layout.activity_blacklist);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.black_list);
    }

    public static boolean isInPersonalContacts(String mobile) {
        // Searches the current user's members for the number as given, then after
        // StringUtils.normalizeNumber. It returns true on the first non-empty result and false if
        // both are empty.
        List memberBeans = new MemberHelper(
                UserSession.getInstance().getUsername()).listByMobile(mobile);
        if (memberBeans != null && memberBeans.size() > 0) {
            return true;
        }
        String bNumber = StringUtils.normalizeNumber(mobile);
        List memberBeans1 = new MemberHelper(
                UserSession.getInstance().getUsername()).listByMobile(bNumber);
        if (memberBeans1 != null && memberBeans1.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean isInPersonDb(String mobile) {
        // Same two-pass lookup as isInPersonalContacts(), but against ContactDao.
        List memberBeans = ContactDao.getInstance(
                MyApplication.getInstance()).queryByMobile(mobile);
        if (memberBeans != null && memberBeans.size() > 0) {
            return true;
        }
        String bNumber = StringUtils.normalizeNumber(mobile);
        List memberBeans1 = ContactDao.getInstance(
                MyApplication.getInstance()).queryByMobile(bNumber);
        if (memberBeans1 != null && memberBeans1.size() > 0) {
            return true;
        }
        return false;
    }

    private void setListener(){
        // The contact database is checked before the personal contacts, and both branches open the
        // detail screen for the tapped number. A number found in neither does nothing on tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 if (isInPersonDb(mobiles.get(position))) {
                    ContactHelper.showPersonDetail(
                            BlackListActivity.this, mobiles.get(position));
                } else if (isInPersonalContacts(mobiles.get(position))) {
                    PersonBaseInfoData personBaseInfo = new PersonInfoData();
                    personBaseInfo.mobile = mobiles.get(position);
                    personBaseInfo.name = ContactController.getInstance(
                            MyApplication.getInstance()).getDisplayName(mobiles.get(position));
                    ContactHelper.showPersonDetail(
                            BlackListActivity.this, personBaseInfo.mobile);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.common_title_TV_left) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setListener() runs after the load has started. Taps are only possible once the handler
        // has filled mobiles and set the adapter.
        super.onCreate(savedInstanceState);
        initContentView();
        initView();
        loadBlackList();
        setListener();
    }
}
