/*
 * Lets the user pick members of one group, whose id arrives in the "data" extra, and returns the
 * picks as a map under "selected". onCreate wires the views and seeds the selection from the
 * incoming "selected" extra. It then runs LoadMembersTask, which builds display entries off the
 * main thread from the group's member mobiles and three name maps. onPostExecute gives the list to
 * the indexed adapter and, through the adapter callback, to the search fragment. selectedMembers
 * is one map instance shared with the adapter and the search fragment. Both report changes through
 * CountListener, which keeps the title counter current.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.AccountManager;
import unnamed.ContactDao;
import unnamed.MemberHelper;

/**
 * 群成员列表界面
 */
public class GroupMemberListActivity extends FragmentBaseActivity {

    private IndexableLayout indexableLayout;
    private GroupMemberAdapter adapter;
    /**
     * Cleared and refilled in place by buildMembers on the task's background thread; the adapter
     * and the search fragment are handed this same list object.
     */
    ArrayList<GroupMemberData> members = new ArrayList<>();

    /**
     * Chosen members keyed by string; the same instance goes to the adapter and the search
     * fragment, so a pick made in either view shows up here and in the counter.
     */
    private HashMap<String, GroupMemberData> selectedMembers = new HashMap<>();

    SearchGroupMemberListFragment searchFragment;//搜索结果界面
    SearchBar searchBar;//搜索框

    TitleView titleView;
    private String groupId = "";
    private ExtendedGroupInfo group;
    /**
     * Group member mobiles in group order; buildMembers turns each one into exactly one
     * GroupMemberData.
     */
    private ArrayList<String> memberMobiles = new ArrayList<String>();
    LinkedHashMap<String, String> remarkNames;
    LinkedHashMap<String, String> accountNames;
    LinkedHashMap<String, FriendData> friendsByMobile;
    private ImageView waitImage;
    private FrameLayout listContainer;
    private MemberHelper contactHelper;
    private ContactDao friendManager;

    public void initContentView() {
        setContentView(R.layout.app_luckypacket_member_list);
    }

    public void initView() {
        // Given to both the adapter and the search fragment, so a selection change in either view
        // redraws the "(n/max)" title counter.
        CountListener countListener = new CountListener() {
            @Override
            public void onCountChanged() {
                updateSelectedCount();
            }
        };

        titleView = (TitleView) findViewById(R.id.title);
        indexableLayout = (IndexableLayout) findViewById(R.id.indexableLayout);

        searchFragment = (SearchGroupMemberListFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        searchFragment.countListener = countListener;
        waitImage = (ImageView) findViewById(R.id.wait_pg);
        listContainer = (FrameLayout) findViewById(R.id.List_FL);
        searchBar = (SearchBar) findViewById(R.id.search_bar);

        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupMemberAdapter(this);
        // Reads the field value 20, which is already set when the activity is constructed, before
        // onCreate calls this method.
        adapter.maxSelectCount = maxSelectCount;
        adapter.countListener = countListener;
        // The adapter's remarkNames slot receives the selection map, not a name map.
        adapter.remarkNames = selectedMembers;
        indexableLayout.setAdapter(adapter);

        searchBar.editText.setHint(R.string.at_search_hint);
        if (contactHelper == null) {
            contactHelper = new MemberHelper(AccountManager.getInstance().getSession());
        }
        indexableLayout.setOverlayStyle_MaterialDesign(Color.RED);
        indexableLayout.setCompareMode(3);
    }

    /**
     * Upper bound shown in the counter and passed to the adapter; the confirm check in onClick
     * compares against the literal 20, not this field.
     */
    int maxSelectCount = 20;

    private void initSearch() {
        // Starts hidden, so the full indexed list is what shows first.
        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();

        // Non-blank text shows the results fragment, and blank or whitespace-only text hides it;
        // the raw query, spaces included, is forwarded in both cases.
        searchBar.textChangedListener = new SearchBar.TextChangedListener() {
            @Override
            public void textChanged() {
                String query = searchBar.editText.getText().toString();
                if (query.trim().length() > 0) {
                    if (searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                    }
                } else {
                    if (!searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                    }
                }
                searchFragment.bindQueryText(query);
            }
        };
    }

    /**
     * Creates the adapter on demand if initView has not made one; that fallback adapter receives
     * only the selection map, without maxSelectCount or countListener. The callback passed to p
     * hands the same members list to the search fragment.
     */
    private void refreshList() {

        if (adapter != null) {
            adapter.p(members, list -> {
                searchFragment.bindDatas(members);
            });
        } else {
            adapter = new GroupMemberAdapter(this);
            adapter.remarkNames = selectedMembers;
            indexableLayout.setAdapter(adapter);
            adapter.p(members, list -> {
                searchFragment.bindDatas(members);
            });
        }
    }

    @Override
    public void onBackPressed() {
        // While search results are showing, back clears the query, hides the fragment and calls
        // adapter.g instead of leaving the screen.
        if (!searchFragment.isHidden()) {
            searchBar.editText.setText("");
            getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
            adapter.g();
            return;
        }

        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.common_title_TV_left) { //左按钮
            setResult(RESULT_CANCELED, null);
            finish();
        } else if (id == R.id.common_title_TV_right) {
            // 确认 传递数据回去，并关闭当前界面
            if (selectedMembers.size() == 0) {
                toastToMessage(R.string.please_choose_contacts);
                return;
            }
            // Rejects an empty selection and any selection over 20; for example, 21 picks show the
            // limit toast and the screen stays open.
            if (selectedMembers.size() > 20) {
                toastToMessage(R.string.no_more_than_20_receivers_selected);
                return;
            }
            Intent i = new Intent();
            // The whole HashMap travels as a Serializable extra under the same "selected" key that
            // setValue reads.
            i.putExtra("selected", selectedMembers);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: initView creates the adapter and finds searchFragment, which
        // setValue, setListener and initSearch all use, and the task starts last so its result
        // finds everything wired.
        initContentView();

        // doInBackground reads friendManager, so it has to exist before the task starts.
        friendManager = ContactDao.getInstance(MyApplication.getInstance());
        initView();
        setValue();
        setListener();
        initSearch();
        showProgressDialog(R.string.wait, true);
        // Passing false skips the server member query and reads the members the group object
        // already holds.
        new LoadMembersTask(false).execute();
    }

    public void setListener() {
        adapter.q(new me.yokeyword.indexablerv.d.b<GroupMemberData>() {
            @Override
            public void a(View v, int originalPosition, int currentPosition, GroupMemberData entity) {

            }
        });

        searchBar.listener = new SearchBar.SearchListener() {
            @Override
            public void search() {
                // Unlike a text change, an explicit search shows the fragment even for a blank
                // query.
                String query = searchBar.editText.getText().toString();

                if (searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                }

                searchFragment.bindQueryText(query);
            }

            @Override
            public void clear() {
                if (!searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                }
                searchFragment.bindQueryText("");

                // Mirrors onBackPressed: hides the results, resets the query to "" and calls
                // adapter.g.
                adapter.g();
            }
        };
    }

    public void setValue() {
        // The rotate animation is started and then cleared at once, so the wait image ends up
        // hidden and still.
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        waitImage.startAnimation(mAnimation);
        waitImage.setVisibility(View.GONE);
        waitImage.clearAnimation();
        groupId = this.getIntent().getStringExtra("data");
        group = ImData.getInstance().getGroup(groupId);

        listContainer.setVisibility(View.VISIBLE);
        // On first creation the list is still empty at this point, so this branch only runs if
        // members were already loaded.
        if (members != null && members.size() > 0) {
            refreshList();
        }

        selectedMembers.clear();
        // The incoming map is copied into the shared map instead of replacing it, so the adapter
        // and the fragment keep their reference; the earlier clear drops any stale picks.
        HashMap<String, GroupMemberData> selecedIn = (HashMap<String, GroupMemberData>) getIntent().getSerializableExtra("selected");
        selectedMembers.putAll(selecedIn);
        searchFragment.setSelectedMembers(selectedMembers);

        updateSelectedCount();
    }

    private void updateSelectedCount() {
        //已选择
        titleView.setRightValue("(" + selectedMembers.size() + "/" + maxSelectCount + ")");
        titleView.rightTextView.setTextColor(Color.WHITE);
    }

    public interface CountListener {
        void onCountChanged();
    }

    class LoadMembersTask extends AsyncTask<String, Integer, String> {

        /**
         * When true, the group's members are queried from the server before they are read.
         */
        boolean fromServer = false;

        LoadMembersTask(boolean fromServer) {
            this.fromServer = fromServer;
        }

        @Override
        protected String doInBackground(String... params) {
            // Any failure is only logged; the method still returns "" and onPostExecute runs with
            // whatever members holds.
            try {
                if (fromServer) {
                    GroupManager.chatroom_members_query2(group);
                }

                memberMobiles = group.getAllMembers();

                remarkNames = contactHelper.getMobileToNameMap();
                // Names for the user's enterprise code, keyed by mobile; buildMembers prefers
                // these over remarkNames.
                accountNames = contactHelper.getMobileToNameMapByEnterCode(MyApplication.getInstance().settings.getEnterCode());
                Log.debug("Test", System.currentTimeMillis() + "----查询企业所有人的姓名和手机号完成!!!");

                friendsByMobile = friendManager.getFriendsByMobile("");
                buildMembers(remarkNames, accountNames, friendsByMobile);

            } catch (Exception e) {
                Log.error(e);
            }
            return "";
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();

            // Nothing is bound when loading failed or the group has no members, so the list keeps
            // its earlier contents.
            if (members != null && members.size() > 0) {

                refreshList();
            }
        }
    }

    /**
     * Refills members with one entry per mobile. The nickname follows this precedence: enterprise
     * name, then remark name, then friend contactName, then the mobile itself. For example, mobile
     * "100" with no enterprise or remark name and a friend whose contactName is "Sales" gets nick
     * "Sales", while the entry's mobile stays "100".
     */
    private void buildMembers(LinkedHashMap<String, String> remarkNames, LinkedHashMap<String, String> accountNames, LinkedHashMap<String, FriendData> friendsByMobile) {
        FriendData friend;
        members.clear();
        String name;
        String mobile;

        for (int i = 0; i < memberMobiles.size(); i++) {
            mobile = memberMobiles.get(i);
            GroupMemberData member = new GroupMemberData();
            // Stored before the fallback below reuses the local mobile variable, so the entry's
            // mobile is never replaced by a contact name.
            member.setMobile(mobile);

            name = accountNames.get(mobile);
            if (TextUtils.isEmpty(name)) {
                name = remarkNames.get(mobile);
                if (TextUtils.isEmpty(name)) {
                    // 没有名称时用好友名，再没有则用手机号
                    friend = friendsByMobile.get(mobile);
                    if (friend != null && !TextUtils.isEmpty(friend.contactName)) {
                        // Reassigning the loop variable only affects the name fallback, because
                        // setMobile has already run.
                        mobile = friend.contactName;
                    }
                    name = mobile;
                }
            }

            member.setNick(name);
            // Builds one array slot per character of the nick, each filled by k.b on that single
            // character; a three-character nick yields a three-element array.
            try {
                int len = name.length();
                String[] pinyin = new String[len];
                for (int j = 0; j < len; j++) {
                    pinyin[j] = me.yokeyword.indexablerv.k.b(name.substring(j, j + 1));
                }
                member.setPinyins(pinyin);
            } catch (Throwable e) {
                Log.error(e);
            }

            members.add(member);
        }
    }
}
