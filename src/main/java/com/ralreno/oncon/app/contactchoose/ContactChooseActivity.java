/*
 * Lets the user pick people from three sources and returns their mobile numbers to the caller. The
 * sources are a category list of the phone's friends and of companies, a company's department tree
 * walked one level at a time, and a keyword search. Every screen change sets currentState, and
 * goBack undoes one step for each state. The department tree caches each level's list and dept id
 * in two maps keyed by the level number as a string. Add and remove requests go as messages
 * through messageHandler into selectedListView, and the OK button finishes with those mobiles
 * under the "members" extra.
 */
package com.ralreno.oncon.app.contactchoose;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.adapter.ContactListAdapter;
import com.ralreno.oncon.adapter.DepartmentListAdapter;
import com.ralreno.oncon.adapter.NonSelectableItem;
import com.ralreno.oncon.adapter.SectionedAdapter;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.MyLetterListView;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AccountManager;
import unnamed.CategoryStore;
import unnamed.ContactDao;
import unnamed.DepartmentDao;
import unnamed.MemberHelper;

/**
 * Serves as the letter-strip listener and as the item-click listener for both the category list
 * and the department list, as setListeners registers it on both.
 */
public class ContactChooseActivity extends BaseActivity implements
		MyLetterListView.OnTouchingLetterChangedListener,
		AdapterView.OnItemClickListener {

	public static final String LAUNCH_EXTRA = "launch";

	/**
	 * Sent by the background thread that builds the phone-contact adapter, so the adapter is
	 * attached to the list on the main thread.
	 */
	private static final int MSG_ADAPTER_READY = 3008;
	/**
	 * For an add, msg.obj carries the item itself (MemberData or FriendData), and the handler
	 * reads its mobile from it.
	 */
	static final int MSG_ADD_MEMBER = 3009;
	/**
	 * For a remove, msg.obj must be the mobile String, because the handler casts it directly.
	 */
	static final int MSG_REMOVE_MEMBER = 3010;

	/**
	 * Sets the right title button to the select-all text; onClick compares that text to decide
	 * whether the next press adds or removes.
	 */
	private static final int MSG_SHOW_SELECT_ALL = 3027;
	private static final int MSG_SHOW_CANCEL_ALL = 3028;
	// 隐藏等待框
	private static final int MSG_DISMISS_PROGRESS = 9999;

	public static final int MAX_SEARCH_RESULTS = 15;

	/**
	 * Phone-contact variants refresh phoneContactAdapter instead of memberAdapter, and their add
	 * path has no 20-person limit.
	 */
	public static final int MSG_ADD_PHONE_CONTACT = 3003;
	public static final int MSG_REMOVE_PHONE_CONTACT = 3004;

	private TitleView titleView;
	// 全局界面
	private LinearLayout orgLayout;
	private ListView orgListView;
	private CategoryStore categoryStore;
	private ArrayList<Orgnization> organizations;
	private LinearLayout enterpriseLayout;
	private ListView departmentListView;
	private DepartmentListAdapter departmentAdapter;

	/**
	 * Holds the full cached list for the current level, which may include the leading "zs" entry.
	 */
	private ArrayList<DepartmentData> currentDepartments = new ArrayList<DepartmentData>();

	/**
	 * Holds what the department adapter shows, which is currentDepartments with or without the
	 * leading "zs" entry.
	 */
	private ArrayList<DepartmentData> visibleDepartments = new ArrayList<DepartmentData>();

	private ArrayList historyList = new ArrayList();

	/**
	 * Drives goBack and doSearch; each state maps to one visible layout combination.
	 */
	private ChooseState currentState = ChooseState.GLOBAL;
	
	/**
	 * Records the state a search was started from, so a repeated search runs against that view
	 * instead of SEARCH.
	 */
	private ChooseState previousState = ChooseState.GLOBAL;

	// 相关的数据list
	private HashMap<String, ArrayList<DepartmentData>> departmentsByLevel = new HashMap<String, ArrayList<DepartmentData>>();
	/**
	 * Maps each level (as "0", "1", …) to the dept id whose children are listed there; goBack
	 * reads it to restore currentDeptId.
	 */
	private HashMap<String, String> deptIdsByLevel = new HashMap<String, String>();

	/**
	 * "0" is the company root set by enterCompany; drilling down replaces it with the chosen
	 * department's id.
	 */
	private String currentDeptId;

	private ArrayList<DepartmentData> subDepartments;
	private ArrayList<DepartmentData> loadedDepartments;

	private ArrayList<MemberData> directMembers;

	/**
	 * Tree depth; onItemClick increments it before storing a deeper level, and goBack decrements
	 * it.
	 */
	private int departmentLevel;
	private ArrayList<DepartmentData> departmentList;
	private ArrayList<MemberData> departmentMembers;
	/**
	 * When false, showCompanyDepartments skips rebuilding the level list and redisplays the one
	 * cached for departmentLevel.
	 */
	private boolean showDepartmentTree;
	/**
	 * When false, showCompanyDepartments uses subDepartments and departmentMembers already loaded
	 * by onItemClick instead of querying again.
	 */
	private boolean needReloadDepartments;
	/**
	 * True when the "zs" entry is hidden, so a list position is one less than the index in
	 * departmentsByLevel.
	 */
	private boolean skipFirstItem;
	private DepartmentDao departmentStore;

	private MemberHelper memberStore;

	/**
	 * Synthetic entry named "zs" that stands for the direct members of the current department; its
	 * count is their number.
	 */
	private DepartmentData zsDepartment;

	private int lastRequestCode;

	private LinearLayout searchLayout;

	private PhoneContactAdapter phoneContactAdapter;

	private RelativeLayout phoneContactLayout;

	private ListView searchListView;
	
	/* 电话本搜索过滤字符串 */
	private String phoneFilter = "";

	public static enum ChooseState {
		GLOBAL, PHONECONTACT, MYCOMPANY, SEARCH, PHONESERACH, EMPLOYEE, NOZSDEMP
	}

	private MemberListAdapter memberAdapter;

	private MyLetterListView letterListView;

	private PerContactListView friendListView;

	private TextView overlayText;

	private ArrayList searchResults;

	// 搜索相关model
	private SearchBar searchBar;

	private ChooserSelectedListView selectedListView;
	
	
	private List<FriendData> phoneContacts;
	
	/**
	 * Mobiles passed in under the "members" extra; initViews adds each one to the selected list at
	 * startup.
	 */
	private ArrayList<String> preselectedMobiles;
	
	/**
	 * 初始化搜索相关
	 */
	private void initSearch() {
		searchListView = (ListView) findViewById(R.id.search_lv);
		// 搜索相关
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		// clear() backs out of any non-global view; search() reruns the query for the current
		// context.
		searchBar.searchListener = new SearchBar.SearchListener(){

			@Override
			public void clear() {
				if(currentState != ChooseState.GLOBAL){
					goBack();
				}
			}
			
			@Override
			public void search() {
				// Restoring the earlier state matters because doSearch's switch has no SEARCH case
				// and would otherwise do nothing.
				if(ChooseState.SEARCH == currentState){
					currentState = previousState;
				}
				doSearch();
			}
			
		};
	}

	/**
	 * 调用搜索数据接口
	 */
	private void doSearch() {
		String searchKey = StringUtils.normalize(searchBar.editText.getText().toString());
		
		switch (currentState) {
		// 全局搜索
		case GLOBAL:
			if (!StringUtils.isEmpty(searchKey)) {
				// A global search merges company members and phone friends into one untyped list,
				// so the adapter receives mixed item types.
				searchResults = new MemberHelper(AccountManager.getInstance().getAccount())
						.searchMembers(searchKey);

				// 获取手机号的搜索结果
				List list = searchFriends(searchKey);

				// The member search may return null, so an empty list is created before the friend
				// results are appended.
				if (searchResults == null) {
					searchResults = new ArrayList<MemberData>();
				}
				if (null != list && list.size() > 0) {
					searchResults.addAll(list);
				}
				// 搜索的结果返回给界面显示
				if (searchResults != null && searchResults.size() > 0) {
					memberAdapter = new MemberListAdapter(
							getApplicationContext(), searchResults,
							messageHandler);
					memberAdapter.setSelectedMembers(selectedListView.getMembers());
					searchListView.setAdapter(memberAdapter);
					AppSettings.memberListMode = 1;
					titleView.setRightImgVisible(true);
					searchLayout.setVisibility(View.VISIBLE);
					orgLayout.setVisibility(View.GONE);
				} else {
					toastToMessage(R.string.no_search_data);
				}
			} else {
				// 搜索值为空
				toastToMessage(R.string.no_search_word);
			}
			break;
		// 手机通讯录搜索
		case PHONECONTACT:

			// In the phone book the friend adapter is filtered in place; unlike the global case,
			// an empty key is not rejected here.
			List  list = searchFriends(searchKey);
			phoneContactAdapter.setFriends(list);
			phoneContactAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Every search ends in SEARCH, even one that found nothing, so the next back press clears
		// the text and returns to the global view.
		previousState = currentState;
		currentState = ChooseState.SEARCH;
	}

	private ArrayList<FriendData> searchFriends(String searchKey2) {
		return ContactDao.getInstance(this).queryFriends(searchKey2);
	}

	/**
	 * 加载部门的直属人员
	 */
	private void loadDirectMembers(String corpAccount,
			DepartmentData departmentObj) {
		// Stores the result in the directMembers field instead of returning it; callers test that
		// field for null afterwards.
		directMembers = memberStore.getMembersInDept(corpAccount, departmentObj.deptid);
	}

	// 字体提示信息
	private HideOverlayTask hideOverlayTask;

	/**
	 * 初始化弹出字母
	 */
	@SuppressWarnings("deprecation")
	public void initOverlay() {
		// The letter overlay is added straight to the window manager, not focusable and not
		// touchable, so it never takes input; onDestroy removes it.
		hideOverlayTask = new HideOverlayTask();
		overlayText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayText, lp);
	}

	/**
	 * Posted 1500 ms after the latest letter touch to hide the overlay again.
	 */
	private class HideOverlayTask implements Runnable {
		public void run() {
			overlayText.setVisibility(View.GONE);
		}
	}

	// 选中某个公司触发的逻辑
	public boolean enterCompany(String corpAccount, String title) {
		// 初始化一些参数
		currentDeptId = "0";
		// Starts at the company root: dept "0", level 0, empty caches and a forced reload. It
		// returns false when the root has direct members but no subdepartments, because the member
		// list is then shown directly.
		departmentLevel = 0;
		// Cached levels from a previously opened company would otherwise mix with this one's.
		clearCaches();
		zsDepartment = null;
		needReloadDepartments = true;
		showDepartmentTree = true;
		skipFirstItem = true;
		// 参数初始化后，打开公司界面(第一个公司)
		enterpriseLayout.setVisibility(View.VISIBLE);
		return showCompanyDepartments(corpAccount, title);
	}

	/**
	 * 初始化数据源
	 */
	public void initDataSources() {
		// Each store is created lazily for the current account, so repeated calls keep the
		// existing instances.
		if (categoryStore == null) {
			categoryStore = new CategoryStore(AccountManager.getInstance().getAccount());
		}
		if (departmentStore == null) {
			departmentStore = new DepartmentDao(AccountManager.getInstance().getAccount());
		}
		if (memberStore == null) {
			memberStore = new MemberHelper(AccountManager.getInstance().getAccount());
		}
	}

	/**
	 * Builds and shows the department list for departmentLevel; passing "nochange" as the title
	 * keeps the current title.
	 */
	public boolean showCompanyDepartments(String corpAccount, String title) {

		if (!"nochange".equals(title)) {
			titleView.setTitle(title);

		}

		// Loads the children and direct members of currentDeptId, unless onItemClick has already
		// loaded them.
		if (needReloadDepartments) {

			// 获取员工在部门中的子部门列表
			subDepartments = departmentStore.getSubDepartments(corpAccount,
					currentDeptId);
			// 获取部门里许的直属人员
			departmentMembers = memberStore.getMembersInDept(corpAccount, currentDeptId);

		}
		if (showDepartmentTree) {
			// With direct members, the synthetic "zs" entry goes first. Example: 3 direct members
			// and subdepartments A, B give [zs(count "3"), A, B].
			if (null != departmentMembers) { // 如果有直属员工

				deptIdsByLevel.put("" + departmentLevel, currentDeptId);
				// 该部门下的员工取出放入集合
				zsDepartment = new DepartmentData();
				zsDepartment.deptid = deptIdsByLevel.get("" + departmentLevel);
				zsDepartment.deptname = "zs";
				zsDepartment.enter_code = corpAccount;
				zsDepartment.parentid = currentDeptId;
				zsDepartment.count = "" + departmentMembers.size();

				departmentList = new ArrayList<DepartmentData>();

				departmentList.add(zsDepartment);
				if (subDepartments != null)
					departmentList.addAll(subDepartments);
				else {
					enterpriseLayout.setVisibility(View.GONE);
					memberAdapter = new MemberListAdapter(
							getApplicationContext(), departmentMembers,
							messageHandler);
					memberAdapter.setSelectedMembers(selectedListView.getMembers());
					searchListView.setAdapter(memberAdapter);
					searchLayout.setVisibility(View.VISIBLE);
				    titleView.setRightImgVisible(true);
					currentState = ChooseState.NOZSDEMP;
					return false;
				}
			} else if (subDepartments != null) {
				departmentList = subDepartments;
				deptIdsByLevel.put("" + departmentLevel, currentDeptId);
			}
			if (departmentList != null) {
				departmentsByLevel.put("" + departmentLevel, departmentList);
			}
		}
		/* 先判断该部门下有无员工和部门 */
		if (departmentsByLevel != null && departmentsByLevel.size() > 0) {
			needReloadDepartments = true;
			if (currentDepartments != null && currentDepartments.size() > 0)
				currentDepartments.clear();
			if (visibleDepartments != null && visibleDepartments.size() > 0)
				visibleDepartments.clear();
			// 获取当前层级的部门集合
			currentDepartments.addAll(departmentsByLevel
					.get("" + departmentLevel));

			// An empty DepartmentData stands in when the level is empty; "zs".equals tolerates its
			// null name.
			DepartmentData currentSelectedDepartment = new DepartmentData();
			if (currentDepartments != null && currentDepartments.size() > 0) {
				currentSelectedDepartment = currentDepartments.get(0);
			}
			// Direct members of the "zs" entry are queried again. If there are none, the entry is
			// hidden and skipFirstItem is set, so with [zs, A, B] the visible list is [A, B] and
			// tapping position 0 maps to A at index 1.
			if ("zs".equals(currentSelectedDepartment.deptname)) {
				directMembers = memberStore.getMembersInDept(corpAccount,
						currentSelectedDepartment.deptid);
				if (directMembers == null) {
					for (int i = 1; i < currentDepartments.size(); i++) {
						visibleDepartments.add(currentDepartments.get(i));
						skipFirstItem = true;
					}
				} else {
					visibleDepartments.addAll(currentDepartments);
					skipFirstItem = false;
				}
			}// 非直属人员就显示全部
			else {
				visibleDepartments.addAll(currentDepartments);
				skipFirstItem = false;
			}

			// Drops null entries before the list reaches the adapter.
			for (int i = 0; i < visibleDepartments.size(); i++) {
				if (visibleDepartments.get(i) == null) {
					visibleDepartments.remove(i);
				}
			}
			// The first call creates the adapter. Later calls empty it and refill it with
			// visibleDepartments 50 ms later through departmentRefreshHandler message 0.
			if (departmentAdapter == null) {
				departmentAdapter = new DepartmentListAdapter(this,
						visibleDepartments);
				departmentListView.setAdapter(departmentAdapter);
			} else {
				departmentAdapter.setDepartments(null);
				departmentAdapter.notifyDataSetChanged();
				departmentRefreshHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						departmentRefreshHandler.sendEmptyMessage(0);
					}
				}, 50);
			}
		}

		return true;
	}

	// 恢复返回到初级菜单
	public void restoreGlobalView() {
		// Unlike resetGlobalState, this leaves departmentLevel untouched.
		searchBar.setVisibility(View.VISIBLE);
		orgLayout.setVisibility(View.VISIBLE); // 机构层
		currentState = ChooseState.GLOBAL;
		titleView.setTitle(getString(R.string.chooser_contact_title));
	}

	// 更新A-Z的时候，显示提示的字符以及跳转listview
	@Override
	public void onTouchingLetterChanged(String s) {
		// Jumps only when the phone-contact adapter exists and indexes that letter; the overlay
		// shows the letter either way.
		if (phoneContactAdapter != null && phoneContactAdapter.getAlphaIndexer().get(s) != null) {
			int position = phoneContactAdapter.getAlphaIndexer().get(s);
			friendListView.setSelection(position);
		}
		overlayText.setText(s);
		overlayText.setVisibility(View.VISIBLE);
		// Removing the pending hide first keeps the overlay up for 1.5 s after the latest touch,
		// not the first.
		messageHandler.removeCallbacks(hideOverlayTask);
		messageHandler.postDelayed(hideOverlayTask, 1500);
	}

	/**
	 * Relies on readPreselectedMembers having run, since it reads preselectedMobiles.
	 */
	public void initViews() {
		titleView = (TitleView) findViewById(R.id.contact_title);
		titleView.setRightImgVisible(false);
		orgLayout = (LinearLayout) findViewById(R.id.orgLayout);
		orgListView = (ListView) findViewById(R.id.org_listview);
		orgListView.setCacheColorHint(0);
		initDataSources();
		// 选中某公司的列表层
		enterpriseLayout = (LinearLayout) findViewById(R.id.enterpriseLayout);
		departmentListView = (ListView) findViewById(R.id.dep_listview);
		// 搜索或显示某个部门下员工
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		// 显示手机通讯录的列表
		phoneContactLayout = (RelativeLayout) findViewById(R.id.phoneContactLayout);
		friendListView = (PerContactListView) findViewById(R.id.friend_LV);
		letterListView = (MyLetterListView) findViewById(R.id.friend_MLLV);
		letterListView.setOnTouchingLetterChangedListener(this);
		// 顶部已经选中的部分
		selectedListView = (ChooserSelectedListView) findViewById(R.id.im_contactchooser_selectedlist);
		// Uses the same "members" key that readPreselectedMembers reads, so a caller can pass a
		// previous result back in.
		selectedListView.getmOKButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> members = selectedListView.getMemberNumber();
				setResult(RESULT_OK, new Intent().putExtra("members", members));
				finish();
			}
		});
		
		//如果预先选了人，则添加到列表中
		if(null != preselectedMobiles && preselectedMobiles.size() > 0){
			// Each preselected mobile is wrapped in a MemberData holding only the mobile. At this
			// point in onCreate phoneContactAdapter has not been created, so null is passed.
			for (String mobile : preselectedMobiles) {
				MemberData md = new MemberData();
				md.mobile = mobile;
				selectedListView.addMember(mobile, md, phoneContactAdapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (R.id.common_title_TV_left == id) {
			goBack();
		} 
		else if(R.id.common_title_TV_right == id){
			// The select-all button works on the member list unless the phone book is shown. Phone
			// contacts are used when it is shown or when no member list with items exists.
			ArrayList memberData = null;
			
			if(null != memberAdapter && phoneContactLayout.getVisibility() != View.VISIBLE)
			memberData = memberAdapter.getItems();
			List<FriendData> friendData = null;
			if(null != phoneContactAdapter)
			 friendData = phoneContactAdapter.getFriends();
			// Each item becomes one queued message, handled only after onClick returns. If the
			// button shows the select-all text, each item is added; otherwise each is removed by
			// its id. Example: 3 members with "select all" showing give 3 MSG_ADD_MEMBER messages
			// and then MSG_SHOW_CANCEL_ALL.
			if(null != memberData && memberData.size() > 0){
				for (int i = 0; i < memberData.size(); i++) {
					Message m = Message.obtain();
					String itemId = "";
					if(memberData.get(i) instanceof MemberData){
						itemId = ((MemberData)memberData.get(i)).mobile;
					}else if(memberData.get(i) instanceof FriendData){
						itemId = ((FriendData)memberData.get(i)).mobile;
					}else if(memberData.get(i) instanceof PublicAccountData){
						// Public accounts are identified by id rather than by mobile.
						itemId = ((PublicAccountData)memberData.get(i)).id;
					}
					if(getResources().getString(R.string.all_chooser_contact).equals(titleView.getRightView().getText().toString())){
						m.what = MSG_ADD_MEMBER;
						m.obj = memberData.get(i);
					}else{
						m.what = MSG_REMOVE_MEMBER;
						m.obj = itemId;
					}
					messageHandler.sendMessage(m);
					
				}
				if(getResources().getString(R.string.all_chooser_contact).equals(titleView.getRightView().getText().toString())){
					messageHandler.sendEmptyMessage(MSG_SHOW_CANCEL_ALL);
				}else{
					messageHandler.sendEmptyMessage(MSG_SHOW_SELECT_ALL);
					
				}
				memberAdapter.notifyDataSetChanged();
			}else if(null != friendData && friendData.size() > 0){
				for (int i = 0; i < friendData.size(); i++) {
					Message m = Message.obtain();
					String itemId = "";
					if(friendData.get(i) instanceof FriendData){
						itemId = friendData.get(i).mobile;
					}
					if(getResources().getString(R.string.all_chooser_contact).equals(titleView.getRightView().getText().toString())){
						m.what = MSG_ADD_MEMBER;
						m.obj = friendData.get(i);
					}else{
						m.what = MSG_REMOVE_MEMBER;
						m.obj = itemId;
					}
					messageHandler.sendMessage(m);
					
				}
				if(getResources().getString(R.string.all_chooser_contact).equals(titleView.getRightView().getText().toString())){
					messageHandler.sendEmptyMessage(MSG_SHOW_CANCEL_ALL);
				}else{
					messageHandler.sendEmptyMessage(MSG_SHOW_SELECT_ALL);
					
				}
				phoneContactAdapter.notifyDataSetChanged();
			}
			
		}else if(R.id.search_button == id){
			// Same state restore as the search bar's search(), so the button and the bar behave
			// alike.
			if(ChooseState.SEARCH == currentState){
				currentState = previousState;
			}
			doSearch();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: preselected mobiles are read before initViews uses them, and setValues
		// and setListeners need the views that initViews finds.
		super.onCreate(savedInstanceState);
		// 获取相关参数
		readPreselectedMembers();
		setContentView(R.layout.app_contact_choose);
		initSearch();
		initViews();
		setValues();
		setListeners();
		initOverlay();

	}

	@Override
	protected void onDestroy() {
		// Pairs with addView in initOverlay; the overlay lives in the window manager, not in this
		// activity's layout.
		super.onDestroy();
		// 在销毁的时候将提示的view销毁掉，防止内在泄露
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlayText);
		clearCaches();

	}

	/**
	 * 部门项目点击总控制
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches on which list was tapped: the department list or the category list.
		int pid = parent.getId();
		if (pid == R.id.dep_listview) {
			// 判断选中的项目是否是“直属人员”，是的话，则加载“直属人员”
			DepartmentData selectedDepartment = new DepartmentData();
			// Maps the visible position to the cached index, adding one when the "zs" entry is
			// hidden.
			if (!skipFirstItem) {
				selectedDepartment = departmentsByLevel.get(""
						+ departmentLevel).get(position);
			} else {
				selectedDepartment = departmentsByLevel.get(""
						+ departmentLevel).get(position + 1);
			}
			String enterCode = selectedDepartment.enter_code;
			// This local shadows the field; the field changes only when the tap drills into
			// subdepartments.
			String currentDeptId = selectedDepartment.deptid;
			// The "zs" entry opens the member list of that department's direct members, or shows a
			// toast when there are none.
			if ("zs".equals(selectedDepartment.deptname)) {
				loadDirectMembers(enterCode, selectedDepartment);
				if (directMembers == null) {
					toastToMessage(R.string.department_no_directly_person);
					return;
				}

				showEmployees(directMembers);

			} else {
				// A department with children opens one level deeper. Its data is loaded here, so
				// showCompanyDepartments is told not to reload.
				loadedDepartments = departmentStore.findSubDepartments(
						enterCode, currentDeptId);

				if (loadedDepartments != null) {

					subDepartments = loadedDepartments;
					this.currentDeptId = currentDeptId;
					// 加载直属人员
					directMembers = memberStore.getMembersInDept(enterCode, currentDeptId);

					if (directMembers != null) {
						departmentMembers = directMembers;
					}
					// Incremented before the call so the new list is cached under the next level
					// key and goBack can return to the parent.
					departmentLevel++;

					needReloadDepartments = false;
					showDepartmentTree = true;

					showCompanyDepartments(enterCode, "nochange");

				} else {
					// A leaf department goes straight to its members, or shows a toast when it has
					// none.
					loadDirectMembers(enterCode, selectedDepartment);
					if (directMembers == null) {
						toastToMessage(R.string.department_no_person);
						return;
					}
					showEmployees(directMembers);
				}
			}
		} else if (pid == R.id.org_listview) {
			// 点击了人员为非点击效果
			if (categoryAdapter.getItem(position) instanceof NonSelectableItem) {
				return;
			}
			// 点击了公司

			if (categoryAdapter.getItem(position) instanceof Orgnization) {

				orgLayout.setVisibility(View.GONE);
				searchBar.setVisibility(View.GONE);
				Orgnization curOr = (Orgnization) categoryAdapter
						.getItem(position);
				// MYCOMPANY is set only when a tree was shown; otherwise enterCompany has already
				// set NOZSDEMP.
				if (enterCompany(curOr.enter_code, curOr.enter_name)) {
					currentState = ChooseState.MYCOMPANY;
				}
			}

			// These are the personal rows built in setValues as [label, count]; only the friends
			// row is handled.
			if (categoryAdapter.getItem(position) instanceof String[]) {
				// 显示手机通讯录
				String cur = ((String[]) categoryAdapter.getItem(position))[0];
				if (getString(R.string.friend).equals(cur)) {
					titleView.setTitle(cur);
					searchLayout.setVisibility(View.GONE);
					orgLayout.setVisibility(View.GONE);
					phoneContactLayout.setVisibility(View.VISIBLE);

					titleView.setRightImgVisible(true);
					currentState = ChooseState.PHONECONTACT;

					// The dialog shows only when it exists and is not already visible;
					// MSG_ADAPTER_READY dismisses it.
					if(null != progressDialog && !progressDialog.isShowing()){
						progressDialog.setMessage(getString(R.string.loading));
		            	progressDialog.show();
					}
					
					// Contacts are loaded and the adapter is built off the main thread. The
					// handler, created on the main thread, then attaches the adapter.
					new Thread(new Runnable() {
						@Override
						public void run() {
							phoneContacts = searchFriends(phoneFilter);
							phoneContactAdapter = new PhoneContactAdapter(
									ContactChooseActivity.this, phoneContacts,
									messageHandler);
							phoneContactAdapter.setCheckedMembers(selectedListView.getMembers());
							messageHandler.sendEmptyMessage(MSG_ADAPTER_READY);
						}
					}).start();
				}
			}
		}

	}

	// 点击手机物理返回键逻辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through goBack, which steps back one view and finishes only from GLOBAL; other
		// keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Builds the category list's section headers; the caption "recommend_notitle" hides the header
	 * text.
	 */
	private SectionedAdapter categoryAdapter = new SectionedAdapter() {
		// 填充标题
		@Override
		protected View getHeaderView(String caption, final int section,
				View convertView, ViewGroup parent) {
			CategoryHolder categoryHolder;
			if (convertView == null) {
				categoryHolder = new CategoryHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.category_title, null);
				categoryHolder.titleText = (TextView) convertView
						.findViewById(R.id.bigCategory);
				convertView.setTag(categoryHolder);
			} else {
				categoryHolder = (CategoryHolder) convertView.getTag();
			}
			if (caption.equals("recommend_notitle")) {
				categoryHolder.titleText.setVisibility(View.GONE);
			} else {
				categoryHolder.titleText.setVisibility(View.VISIBLE);
				categoryHolder.titleText.setText(caption);
			}
			return convertView;
		}

		class CategoryHolder {
			TextView titleText;
		}

	};

	/*
	 * 设置列表点击监听
	 */
	public void setListeners() {
		// 选中某公司界面
		departmentListView.setOnItemClickListener(this);

		// 显示机构列表
		orgListView.setOnItemClickListener(this);
	}

	/*
	 * 初始化相关值
	 */
	public void setValues() {
		// Builds up to two sections: a personal one with a friends row carrying the contact count,
		// and a company one.
		if (categoryStore == null) {
			categoryStore = new CategoryStore(AccountManager.getInstance().getAccount());
		}
		organizations = categoryStore.getOrganizations();
		// 人们
		ArrayList categoryPersonal = new ArrayList();
		// 企业
		ArrayList categoryEnterprise = new ArrayList();

		List contacts = searchFriends(phoneFilter);

		// A null result counts as zero, so the personal section is left out.
		int countCommunity = contacts == null ? 0 : contacts.size();
		if (countCommunity > 0) {
			String[] communityCategory = {
					getString(R.string.friend),
					countCommunity + "" };
			categoryPersonal.add(communityCategory);
		}

		if (categoryPersonal.size() > 0) {
			categoryAdapter.addSection(getResources().getString(
					R.string.personal_title), new ContactListAdapter(this,
					categoryPersonal));
		}
		if (organizations != null) {
			for (int i = 0; i < organizations.size(); i++) {
				try {
					// Only companies whose count parses to a positive number are listed; "0" or a
					// non-numeric count is skipped, since the exception is swallowed.
					if (Integer.parseInt(organizations.get(i).count) > 0) {
						categoryEnterprise.add(organizations.get(i));
					}
				} catch (Exception e) {

				}
			}
			if (categoryEnterprise.size() > 0) {
				categoryAdapter.addSection(getResources().getString(
						R.string.category_title), new ContactListAdapter(this,
						categoryEnterprise));
			}
		}

		orgListView.setAdapter(categoryAdapter);
	}

	/**
	 * 将当前逻辑的各项历史记录恢复到起始位置
	 */
	public void resetGlobalState() {
		// Unlike restoreGlobalView, this also resets departmentLevel to 0.
		currentState = ChooseState.GLOBAL;
		orgLayout.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.VISIBLE);
		departmentLevel = 0;
	}

	/**
	 * Lists are emptied in place, so any map entry or field that holds the same list object is
	 * emptied too.
	 */
	public void clearCaches() {
		if (departmentsByLevel != null) {
			departmentsByLevel.clear();
		}
		if (deptIdsByLevel != null) {
			deptIdsByLevel.clear();
		}

		if (subDepartments != null) {
			subDepartments.clear();
		}

		if (loadedDepartments != null) {
			loadedDepartments.clear();
		}

		if (historyList != null) {
			historyList.clear();
		}

		if (departmentList != null) {
			departmentList.clear();
		}

		if (departmentMembers != null) {
			departmentMembers.clear();
		}

		if (directMembers != null) {
			directMembers.clear();
		}
	}

	/**
	 * Reuses the existing member adapter when there is one. EMPLOYEE makes the next back press
	 * return to the department list.
	 */
	public void showEmployees(ArrayList directMembers) {
		if (null == memberAdapter) {
			memberAdapter = new MemberListAdapter(getApplicationContext(),
					directMembers, messageHandler);
			memberAdapter.setSelectedMembers(selectedListView.getMembers());
			searchListView.setAdapter(memberAdapter);
		} else {
			memberAdapter.setItems(directMembers);
			memberAdapter.notifyDataSetChanged();
		}
		AppSettings.memberListMode = 1;
		titleView.setRightImgVisible(true);
		searchLayout.setVisibility(View.VISIBLE);
		currentState = ChooseState.EMPLOYEE;
	}
	
	/* 若意图中指定了已经选择的人员，则获取 */
	public void readPreselectedMembers(){
		// The extra is cast unchecked to a list of mobile strings; without it an empty list is
		// used.
		if(getIntent().hasExtra("members")){
			preselectedMobiles = (ArrayList)getIntent().getSerializableExtra("members");
		}else
			preselectedMobiles = new ArrayList<String>();
	}

	/**
	 * 控制返回效果
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	public void goBack() {
		// 隐藏右侧，所有按钮
		titleView.setRightImgVisible(false);
		// 回到从“机构”点击“可点击的文字”触发“显示公司列表、直属人员”
		if (currentState == ChooseState.EMPLOYEE) {
			// From a member list back to the department list at the same level.
			searchLayout.setVisibility(View.GONE);
			enterpriseLayout.setVisibility(View.VISIBLE);
			currentState = ChooseState.MYCOMPANY;
		}

		else if (currentState == ChooseState.NOZSDEMP) {
			// No tree was built for NOZSDEMP, so back goes straight to the global view.
			searchLayout.setVisibility(View.GONE);
			searchBar.setVisibility(View.VISIBLE);
			orgLayout.setVisibility(View.VISIBLE);
			currentState = ChooseState.GLOBAL;

			titleView.setTitle(getString(R.string.chooser_contact_title));

		} else if (currentState == ChooseState.SEARCH) {

			// The text is cleared only when there is some.
			if (TextUtils.isEmpty(searchBar.editText.getText().toString())) {
			} else {
				searchBar.editText.setText("");
			}
			searchLayout.setVisibility(View.GONE);
			phoneContactLayout.setVisibility(View.GONE);
			restoreGlobalView();

		} else if (currentState == ChooseState.PHONECONTACT) {
			phoneContactLayout.setVisibility(View.GONE);

			restoreGlobalView();
		}
		else if (currentState == ChooseState.GLOBAL) {
			// Finishing from here sets no result.
			finish();

		} else if (currentState == ChooseState.MYCOMPANY) {

			// At the root, back leaves the company and drops both level caches.
			if (departmentLevel == 0) {

				enterpriseLayout.setVisibility(View.GONE);
				searchBar.setVisibility(View.VISIBLE);
				restoreGlobalView();
				departmentsByLevel.clear();
				deptIdsByLevel.clear();

			} else {
				// Moving up redisplays the cached parent level. The company code comes from its
				// first entry, so that level must be non-empty.
				departmentLevel--;
				showDepartmentTree = false;

				subDepartments = departmentsByLevel.get("" + departmentLevel);
				String deptId = deptIdsByLevel.get("" + departmentLevel);

				currentDeptId = deptId;

				showCompanyDepartments(subDepartments.get(0).enter_code, "nochange");
			}
		}
	}

	/**
	 * Message 0 refills the department adapter with visibleDepartments after
	 * showCompanyDepartments has emptied it.
	 */
	Handler departmentRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				departmentAdapter.setDepartments(visibleDepartments);
				departmentAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Created on the main thread, so every selection change and adapter attachment runs there in
	 * the order sent.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ADAPTER_READY:{
				friendListView.setAdapter(phoneContactAdapter); // 加载数据
				if(null != progressDialog && progressDialog.isShowing())
					progressDialog.dismiss();
				break;
			}
			case MSG_DISMISS_PROGRESS:{
				if(null != progressDialog && progressDialog.isShowing())
					progressDialog.dismiss();
				break;
			}
			case MSG_ADD_MEMBER:{
				String mobile = "";
				Object o = msg.obj;
				if(msg.obj instanceof FriendData){
					mobile = ((FriendData)msg.obj).mobile;
				}else if(msg.obj instanceof MemberData){
					mobile = ((MemberData)msg.obj).mobile;
				}
				// Adds through this path are capped at 20 selected people; at the cap a toast is
				// shown instead.
				int size = selectedListView.getMemberCount();
				if(size < 20){
					selectedListView.addMember(mobile, o, memberAdapter);
				}else{
					toastToMessage(R.string.message_limit_people);
				}
				
				break;
			}
			case MSG_ADD_PHONE_CONTACT:{
				String mobile = "";
				Object o = msg.obj;
				if(msg.obj instanceof FriendData){
					mobile = ((FriendData)msg.obj).mobile;
				}else if(msg.obj instanceof MemberData){
					mobile = ((MemberData)msg.obj).mobile;
				}
				selectedListView.addMember(mobile, o, phoneContactAdapter);
				break;
			}
			case MSG_REMOVE_MEMBER:{
				String mobile = "";
				// The sender must put the mobile String in obj, as onClick's remove path does.
				mobile = (String) msg.obj;
				selectedListView.removeMember(mobile, memberAdapter);
				break;
			}
			
			case MSG_REMOVE_PHONE_CONTACT:{
				String mobile = "";
				mobile = (String) msg.obj;
				selectedListView.removeMember(mobile, phoneContactAdapter);
				break;
			}
			
			case MSG_SHOW_SELECT_ALL:{
				// This text is also what onClick compares against to choose add or remove.
				titleView.setRight(true, getResources().getString(R.string.all_chooser_contact));
				break;
			}
			
			case MSG_SHOW_CANCEL_ALL:{
				titleView.setRight(true, getResources().getString(R.string.cancal_chooser_contact));
				break;
			}
				
			}
		}
	};

}
