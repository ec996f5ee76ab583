/*
 * Shows the members of one group in an indexed, searchable list and returns the chosen member to
 * the caller as an "@name " AtData result. onCreate runs initView, setValue, setListener and
 * initSearch in that order. setValue starts LoadMembersTask, which loads several mobile-to-name
 * sources, the group info and the member mobiles in the background, and buildMemberList resolves a
 * display nick for each mobile. onPostExecute hands the new memberList to refreshMemberList, which
 * feeds the member adapter, the search fragment and the header row. Identity updates arrive
 * through onAuthChanged and are posted to updateHandler, which renames the matching member and
 * refreshes the list.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.SearchContactFragment;
import com.ralreno.oncon.adapter.MemberIndexAdapter;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.FriendController;
import com.ralreno.oncon.controller.UserSafetyAuthController;
import com.ralreno.oncon.data.AtData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexablerv.IndexableLayout;
import me.yokeyword.indexablerv.b;
import me.yokeyword.indexablerv.d;

import unnamed.AuthCallback;
import unnamed.ContactDao;
import unnamed.MemberHelper;
import unnamed.UserSafetyAuth;
import unnamed.UserSession;

/**
 * 群成员列表，用于选择要@的成员
 **/
public class IMGroupMemberListActivity extends FragmentBaseActivity implements AuthCallback {
    public static final int REQUEST_SELECT = 10000;
    /**
     * Set both when a member is picked and, with no data, when the left title button is tapped.
     */
    public static final int RESULT_SELECTED = 10001;
    /**
     * Replaced as a whole by buildMemberList on the task's background thread, then read by
     * refreshMemberList and edited by updateHandler.
     */
    private ArrayList<GroupMemberData> memberList = new ArrayList<GroupMemberData>();
    private IndexableLayout indexableLayout;
    private FrameLayout listContainer;
    private ImageView waitProgress;
    private AnimationDrawable loadingAnimation;
    private MemberIndexAdapter memberAdapter;
    private String fromSource;
    private String groupId;
    // 获取数据库数据
    private FriendController linkManController;
    private MemberHelper dataManager;
    private ExtendedGroupInfo groupInfo;
    /**
     * Member mobiles in the order getAllMembers returns them; loadMembers clears the old list
     * first and sets an empty list when groupInfo is null.
     */
    private ArrayList<String> memberMobiles;
    private ContactDao friendController;
    /**
     * Mobile-to-name lookups filled by LoadMembersTask: enterprise names from the helper, local
     * names for the current enter code, and local contacts queried with an empty filter.
     */
    LinkedHashMap<String, String> enterpriseNames;
    LinkedHashMap<String, String> localNames;
    LinkedHashMap<String, FriendData> localFriends;

    private SearchBar searchBar;
    private SearchContactFragment searchFragment;
    /**
     * Keyed by friend.mobile, so a later friend with the same mobile overwrites an earlier one; it
     * is never cleared, so a forced reload adds to the old entries.
     */
    LinkedHashMap<String, LinkManFriend> linkManFriends = new LinkedHashMap<String, LinkManFriend>();
    /**
     * Keyed by main mobile; replaced by the cached auth map when identity is enabled, and updated
     * by onAuthChanged.
     */
    Map<String,UserSafetyAuth> identityInfos = new LinkedHashMap<String,UserSafetyAuth>();

    /**
     * Carries a UserSafetyAuth in msg.obj.
     */
    private static final int MSG_USER_UPDATE = 1;
    private me.yokeyword.indexablerv.n indexAdapter;
    /**
     * Header rows above the index; holds at most the single "all" item, because updateIndexView
     * clears it before adding.
     */
    List<GroupMemberData> displayMembers = new ArrayList<>();

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built the activity. Only the first member whose mobile equals auth.mainMobile is
     * renamed, because of the break. The list is redrawn only when a match was found.
     */
    private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_USER_UPDATE){
                try {
                    UserSafetyAuth auth = (UserSafetyAuth)msg.obj;
                    boolean dataChanged = false;
                    if(memberList != null){
                        for (GroupMemberData member : memberList) {
                            if(TextUtils.equals(member.getMobile(),auth.mainMobile)) {
                                member.setNick(auth.getName());
                                dataChanged = true;
                                break;
                            }
                        }
                    }
                    if(dataChanged){
                        refreshMemberList();
                    }
                }catch(Throwable t){
                    Log.e(t);
                }
            }
        }
    };

    /**
     * The search fragment starts hidden. A keyword that is blank after trimming hides it, and any
     * other keyword shows it. The untrimmed text is always passed on, so "  " hides the fragment
     * but still binds "  ".
     */
    private void initSearch(){
        final FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().hide(searchFragment).commit();
		searchBar.textChangeListener = new SearchBar.TextChangeListener() {
			
			@Override
			public void textChanged() {
				String keyword =  searchBar.editText.getText().toString() ;
		    	if(keyword.trim().length()>0){
		    		if(searchFragment.isHidden()){
		    			fm.beginTransaction().show(searchFragment).commit(); 
		    		}
		    	}else{//输入值空了，就可以隐藏搜索结果列表
		    		if(!searchFragment.isHidden()){
		    			fm.beginTransaction().hide(searchFragment).commit(); 
		    		}
		    	}
		    	searchFragment.bindQueryText(keyword);
				
			}
		};
    }

    private void selectMember(View v, GroupMemberData groupMember){
        String mobile = groupMember.getMobile();
        String name = ((TextView) v.findViewById(R.id.member_name)).getText().toString();
        AtData atData = new AtData();
        atData.membermobile = mobile;
        atData.memberName = "@" + ("all".equals(mobile)?getResources().getString(R.string.app_im_group_all_members):name) + " ";
        Intent data = new Intent();
        data.putExtra("atData", atData);
        setResult(RESULT_SELECTED, data);
        finish();
    }

    /**
     * initView already creates memberAdapter, so the else branch only runs if it was never set. In
     * both branches the callback rebinds the search fragment to the current memberList before the
     * header is updated.
     */
    private void refreshMemberList(){
        if(memberAdapter != null) {
            memberAdapter.p(memberList, new d.a<GroupMemberData>() {
                @Override
                public void a(List<b<GroupMemberData>> result) {
                    searchFragment.bindDatas(memberList);
                }
            });
        }else{
            memberAdapter = new MemberIndexAdapter(this);
            indexableLayout.setAdapter(memberAdapter);
            memberAdapter.p(memberList, new d.a<GroupMemberData>() {
                @Override
                public void a(List<b<GroupMemberData>> result) {
                    searchFragment.bindDatas(memberList);
                }
            });
        }
        updateIndexView();
    }

    // 从群消息进入时，在列表头部加入"all"项
    private synchronized void updateIndexView(){
        // The "all" row appears only when the activity was opened from a group message and the
        // current user is a member. With 12 member mobiles, its nick is the with-number string
        // formatted with 12. With a null or empty list, it is the plain string.
        if("from_group_message".equals(fromSource) && MessageUtils.isSelfGroupMember(groupInfo)) {
            displayMembers.clear();
            GroupMemberData membercontext = new GroupMemberData();
            membercontext.setMobile("all");
            membercontext.setNick(memberMobiles != null && memberMobiles.size() != 0 ?
                    getResources().getString(R.string.app_im_group_all_members_with_num, memberMobiles.size()) :
                    getResources().getString(R.string.app_im_group_all_members));
            displayMembers.add(membercontext);
        }

        // The index adapter is built once around displayMembers with the "☆" header tag, and its
        // clicks go to selectMember. Later calls reuse it.
        if(indexAdapter == null){
            indexAdapter = new me.yokeyword.indexablerv.n<>(memberAdapter, "☆", null, displayMembers);
            indexableLayout.s(indexAdapter);
            indexAdapter.t(new me.yokeyword.indexablerv.g.a<GroupMemberData>() {
            @Override
                public void a(View v, int originalPosition, GroupMemberData entity) {
                    selectMember(v, entity);
                }
            });
        }else{
            indexAdapter.j();
        }
    }



    /**
     * Nick priority: linkman remark first; the identity name overrides it when identity is enabled
     * and remoteNum is non-empty; then local name, enterprise name and local contact name. The
     * mobile is the fallback, so a number found in no source is listed under its own digits.
     */
    private void buildMemberList(LinkedHashMap<String, String> enterpriseNames,
                                 LinkedHashMap<String, String> localNames,
                                 LinkedHashMap<String, FriendData> localFriends,
                                 LinkedHashMap<String, LinkManFriend> linkManFriends,
                                 Map<String,UserSafetyAuth> identityInfos) {
        ArrayList<GroupMemberData> newList = new ArrayList<GroupMemberData>();
        for(int i = 0; i < memberMobiles.size(); i++) {
            String mobile = memberMobiles.get(i);
            String nick = "";
            GroupMemberData member = new GroupMemberData();
            member.setMobile(mobile);

            if (TextUtils.isEmpty(nick)) {
                LinkManFriend friend = linkManFriends.get(mobile);
                if (friend != null) {
                    nick = friend.remark;
                }
            }

            if(AppSettings.identityEnabled) {
                UserSafetyAuth auth = identityInfos.get(mobile);
                if (auth != null && !TextUtils.isEmpty(auth.remoteNum)) {
                    nick = auth.getName();
                }
            }

            if (TextUtils.isEmpty(nick)) {
                nick = localNames.get(mobile);
            }

            if (TextUtils.isEmpty(nick)) {
                nick = enterpriseNames.get(mobile);
            }

            if (TextUtils.isEmpty(nick)) {
                FriendData friend = localFriends.get(mobile);
                if (friend != null) {
                    nick = friend.contactName;
                }
            }

            member.setNick(TextUtils.isEmpty(nick) ? mobile : nick);
            newList.add(member);
        }
        // The finished list is swapped in with a single assignment, so readers never see a
        // half-built list.
        memberList = newList;
        Log.d("Test", System.currentTimeMillis() + "----从所有人员信息里获取当前成员的姓名完成!!!");
    }

    @Override
    public void onAuthChanged(UserSafetyAuth auth) {
        try {
            if (auth != null) {
                if(!TextUtils.isEmpty(auth.mainMobile)) {
                    UserSafetyAuth originalAuth =  null;
                    if(identityInfos != null
                            && (originalAuth = identityInfos.get(auth.mainMobile)) == null
                            || !TextUtils.equals(originalAuth.remoteNum, auth.remoteNum)){
                        identityInfos.put(auth.mainMobile, auth);
                        Message msg = updateHandler.obtainMessage(MSG_USER_UPDATE, auth);
                        msg.sendToTarget();
                    }
                }
            }
        }catch(Throwable t){
            Log.e(t);
        }
    }




    public void initContentView() {
        setContentView(R.layout.activity_im_group_member);
    }

    /**
     * Views must be found here before setValue starts the spinner and setListener attaches to the
     * adapter and search bar. The helper and the friend controller are created only when still
     * null.
     */
    public void initView() {
        indexableLayout = (IndexableLayout)findViewById(R.id.indexableLayout);
        searchFragment = (SearchContactFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        waitProgress = (ImageView) findViewById(R.id.wait_pg);
        listContainer = (FrameLayout) findViewById(R.id.List_FL);
        searchBar = (SearchBar)findViewById(R.id.search_bar);

        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        memberAdapter = new MemberIndexAdapter(this);
        indexableLayout.setAdapter(memberAdapter);

        searchBar.editText.setHint(R.string.at_search_hint);

        if (dataManager == null) {
            dataManager = new MemberHelper(UserSession.getInstance().getUsername());
        }

        if (linkManController == null) {
            linkManController = new FriendController(this);
        }

        friendController = ContactDao.getInstance(MyApplication.getInstance());

        indexableLayout.setOverlayStyle_MaterialDesign(Color.RED);
        indexableLayout.setCompareMode(1);
    }

    /**
     * A first back press while search results are showing clears the text and hides them, and only
     * a press with results already hidden leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (!searchFragment.isHidden()) {
            searchBar.editText.setText("");
            getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();

        } else {

            super.onBackPressed();
        }
    }

    /**
     * The right title button hides the list, spins the wait icon and passes "force" to the task.
     * Any argument makes params non-empty, so the group is queried again from the server.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.common_title_TV_left){
            setResult(RESULT_SELECTED, null);
            finish();
        }else if(id == R.id.common_title_TV_right){
            listContainer.setVisibility(View.GONE);
            Animation am = AnimationUtils.loadAnimation(this, R.anim.rotate);
            waitProgress.startAnimation(am);
            waitProgress.setVisibility(View.VISIBLE);
            new LoadMembersTask().execute("force");
        }
    }

    /**
     * The order matters: views and the adapter from initView are used by setValue and setListener,
     * and initSearch needs searchFragment and searchBar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initView();
        setValue();
        setListener();
        initSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener that setListener registered under the same key.
        MyApplication.getInstance().removeListener("LISTENER_LoadUserSafetyAuth", this);
    }

    /**
     * Runs on the task's background thread. When force is true, chatroom_members_query2 is called
     * before getAllMembers is read.
     */
    public void loadMembers(boolean force) {
        if(memberMobiles != null) {
            memberMobiles.clear();
        }

        if(groupInfo == null) {
            memberMobiles = new ArrayList<String>();
            return;
        }

        if(force) {
            GroupManager.chatroom_members_query2(groupInfo);
            Log.d("Test", System.currentTimeMillis() + "----通过接口查询圈子成员完成!!!");
            memberMobiles = groupInfo.getAllMembers();
            Log.d("Test", System.currentTimeMillis() + "----获取群组成员手机号完成!!!");
        }else {
            memberMobiles = groupInfo.getAllMembers();
            Log.d("Test", System.currentTimeMillis() + "----获取群组成员手机号完成!!!");
        }

    }

    /**
     * search() shows the fragment whatever the keyword, while clear() hides it and binds an empty
     * query.
     */
    public void setListener() {
        MyApplication.getInstance().addListener("LISTENER_LoadUserSafetyAuth", this);
        memberAdapter.q(new d.b<GroupMemberData>() {
            @Override
            public void a(View v, int originalPosition,int currentPosition, GroupMemberData entity) {
                selectMember(v, entity);
            }
        });

        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void search() {
                String keyword = searchBar.editText.getText().toString();
                if (searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                }
                searchFragment.bindQueryText(keyword);
            }

            @Override
            public void clear() {
                if (!searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                }

                searchFragment.bindQueryText("");
            }
        };
    }

    public void setValue() {
        groupId = getIntent().getStringExtra("groupId");
        // A missing "from" extra becomes "", which never matches "from_group_message", so no "all"
        // row is added.
        fromSource = getIntent().hasExtra("from") ? getIntent().getStringExtra("from") : "";

        Animation am = AnimationUtils.loadAnimation(this, R.anim.rotate);
        waitProgress.startAnimation(am);
        // No argument, so the task takes the non-forced path that depends on group size.
        new LoadMembersTask().execute();
    }

    /**
     * Loads all name sources, then the member mobiles, then builds memberList off the main thread;
     * onPostExecute shows the result.
     */
    class LoadMembersTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.d("Test", System.currentTimeMillis() + "----开始!!!");
                enterpriseNames = dataManager.getMobileToNameMap();
                localNames = dataManager.getMobileToNameMapByEnterCode(MyApplication.getInstance().settings
                        .getEnterCode());

                Log.d("Test", System.currentTimeMillis() + "----查询企业所有人的姓名和手机号完成!!!");

                localFriends = friendController.getContacts("");
                Log.d("Test", System.currentTimeMillis() + "----查询本地所有人的姓名和手机号完成!!!");
                List<LinkManFriend> datas  = linkManController.getAllFriends();
                if(datas != null){
                    for(LinkManFriend friend : datas){
                        linkManFriends.put(friend.mobile,friend);
                    }
                }

                groupInfo = ImData.getInstance().getGroup(groupId);
                Log.d("Test", System.currentTimeMillis() + "----获取群组信息完成!!!");

                if(AppSettings.identityEnabled){
                    // Replaces the map as a whole, so entries that onAuthChanged stored earlier
                    // are dropped for the cached set.
                    identityInfos = UserSafetyAuthController.getInstance().getAllCachedAuth();
                }
                Log.d("Test", System.currentTimeMillis() + "----获取实名信息完成!!!");
                // 强制刷新或成员不多于4人时通过接口查询成员
                if (params.length > 0) {
                    loadMembers(true);
                } else {
                    if (groupInfo!=null) {
                           ArrayList<String>  allmembers =  groupInfo.getAllMembers();
                        // With 5 members the local list is used; with 4 or fewer the server is
                        // queried.
                        if (allmembers.size()>4) {
                            loadMembers(false);
                        }else {
                            loadMembers(true);
                        }
                    }else {
                        // With no group info, loadMembers returns early with an empty mobile list,
                        // so the member list built next is empty.
                        loadMembers(true);
                    }
                }

                buildMemberList(enterpriseNames, localNames,localFriends,linkManFriends,identityInfos);
            } catch (Exception e) {
                // On failure the exception is logged and memberList keeps its earlier contents.
                Log.w(AppSettings.logTag, e.getMessage(), e);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. The spinner is always hidden, but the list is refreshed
            // only when members were found, so an empty result leaves the previous rows in place.
            waitProgress.setVisibility(View.GONE);
            waitProgress.clearAnimation();
            listContainer.setVisibility(View.VISIBLE);
            if(memberList != null && memberList.size() > 0) {
                // 设置获取到的数据，并刷新列表
                refreshMemberList();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

}
