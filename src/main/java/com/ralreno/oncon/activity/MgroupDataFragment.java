/*
 * Lists the user's chat groups from ImData with a search bar, in one of two modes chosen by the
 * "from" argument. In standalone mode, tapping a group opens its chat. Inside
 * ContactMsgCenterActivity2 the fragment acts as a picker: it changes the host's title and
 * registers as a selection listener in onViewCreated, undoes both in onDestroy, and tapping
 * changes the host's selection. groupList is what the adapter shows and allGroups is the full
 * list; filterGroups points groupList at a filtered copy and sets backKeyConsumed to mark an
 * active search. The search bar's clear restores the full list, and onBackKeyPressed resets the
 * bar and clears the flag.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.MyGroupDataAdapter;
import com.ralreno.oncon.adapter.OrganRecycleAdapter;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.widget.ChatTarget;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

public class MgroupDataFragment extends DealOnBackBaseFragment implements ContactMsgCenterActivity2.SelectionListener {
    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_FROM = "from";
    private static final String ARG_PARAM2 = "param2";

    private String sourceFrom;
    private String param2;

    RecyclerView recyclerView;
    SearchBar searchBar;
    MyGroupDataAdapter adapter;
    ArrayList<SIXmppGroupInfo> groupList;
    ArrayList<SIXmppGroupInfo> filteredList;
    ArrayList<SIXmppGroupInfo> allGroups;

    /**
     * Set only in picker mode, and every use of host sits behind a fromContactCenter check.
     */
    ContactMsgCenterActivity2 host;
    boolean fromContactCenter = false;

    /**
     * Creates a new instance of this fragment with the given arguments.
     *
     * @param sourceFrom Who opens the fragment; "ContactMsgCenterActivity2" enables picker mode.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MgroupDataFragment.
     */
    public static MgroupDataFragment newInstance(String sourceFrom, String param2) {
        MgroupDataFragment fragment = new MgroupDataFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FROM, sourceFrom);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sourceFrom = getArguments().getString(ARG_FROM);
            param2 = getArguments().getString(ARG_PARAM2);
        }
        if (TextUtils.equals(sourceFrom, "ContactMsgCenterActivity2")) {
            fromContactCenter = true;
            // The host comes from getActivity() in onCreate, so with this argument the fragment
            // must be attached to a ContactMsgCenterActivity2 by then, or the cast throws.
            host = (ContactMsgCenterActivity2) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mgroup_data, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what onViewCreated did to the host. The right value is shown again only in
        // single-choice mode, and the listener is removed so the host stops calling this fragment.
        if (fromContactCenter) {
            host.titleView.setTitle(getString(R.string.chooser_contact_title));
            if (host.singleChoiceMode)
                host.titleView.setRightValueVisible(true);
            host.selectionListeners.remove(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.groupdata_recyclerview);
        searchBar = view.findViewById(R.id.search);
        if (fromContactCenter) {
            host.titleView.setTitle(getString(R.string.my_group));
            host.titleView.setRightValueVisible(false);
            host.selectionListeners.add(this);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // groupList and allGroups start as the same list object; only filterGroups makes them
        // differ.
        ArrayList<SIXmppGroupInfo> sort = ImData.getInstance().getContactGroups();
        groupList = sort;
        allGroups = groupList;

        adapter = new MyGroupDataAdapter(getActivity(), groupList, fromContactCenter);
        adapter.setItemViewListener(new OrganRecycleAdapter.ItemViewListener() {
            @Override
            public void onItemClick(View v) {
                if (v.getId() == R.id.llx_layout) {
                    // The tag holds the row position, which indexes groupList, so during a search
                    // it refers to the filtered list.
                    int pos = (int) v.getTag();
                    if (fromContactCenter) {
                        if (host.singleChoiceMode) {
                            int from_mode = host.launchMode;
                            // Launch modes 25 and 10 hand the one tapped group straight to the
                            // host, mode 28 toggles it, and any other single-choice mode ignores
                            // the tap.
                            if (from_mode == 25 || from_mode == 10) {
                                SIXmppGroupInfo selected = groupList.get(pos);
                                List<ChatTarget> mns = new ArrayList<>();
                                ChatTarget mn = new ChatTarget();
                                mn.id = selected.groupid;
                                mn.type = AppSettings.groupChatType;
                                mns.add(mn);
                                host.showFragment(mns);
                            } else if (from_mode == 28) {
                                SIXmppGroupInfo group = groupList.get(pos);
                                if (host.containsMobile(group.groupid)) {
                                    host.removeByMobile(group.groupid);
                                    host.selectedGroupCount--;
                                } else {
                                    // In mode 28 the count only rises from 0. When a group is
                                    // already counted, the new one is added, removeByMobileOffset
                                    // is called with its id and the count stays unchanged.
                                    if (host.selectedGroupCount == 0) {
                                        if (host.addSelection(group))
                                            host.selectedGroupCount++;
                                    } else {
                                        if (host.addSelection(group))
                                            host.removeByMobileOffset(group.groupid);
                                    }
                                }
                                // Redraws the tapped row, then notifies every registered listener,
                                // this fragment included, and refreshes the count text.
                                adapter.notifyItemChanged(pos);
                                host.notifySelectionListeners();
                                host.updateSelectedCountText();
                            }
                        } else {
                            // In multi-choice mode a tap toggles the group; the count rises only
                            // when addSelection returns true.
                            SIXmppGroupInfo group = groupList.get(pos);
                            if (host.containsMobile(group.groupid)) {
                                host.removeByMobile(group.groupid);
                                host.selectedGroupCount--;
                            } else {
                                if (host.addSelection(group))
                                    host.selectedGroupCount++;
                            }
                            adapter.notifyItemChanged(pos);
                            host.notifySelectionListeners();
                            host.updateSelectedCountText();
                        }
                    } else {
                        // In standalone mode the tapped group's chat opens with an unread count of
                        // 0.
                        Intent mIntent = new Intent(getActivity(), IMGroupMessageListActivity.class);
                        mIntent.putExtra("unreadMsgCount", 0);
                        mIntent.putExtra("data", groupList.get(pos).groupid);
                        startActivity(mIntent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });
        recyclerView.setAdapter(adapter);

        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void clear() {
                // The full list is shown again, but backKeyConsumed is not changed here.
                groupList = allGroups;
                adapter.updateData(groupList);
            }

            @Override
            public void search() {
                filterGroups();
            }
        };
    }

    /** Shown again (back from a group that was left or dissolved): the groups are read again, a search kept. */
    @Override
    public void onResume() {
        super.onResume();
        // A null adapter means onViewCreated has not run yet, so there is nothing to refresh.
        if (adapter != null) {
            groupList = allGroups = ImData.getInstance().getContactGroups();
            if (backKeyConsumed) {
                filterGroups();
            } else {
                adapter.updateData(groupList);
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        if (fromContactCenter && adapter != null) adapter.notifyDataSetChanged();
    }

    // 模糊查询群组
    private void filterGroups() {
        // Marks a search as active so that onResume runs the filter again over freshly read
        // groups.
        backKeyConsumed = true;
        String key = searchBar.editText.getText().toString();
        filteredList = new ArrayList<>();

        // Matching is a case-insensitive substring test against the full group list. Each search
        // starts from every group, and an empty key shows every group.
        for (SIXmppGroupInfo group : allGroups) {
            // With the key "Team", a group named "my team chat" matches because both sides are
            // lower-cased.
            if (group.name.toLowerCase().contains(key.toLowerCase())){
                filteredList.add(group);
            }
        }

        // Only groupList points at the new copy; allGroups keeps the full list for the next
        // search.
        groupList = filteredList;
        adapter.updateData(groupList);
    }

    @Override
    public void onBackKeyPressed() {
        searchBar.reset();
        backKeyConsumed = false;
    }
}
