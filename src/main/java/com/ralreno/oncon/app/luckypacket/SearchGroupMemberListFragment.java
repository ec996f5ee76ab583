package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralreno.oncon.data.GroupMemberData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 红包接收人搜索结果：按昵称、手机号或拼音匹配，点一行即勾选或取消该成员（与列表共用同一个已选表）
 */
public class SearchGroupMemberListFragment extends Fragment implements AdapterView.OnItemClickListener {
    public GroupMemberListActivity.CountListener countListener;
    private List<GroupMemberData> members = new ArrayList<GroupMemberData>();
    private final List<GroupMemberData> results = new ArrayList<GroupMemberData>();
    private HashMap<String, GroupMemberData> selectedMembers = new HashMap<String, GroupMemberData>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private String query = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setBackgroundColor(0xffffffff);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    public void setSelectedMembers(HashMap<String, GroupMemberData> selectedMembers) {
        this.selectedMembers = selectedMembers;
    }

    public void bindDatas(List<GroupMemberData> members) {
        this.members = members;
        bindQueryText(query);
    }

    public void bindQueryText(String s) {
        query = s.trim().toLowerCase();
        results.clear();
        if (query.length() > 0) {
            for (GroupMemberData member : members) {
                if (matches(member)) {
                    results.add(member);
                }
            }
        }
        if (adapter != null) {
            adapter.clear();
            for (int i = 0; i < results.size(); i++) {
                adapter.add(displayName(results.get(i)));
                listView.setItemChecked(i, selectedMembers.containsKey(results.get(i).mobile));
            }
        }
    }

    private boolean matches(GroupMemberData member) {
        if (displayName(member).toLowerCase().contains(query) || (member.mobile != null && member.mobile.contains(query))) {
            return true;
        }
        if (member.pinyins != null) {
            for (String pinyin : member.pinyins) {
                if (pinyin != null && pinyin.toLowerCase().startsWith(query)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String displayName(GroupMemberData member) {
        return member.getNick() == null ? member.mobile : member.getNick();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupMemberData member = results.get(position);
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
