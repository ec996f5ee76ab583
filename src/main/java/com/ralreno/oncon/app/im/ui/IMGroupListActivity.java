/*
 * Lists the user's contact groups from ImData and keeps the list current by listening to group
 * manager events. In normal mode tapping a row opens IMGroupMessageListActivity for that group and
 * the title's right button opens a chat screen. When started through start with fromJs true, rows
 * become checkable, checked groups are collected by id, and the title buttons return either null
 * or a JSON selection to the static callback. Join and leave events change groupList on the UI
 * thread; these and most other events post MSG_REFRESH so ListHandler redraws the adapter.
 * onCreate must read fromJs before building views, values and listeners.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.js.handler.JSHandlerListener;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.app.im.contact.GroupAdapter;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatOpener;
import unnamed.ComponentRegistry;

public class IMGroupListActivity extends BaseActivity implements
        SIXmppGroupManagerListener, AdapterView.OnItemClickListener {


    private ListView listView;

    private GroupAdapter groupAdapter;

    private ArrayList<SIXmppGroupInfo> groupList;
    private boolean fromJs = false;
    /**
     * Created only in JS mode, mapping group id to group name. Being a HashMap, the returned list
     * order is not the order of selection.
     */
    private HashMap<String, String> selectedGroups;
    private TitleView titleView;

    /**
     * Static, so it is shared by every instance and replaced by each start call.
     */
    private static JSHandlerListener callback;

    /**
     * Stores the callback before launching, so the new screen reports to the most recent caller.
     */
    public static void start(Context context, boolean fromJs, JSHandlerListener call) {
        callback = call;
        Intent intent = new Intent(context, IMGroupListActivity.class);
        intent.putExtra("FromJS", fromJs);
        context.startActivity(intent);
    }

    public void initContentView() {
        setContentView(R.layout.app_im_group_list);
    }

    public void initViews() {
        listView = (ListView) findViewById(R.id.im_group_list_LV);
        // In JS mode the right title view shows a finish icon instead of its default look.
        if (fromJs) {
            titleView = (TitleView) findViewById(R.id.im_group_list_title);
            titleView.getRightView().setBackground(ComponentRegistry.getInstance().getDrawable(R.drawable.ic_finish));
        }
    }

    @Override
    public void joinMember(final String group_id, ArrayList<String> arrayList) {
        // Only redraws; groupList itself is not changed for membership events.
        handler.obtainMessage(IMGroupListActivity.MSG_REFRESH).sendToTarget();
    }

    @Override
    public void joinNewGroup(SIXmppGroupInfo group) {
        // Group events may arrive off the main thread, so groupList, the adapter's own list, is
        // changed on the UI thread.
        runOnUiThread(() -> {
            try {
                boolean flag = false;
                // A group already present by groupid is not added again.
                for (SIXmppGroupInfo temp : groupList) {
                    if (group.groupid.equals(temp.groupid)) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    groupList.add(group);
                }
            } catch (Exception e) {
            }
        });
        // The list change is queued to the main thread first, or runs at once if already there, so
        // this refresh is handled after it.
        handler.obtainMessage(IMGroupListActivity.MSG_REFRESH).sendToTarget();
    }

    @Override
    public void leaveGroup(String group_id, String memberId) {
        // As in joinNewGroup, groupList is changed on the UI thread.
        runOnUiThread(() -> {
            SIXmppGroupInfo g = null;
            try {
                for (SIXmppGroupInfo tempG : groupList) {
                    // A group id not in the list leaves it unchanged.
                    if (group_id.equals(tempG.groupid)) {
                        g = tempG;
                        break;
                    }
                }
                if (g != null) {
                    groupList.remove(g);
                }
            } catch (Exception e) {
            }
        });
        handler.obtainMessage(IMGroupListActivity.MSG_REFRESH).sendToTarget();
    }

    @Override
    public void queryMember(String group_id) {
        handler.obtainMessage(IMGroupListActivity.MSG_REFRESH).sendToTarget();
    }

    @Override
    public void removeMember(final String group_id, final String member_id) {
        handler.obtainMessage(IMGroupListActivity.MSG_REFRESH).sendToTarget();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            // Back in JS mode reports null to the callback before closing.
            if (fromJs) {
                if (callback != null) {
                    callback.dealed(null);
                }
                finish();
            } else {
                AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.EVENT_GROUP_LIST_BACK, null, null);
                finish();
            }
        } else if (id == R.id.common_title_TV_right) {
            if (fromJs) {
                // With nothing selected and a callback set, only a toast is shown; the activity
                // still closes below without calling the callback.
                if (selectedGroups.size() == 0 && callback != null) {
                    toastToMessage(R.string.select_one_above);
                } else {
                    // Builds {"status":"1","list":[{"groupid":...,"groupname":...}]} from the
                    // selection.
                    JSONArray groups = new JSONArray();
                    for (Map.Entry<String, String> group : selectedGroups.entrySet()) {
                        try {
                            JSONObject g = new JSONObject();
                            g.put("groupid", group.getKey());
                            g.put("groupname", group.getValue());
                            groups.put(g);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    JSONObject res = new JSONObject();
                    try {
                        res.put("status", "1");
                        res.put("list", groups);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.dealed(res);
                    }
                }
                // Closes after either branch in JS mode.
                finish();
            } else {
                AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.EVENT_GROUP_LIST_SELECT, null, null);
                startActivity(ChatOpener.getChatIntent(IMGroupListActivity.this));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fromJs is read before initViews and setValues, which both branch on it.
        fromJs = getIntent().getBooleanExtra("FromJS", false);
        initContentView();
        initViews();
        setValues();
        // setListeners must follow setValues because it assigns a listener on groupAdapter, which
        // setValues creates.
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops group manager callbacks into this finished activity.
        ImCoreManager.getInstance().getGroupChatManager().removeGroupManagerListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        // The position indexes groupList, the same list the adapter shows.
        Intent intent = new Intent(IMGroupListActivity.this, IMGroupMessageListActivity.class);
        intent.putExtra(
                "data",
                groupList.get(postion).groupid);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.setCurrentPage(AnalyticsEvent.PAGE_GROUP_LIST);
    }

    public void setListeners() {
        ImCoreManager.getInstance().getGroupChatManager().addGroupManagerListener(this);
        listView.setOnItemClickListener(this);
        if (fromJs) {
            GroupAdapter.OnItemCheckedListener listener = new GroupAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int position, boolean ischeck) {
                    // Checks are keyed by group id; the containsKey test keeps the name stored
                    // when the group was first checked.
                    if (selectedGroups != null) {
                        if (ischeck) {
                            if (!selectedGroups.containsKey(groupAdapter.groups.get(position).groupid)) {
                                selectedGroups.put(groupAdapter.groups.get(position).groupid,
                                        groupAdapter.groups.get(position).name);
                            }
                        } else {
                            if (selectedGroups.containsKey(groupAdapter.groups.get(position).groupid)) {
                                selectedGroups.remove(groupAdapter.groups.get(position).groupid);
                            }
                        }
                    }
                }
            };
            groupAdapter.checkedListener = listener;
        }
    }

    /**
     * Static with a weak reference so queued refresh messages do not keep a finished activity
     * alive.
     */
    private static class ListHandler extends Handler {
        WeakReference<IMGroupListActivity> activityRef;

        ListHandler(IMGroupListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IMGroupListActivity mActivity = activityRef.get();
            if (mActivity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH:
                    // Skipped if no adapter has been built yet.
                    if (mActivity.groupAdapter != null) {
                        mActivity.groupAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    ListHandler handler = new ListHandler(this);
    private static final int MSG_REFRESH = 1;

    /**
     * The list instance is reused and refilled, so an adapter built earlier keeps showing the same
     * object.
     */
    public void setValues() {
        if (fromJs) {
            selectedGroups = new HashMap<String, String>();
        }
        if (groupList == null) {
            groupList = new ArrayList<SIXmppGroupInfo>();
        } else {
            groupList.clear();
        }
        groupList.addAll(com.ralreno.oncon.app.im.data.ImData.getInstance().getContactGroups());
        if (groupAdapter == null) {
            groupAdapter = new GroupAdapter(this, groupList);
            if (fromJs) {
                // Makes rows checkable; the check listener itself is set in setListeners.
                groupAdapter.checkable = true;
            }
            listView.setAdapter(groupAdapter);
        } else {
            if (fromJs) {
                groupAdapter.checkable = true;
            }
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void queryAllGroups() {
        //not in use in IMGroupListActivity;
    }

    @Override
    public void updGroupName(String group_id, String groupname) {
        // A rename only needs a redraw since the list holds the group objects.
        handler.obtainMessage(IMGroupListActivity.MSG_REFRESH).sendToTarget();
    }

    @Override
    public void updMemberNickname(String group_id, String member_id, String groupnickname) {
        //not in use in IMGroupListActivity;
    }

    @Override
    public void updRoleType(String groupId, String memberId, SIXmppGroupInfo.RoleType roleType) {
        //not in use in IMGroupListActivity;
    }
}
