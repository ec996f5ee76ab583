/*
 * Search results for choosing packet receivers, shown as a multiple-choice list whose checks
 * mirror a selection map keyed by mobile number. setSelectedMembers swaps in the caller's map, so
 * checking or unchecking a row writes straight into it, and countListener is told after each
 * click.
 */
package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.activity.SearchContactFragment;
import com.ralreno.oncon.data.GroupMemberData;

import java.util.HashMap;

/**
 * 红包接收人搜索结果：按昵称、手机号或拼音匹配，点一行即勾选或取消该成员（与列表共用同一个已选表）
 */
public class SearchGroupMemberListFragment extends SearchContactFragment {
    public GroupMemberListActivity.CountListener countListener;
    private HashMap<String, GroupMemberData> selectedMembers = new HashMap<String, GroupMemberData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rowLayout = android.R.layout.simple_list_item_multiple_choice;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Multiple choice lets the list itself keep a checked state per row.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return view;
    }

    public void setSelectedMembers(HashMap<String, GroupMemberData> selectedMembers) {
        this.selectedMembers = selectedMembers;
    }

    @Override
    public void bindQueryText(String s) {
        super.bindQueryText(s);
        if (adapter != null) {
            // Results change with each query, so row checks are rebuilt from the map to match the
            // new positions.
            for (int i = 0; i < results.size(); i++) {
                listView.setItemChecked(i, selectedMembers.containsKey(results.get(i).mobile));
            }
        }
    }

    @Override
    protected boolean matches(GroupMemberData member) {
        // Also matches any member whose mobile number contains the query text.
        return super.matches(member) || (member.mobile != null && member.mobile.contains(query));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupMemberData member = results.get(position);
        // ListView toggles the row's check before calling this, so the checked state already shows
        // the user's choice.
        if (listView.isItemChecked(position)) {
            selectedMembers.put(member.mobile, member);
        } else {
            selectedMembers.remove(member.mobile);
        }
        if (countListener != null) {
            countListener.onCountChanged();
        }
    }
}
