/*
 * Shows one level of an organization tree inside ContactMsgCenterActivity2 and lets the user pick
 * members and departments from it. Each level is a DepartFragment built by newInstance;
 * LoadDataTask fills its list with a path row, the sub-departments and the members, and tapping a
 * department stacks a new fragment for that department on top. Selection state lives in the host
 * activity: clicks, select-all and cancel-all call its addSelection, removeByMobile and counters,
 * then ask it to notify listeners. Each fragment registers itself as a listener from onCreate
 * until onDestroy, and a keyword search swaps in member results that clearing the search bar
 * undoes.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.DeprtAdapter;
import com.ralreno.oncon.adapter.OrganRecycleAdapter;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.widget.ChatTarget;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserSession;
import unnamed.DepartmentDao;
import unnamed.MemberHelper;
import unnamed.WatermarkHelper;

/**
 * use the {@link DepartFragment#newInstance} factory method to
 * create an instance of this fragment using the provided parameters.
 */
public class DepartFragment extends DealOnBackBaseFragment implements ContactMsgCenterActivity2.SelectionListener, ContactMsgCenterActivity2.ChoiceListener {
    /**
     * Bundle keys read back in onCreate; ARG_ITEM1_NAME carries the breadcrumb path, not an item
     * name.
     */
    private static final String ARG_ENTER_CODE = "org_enter_code";
    private static final String ARG_ENTER_NAME = "org_enter_name";
    private static final String ARG_PARENT_ID = "parentid";
    private static final String ARG_ITEM1_NAME = "item1_name";

    private String enterCode;
    private String enterName;
    private String parentId;
    /**
     * Breadcrumb of department names joined by '>': opening department East from path Org>Sales
     * gives the child Org>Sales>East. It becomes the first row of the list.
     */
    private String path;
    private WatermarkHelper watermark;

    private DepartmentDao departmentDao;

    private MemberHelper memberDao;

    RecyclerView recyclerView;
    SearchBar searchBar;

    /**
     * Rows in one untyped list: strings for the path and section headers, plus DepartmentData and
     * MemberData, indexed by the position tag of a clicked view.
     */
    List items;
    /**
     * Refers to the list LoadDataTask fills; a search assigns a new list to items, so clear() can
     * switch back to this one.
     */
    List allItems;

    /**
     * Set in onAttach and used by every callback, so none of them may run before attachment.
     */
    public ContactMsgCenterActivity2 contactActivity;

    DeprtAdapter adapter;

    OrganRecycleAdapter.ItemClickListener itemClickListener = new OrganRecycleAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View v) {
            if (v.getId() == R.id.llx_layout) {
                // The row's view tag holds its index in items, so the lookup relies on items being
                // the list the adapter currently shows.
                Integer position = (Integer) v.getTag();
                if (items.get(position) instanceof DepartmentData) {
                    DepartmentData item = (DepartmentData) items.get(position);
                    // A department already selected as a whole is not opened; its getSelectId
                    // shares the activity's selection set with member mobiles.
                    if (!contactActivity.containsMobile(item.getSelectId())) {
                        FragmentTransaction fragmentTransaction2 = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        // add keeps this fragment underneath instead of replacing it, and the back
                        // stack entry lets back return here; the child gets the department's id as
                        // its parentId and the extended path.
                        fragmentTransaction2.add(R.id.content,DepartFragment.newInstance(item.enter_code, item.deptname, item.deptid, path
                                + ">" + item.deptname));
                        fragmentTransaction2.addToBackStack("DepartFragment" + parentId);
                        fragmentTransaction2.commit();
                    }
                } else if (items.get(position) instanceof MemberData) {
                    MemberData item = (MemberData) items.get(position);
                    // In single-choice mode only launch modes 25 and 10 act, passing this one
                    // member to showFragment as a target; in other modes the tap does nothing.
                    if (contactActivity.singleChoiceMode) {
                        if (contactActivity.launchMode == 25
                                || contactActivity.launchMode == 10) {// 单选
                            List<ChatTarget> tgs = new ArrayList<ChatTarget>();
                            ChatTarget tg = new ChatTarget();
                            tg.id = item.mobile;
                            tg.type = AppSettings.TARGET_TYPE_MEMBER;
                            tgs.add(tg);
                            contactActivity.showFragment(tgs);
                        }
                    } else {
                        // 如果已经选择了，则点击表示去掉该选择
                        if (contactActivity.containsMobile(item.mobile)) {
                            contactActivity.removeByMobile(item.mobile);
                            contactActivity.selectedPeopleCount--;
                        } else if (contactActivity.addSelection(item)) {
                            contactActivity.selectedPeopleCount++;
                        }

                        // Redraw just this row, then update the host's listeners and count text,
                        // then the select-all label, since toggling one member can change it.
                        adapter.notifyItemChanged(position);
                        contactActivity.notifySelectionListeners();
                        contactActivity.updateSelectedCountText();

                        updateSelectAllState();
                    }
                }
            } else if (v.getId() == R.id.chooser) {
                // The chooser toggles a department as a single selection under its getSelectId,
                // counted in selectedDeptCount apart from people; chooser taps on other rows do
                // nothing.
                Integer position = (Integer) v.getTag();
                if (items.get(position) instanceof DepartmentData) {
                    DepartmentData item = (DepartmentData) items.get(position);
                    if (contactActivity.containsMobile(item.getSelectId())) {
                        contactActivity.removeByMobile(item.getSelectId());
                        contactActivity.selectedDeptCount--;
                    } else if (contactActivity.addSelection(item)) {
                        contactActivity.selectedDeptCount++;
                    }
                    adapter.notifyItemChanged(position);
                    contactActivity.notifySelectionListeners();
                    contactActivity.updateSelectedCountText();
                }

            }

        }

        @Override
        public void onItemLongClick(View v) {
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DepartFragment.
     */
    public static DepartFragment newInstance(String enterCode, String enterName, String parentId, String path) {
        // Values go through the arguments Bundle so onCreate can read them back.
        DepartFragment fragment = new DepartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ENTER_CODE, enterCode);
        args.putString(ARG_ENTER_NAME, enterName);
        args.putString(ARG_PARENT_ID, parentId);
        args.putString(ARG_ITEM1_NAME, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be ContactMsgCenterActivity2; any other activity makes this cast throw
        // ClassCastException.
        contactActivity = (ContactMsgCenterActivity2) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(this.toString());
        if (getArguments() != null) {
            enterCode = getArguments().getString(ARG_ENTER_CODE);
            enterName = getArguments().getString(ARG_ENTER_NAME);
            parentId = getArguments().getString(ARG_PARENT_ID);
            path = getArguments().getString(ARG_ITEM1_NAME);
        }

        // Registered here and removed in onDestroy, so every stacked level keeps listening even
        // while covered by a child level.
        contactActivity.choiceListeners.add(this);
        contactActivity.selectionListeners.add(this);

        watermark = new WatermarkHelper(contactActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mgroup_data, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contactActivity.choiceListeners.remove(this);
        contactActivity.selectionListeners.remove(this);
        if (watermark != null) {
            watermark.onDestroy();
        }
    }

    /**
     * search components
     */
    private void startSearch() {
        // Marks the back key as taken while results are shown; onBackKeyPressed resets the search
        // bar and clears the flag.
        backKeyConsumed = true;
        String key = searchBar.searchEdit.getText().toString();
        // Only the keyword and enterCode reach the member search, not this level's parentId.
        new SearchTask(key, enterCode).execute();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.groupdata_recyclerview);

        if (watermark != null) {
            ImageView waterMarkView = (ImageView) view.findViewById(R.id.waterMark);
            if (waterMarkView != null) {
                watermark.showWatermark(waterMarkView);
            }
        }

        searchBar = view.findViewById(R.id.search);

        // Hidden first; updateSelectAllState sets the label once items are known.
        contactActivity.titleView.setRightValueVisible(false);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL,
                false);
        recyclerView.setLayoutManager(manager);

        // The adapter and allItems both get this same list while it is still empty; LoadDataTask
        // later fills it in place, which is why its onPostExecute clears and adds instead of
        // assigning.
        items = new ArrayList();
        new LoadDataTask(enterCode, enterName, parentId, path).execute();
        adapter = new DeprtAdapter(getContext(), items);
        adapter.setItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        allItems = items;

        // clear() goes back to the loaded rows without querying again; search() runs SearchTask on
        // the current text.
        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void clear() {
                items = allItems;
                adapter.setData(items);
                updateSelectAllState();
            }

            @Override
            public void search() {
                startSearch();
            }
        };

        updateSelectAllState();
    }

    /**
     * Copies its inputs in the constructor, queries on a background thread in doInBackground and
     * writes the rows back on the main thread in onPostExecute.
     */
    class LoadDataTask extends AsyncTask<String, Integer, List> {

        String enterCode;
        String enterName;
        String parentId;
        String path;

        public LoadDataTask(String enterCode, String enterName, String parentId, String path) {
            this.enterCode = enterCode;
            this.enterName = enterName;
            this.parentId = parentId;
            this.path = path;
        }

        @Override
        protected List doInBackground(String... params) {
            List items = new ArrayList();
            try {
                List<DepartmentData> depts = null;
                List<MemberData> members = null;

                // No query runs when enterCode is empty or enterName is "zs"; the list then holds
                // only the path row.
                if (!TextUtils.isEmpty(enterCode) && !TextUtils.equals(enterName, "zs") ) {
                    depts = getDepartmentDao().getSubDepartments(enterCode, parentId);
                    members = getMemberDao().listDeptMembers(enterCode, parentId);
                }

                // Row order is path, then the R.string.bumen header with departments, then the
                // R.string.zzyg header with members; a header appears whenever its query returned
                // a list, even an empty one. If a query throws, nothing has been added yet and an
                // empty list is returned.
                items.add(path);
                if (depts != null) {
                    items.add(getString(R.string.bumen));
                    items.addAll(depts);
                }
                if (members != null) {
                    items.add(getString(R.string.zzyg));
                    items.addAll(members);
                }

            } catch (Exception e) {
                Log.error(e);
            }

            return items;
        }

        @Override
        protected void onPreExecute() {
            // Cancelable wait dialog, hidden again in onPostExecute.
            showProgressDialog(R.string.wait, true);
        }

        @Override
        protected void onPostExecute(List list) {
            hideProgressDialog();
            // Filling the existing list keeps allItems, which refers to the same object, holding
            // the loaded rows; a new list is created only if items is null.
            if (DepartFragment.this.items == null) {
                DepartFragment.this.items = new ArrayList();
            } else {
                DepartFragment.this.items.clear();
            }
            DepartFragment.this.items.addAll(list);
            adapter.notifyDataSetChanged();

            updateSelectAllState();
        }
    }

    /**
     * 按关键字搜索
     */
    class SearchTask extends AsyncTask<String, Integer, List> {

        String keyword;
        String enterCode;

        public SearchTask(String keyword, String enterCode) {
            this.keyword = keyword;
            this.enterCode = enterCode;
        }

        @Override
        protected List doInBackground(String... strings) {
            List searchResults;
            try {
                // On an exception the result is an empty list, so onPostExecute shows no rows.
                searchResults = getMemberDao().searchMembersInDepts(keyword, enterCode);
            } catch (Exception e) {
                Log.error(e);
                searchResults = new ArrayList();
            }
            return searchResults;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.wait, true);
        }


        @Override
        protected void onPostExecute(List items) {
            hideProgressDialog();
            // Results replace items with a new list, leaving allItems untouched for clear(); the
            // adapter is switched with setData rather than notified.
            DepartFragment.this.items = items;
            adapter.setData(items);
            updateSelectAllState();
        }
    }

    /**
     * Created on first use with the current UserSession username; LoadDataTask calls it from its
     * background thread.
     */
    private DepartmentDao getDepartmentDao() {
        if (departmentDao == null) {
            departmentDao = new DepartmentDao(UserSession.getInstance().getUsername());
        }
        return departmentDao;
    }

    /**
     * Lazily built like getDepartmentDao and shared by both LoadDataTask and SearchTask.
     */
    private MemberHelper getMemberDao() {
        if (memberDao == null) {
            memberDao = new MemberHelper(UserSession.getInstance().getUsername());
        }
        return memberDao;
    }

    @Override
    public void onBackKeyPressed() {
        // Resets the search bar and clears the flag set by startSearch.
        searchBar.reset();
        backKeyConsumed = false;
    }

    /**
     * Chooses the title's right label from the current items, which may be search results; in
     * single-choice mode or with no rows the label is hidden instead.
     */
    public void updateSelectAllState() {
        if (contactActivity.singleChoiceMode) {
            contactActivity.titleView.setRightValueVisible(false);
            return;
        }
        if (items == null || items.size() == 0) {
            contactActivity.titleView.setRightValueVisible(false);
        } else {

            // Only MemberData rows with a non-empty mobile are checked, and if none exist the flag
            // stays true. Example: rows [path, header, member x selected, member with empty
            // mobile] give R.string.quxiaoquanxuan; adding an unselected member y gives
            // R.string.quanxuan.
            boolean isAllSelect = true;


            for (Object obj : items) {

                String mobile = null;
                if (obj instanceof MemberData) {
                    mobile = ((MemberData) obj).mobile;
                }
                if (TextUtils.isEmpty(mobile)) {
                } else {
                    isAllSelect = contactActivity.containsMobile(mobile);
                    if (!isAllSelect) {
                        break;
                    }
                }
            }

            contactActivity.titleView.setRightValue(getString(isAllSelect ? R.string.quxiaoquanxuan : R.string.quanxuan));
        }
    }

    /**
     * Only the last fragment in the manager's list acts, because parent levels stay added beneath
     * it and are registered too; an empty or missing fragment list lets the call through.
     */
    @Override
    public void setChoiceMode(ContactMsgCenterActivity2.ChoiceListener.ChoiceMode mode) {
        // only the fragment on top of the stack reacts
        if (contactActivity != null
                && contactActivity.getSupportFragmentManager() != null
                && contactActivity.getSupportFragmentManager().getFragments() != null
                && contactActivity.getSupportFragmentManager().getFragments().size() > 0
                && contactActivity.getSupportFragmentManager().getFragments()
                .get(contactActivity.getSupportFragmentManager().getFragments().size() - 1) != this) {
            return;
        }

        // Select-all adds every listed member with a non-empty mobile not yet selected, counting
        // only successful adds; departments are not touched.
        if (mode == ContactMsgCenterActivity2.ChoiceListener.ChoiceMode.All) {
            if (items != null) {
                for (Object obj : items) {
                    String mobile = null;
                    if (obj instanceof MemberData) {
                        mobile = ((MemberData) obj).mobile;
                    }
                    if (TextUtils.isEmpty(mobile)) {

                    } else if (!contactActivity.containsMobile(mobile))
                        if (contactActivity.addSelection(obj)) {
                            contactActivity.selectedPeopleCount++;
                        }
                }
                adapter.notifyDataSetChanged();
                contactActivity.notifySelectionListeners();
                contactActivity.updateSelectedCountText();
            }
        } else if (mode == ContactMsgCenterActivity2.ChoiceListener.ChoiceMode.CancelAll) {
            // Cancel-all removes each listed member that is selected and lowers the people count;
            // departments picked with the chooser stay selected.
            if (items != null) {
                for (Object obj : items) {
                    String mobile = null;
                    if (obj instanceof MemberData) {
                        mobile = ((MemberData) obj).mobile;
                    }
                    if (TextUtils.isEmpty(mobile)) {
                    } else if (contactActivity.containsMobile(mobile)) {
                        contactActivity.removeByMobile(mobile);
                        contactActivity.selectedPeopleCount--;
                    }
                }
                adapter.notifyDataSetChanged();
                contactActivity.notifySelectionListeners();
                contactActivity.updateSelectedCountText();
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        // Adapter is null until onViewCreated; otherwise a selection change made elsewhere redraws
        // all rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
