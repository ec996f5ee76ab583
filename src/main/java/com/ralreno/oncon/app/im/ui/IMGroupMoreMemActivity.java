/*
 * Lists every member of one group in a grid, filters it by a typed keyword, and keeps it in step
 * with group events. onCreate reads the group id from the intent extras, builds the views,
 * registers a group-manager listener and a search listener, then binds the cached group and asks
 * the core manager to query the chatroom's members. Group callbacks for this group either rebuild
 * the searchable rows in memberRows or post MSG_REFRESH, and MemberHandler then rebinds the
 * adapter; a leave event closes the screen instead. Searches run in a SearchTask that reads
 * memberRows while holding the activity's monitor, the same lock refreshMembers holds while
 * rebuilding them.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.im.util.PinyinComparator;
import com.ralreno.oncon.data.PauseOnScrollListener;
import com.ralreno.oncon.widget.HeaderGridView;
import com.ralreno.oncon.widget.SearchBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.ChatOpener;

/**
 * 更多的群成员信息
 */
public class IMGroupMoreMemActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The only message MemberHandler acts on; it makes the handler rebind the adapter to the
     * group's full owner and member lists.
     */
    private static final int MSG_REFRESH = 10;
    private String groupId;
    private HeaderGridView gridView;
    private MemberAdapter adapter;

    private ExtendedGroupInfo groupInfo;

    // Each row: member id, display name, pinyin, upper-case initial
    ArrayList<String[]> memberRows = new ArrayList<>();
    SearchBar searchBar;
    private SIXmppGroupManagerListener groupListener;
    private ChatOpener groupHelper;
    /**
     * Created with the activity on the main thread, so bindGroup calls posted from group callbacks
     * run there; the weak reference keeps a queued message from holding the activity.
     */
    private MemberHandler handler = new MemberHandler(this);

    /**
     * Re-runs the search with whatever text is left; with an empty box the task returns every
     * member and the add and remove items come back.
     */
    private void clearSearch() {
        doSearch();
    }

    /**
     * Does nothing until bindGroup has created the adapter, which needs the group in the cache.
     * The progress dialog shown here is hidden in SearchTask.onPostExecute whether or not the
     * update succeeds.
     */
    private void doSearch() {
        if (adapter == null) {
            return;
        }
        showProgressDialog(R.string.wait, false);
        String s = searchBar.searchEdit.getText().toString();
        adapter.setShowEditItems(TextUtils.isEmpty(s));
        new SearchTask().execute(s);
    }

    private void initView() {
        setContentView(R.layout.app_im_group_more_mem);
        gridView = findViewById(R.id.im_group_setting_GridView_list);
        gridView.setOnScrollListener(new PauseOnScrollListener());
        searchBar = findViewById(R.id.search_bar);
    }

    /**
     * Rebuilds every row from the group's owners and members, so members who have left drop out of
     * the search rows.
     */
    private synchronized void refreshMembers() {
        // Synchronized on the activity so SearchTask never walks memberRows while they are
        // cleared. If the group is not cached, the previous rows stay as they are.
        ExtendedGroupInfo info = ImData.getInstance().getGroup(groupId);
        if (info == null) {
            return;
        }
        memberRows.clear();
        ArrayList<String> members = new ArrayList<>();
        members.addAll(info.getAllMembers());
        for (String member : members) {
            String[] row = new String[4];
            row[0] = member;
            row[1] = ImData.getInstance().getImController().getMemberName(member);
            row[2] = me.yokeyword.indexablerv.k.b(row[1]);
            // Row three holds the upper-cased first character of row two, so a row two of "zhang"
            // gives "Z".
            row[3] = String.valueOf(Character.toUpperCase(row[2].charAt(0)));
            memberRows.add(row);
        }
        try {
            // A failed sort is logged and the rows keep their build order, so the refresh still
            // completes.
            Collections.sort(memberRows, new PinyinComparator());
        } catch (Exception e) {
            Log.logThrowable(e);
        }
    }

    /**
     * Creates the adapter once, on the first call that finds the group, then on every call hands
     * it the full member and owner lists rather than any search result.
     */
    private void bindGroup() {
        groupInfo = ImData.getInstance().getGroup(groupId);
        if (groupInfo == null) {
            return;
        }
        if (adapter == null) {
            adapter = new MemberAdapter(this, new ArrayList<String>(), new ArrayList<String>());
            adapter.setGroupInfo(groupInfo);
            adapter.setGridView(gridView);
            gridView.setAdapter(adapter);
        }
        adapter.setMembers(groupInfo.members, groupInfo.owners);
    }

    /**
     * Binds whatever the cache holds now; the queried member list arrives later through
     * queryMember, which rebuilds the rows and posts a refresh.
     */
    private void loadData() {
        bindGroup();
        ImCoreManager.getInstance().queryChatroomMembers(groupId);
    }

    private void setListeners() {
        gridView.setOnItemClickListener(this);

        // Each callback acts only when its group id matches this screen's. Only queryMember and
        // updMemberNickname rebuild memberRows; removals, joins and role changes just rebind the
        // grid, so search rows keep their last contents until the next rebuild.
        groupListener = new SIXmppGroupManagerListener() {

            @Override
            public void queryMember(String groupid) {
                if (groupId.equals(groupid)) {
                    refreshMembers();
                    handler.sendEmptyMessage(MSG_REFRESH);
                }
            }

            @Override
            public void removeMember(String groupid, String jid) {
                if (groupId.equals(groupid)) {
                    handler.sendEmptyMessage(MSG_REFRESH);
                }
            }

            @Override
            public void leaveGroup(String groupid, String jid) {
                if (groupId.equals(groupid)) {
                    finish();
                }
            }

            @Override
            public void joinMember(String groupid, ArrayList<String> jid) {
                if (groupId.equals(groupid)) {
                    handler.sendEmptyMessage(MSG_REFRESH);
                }
            }

            @Override
            public void joinNewGroup(SIXmppGroupInfo sig) {
                if (groupId.equals(sig.groupid)) {
                    handler.sendEmptyMessage(MSG_REFRESH);
                }
            }

            @Override
            public void updMemberNickname(String groupid, String memberMobile, String nickName) {
                if (groupId.equals(groupid)) {
                    refreshMembers();
                    handler.sendEmptyMessage(MSG_REFRESH);
                }
            }

            @Override
            public void updRoleType(String groupid, String jid, SIXmppGroupInfo.RoleType role) {
                if (groupId.equals(groupid)) {
                    handler.sendEmptyMessage(MSG_REFRESH);
                }
            }

            @Override
            public void queryAllGroups() {
            }

            @Override
            public void updGroupName(String id, String name) {
            }

        };
        // Registered here and removed in onDestroy; without the removal the manager would keep
        // calling into a finished activity.
        ImCoreManager.getInstance().getGroupChatManager()
                .addGroupManagerListener(groupListener);

        // Both the clear and the search actions end in doSearch, which reads the current text of
        // the box.
        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void clear() {
                clearSearch();
            }

            @Override
            public void search() {
                doSearch();
            }
        };
    }

    /**
     * The left title button closes the screen; every click is still passed to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras groupId stays null.
        if (extras != null) {
            groupId = extras.getString("groupId");
        } else {
            groupId = null;
        }
        groupHelper = new ChatOpener(this);

        initView();
        setListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        if (groupListener != null) {
            ImCoreManager.getInstance().getGroupChatManager()
                    .removeGroupManagerListener(groupListener);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks act only in NORMAL mode; every other adapter mode ignores them.
        switch (adapter.getMode()) {
            case NORMAL:
                // An item is either the "add" or "remove" marker or a member id string; the marker
                // checks come first because markers are strings too.
                Object itemObject = adapter.getItem(position);
                // 添加
                if ("add".equals(itemObject)) {
                    Intent intent = new Intent(IMGroupMoreMemActivity.this, ContactMsgCenterActivity2.class);
                    intent.putExtra("launch", 1);
                    intent.putExtra("groupid", groupId);
                    startActivity(intent);
                } else if ("remove".equals(itemObject)) {// 删除
                    Intent intent = new Intent(this, IMGroupMemDelActivity.class);
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                } else if (itemObject instanceof String) {// 成员
                    String itemPhone = (String) itemObject;
                    // The member id is passed through formatPhoneNumber before the member info
                    // screen is opened for this group.
                    itemPhone = MessageUtils.formatPhoneNumber(itemPhone);
                    groupHelper.openMemberInfo(this, itemPhone, groupId);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first empties a non-empty search box and consumes the key; only with an empty box
        // does back leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String s = searchBar.searchEdit.getText().toString();
            if (!StringUtils.isEmpty(s)) {
                searchBar.searchEdit.setText("");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 查询
    class SearchTask extends AsyncTask<String, Integer, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... s) {
            String keyword = s[0];
            ArrayList<String> subList = new ArrayList<String>();
            try {
                if (TextUtils.isEmpty(keyword)) {
                    return groupInfo.getAllMembers();
                } else {
                    synchronized (IMGroupMoreMemActivity.this) {
                        for (String[] row : memberRows) {
                            if (row[0].indexOf(keyword) > -1 || row[1].indexOf(keyword) > -1) {
                                subList.add(row[0]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.logThrowable(e);
            }
            return subList;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            try {
                // The adapter puts every owner it is given first, so only the owners found are given.
                ArrayList<String> owners = new ArrayList<String>(groupInfo.owners);
                // Keeps only owners present in the result: owners [A, B] with result [B, C] become
                // [B].
                owners.retainAll(result);
                adapter.setMembers(result, owners);
            } catch (Exception e) {
                Log.logThrowable(e);
            } finally {
                hideProgressDialog();
            }
        }
    }

    /**
     * Holds only a weak reference, and any exception while handling a message is printed and
     * dropped.
     */
    static class MemberHandler extends Handler {

        WeakReference<IMGroupMoreMemActivity> activityRef;


        MemberHandler(IMGroupMoreMemActivity activity) {

            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final IMGroupMoreMemActivity activity = activityRef.get();
                if (msg.what == MSG_REFRESH) {
                    activity.bindGroup();
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
