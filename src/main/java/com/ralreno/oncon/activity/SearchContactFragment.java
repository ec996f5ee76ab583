/*
 * Filters a group's members by a typed query and lets the user pick one of them as an @ mention.
 * bindDatas supplies the members and reapplies the current query. bindQueryText lowercases the
 * query, rebuilds results and refills the adapter with display names in the same order. A tapped
 * row is mapped back to its member through results, turned into an AtData and returned to the host
 * activity with IMGroupMemberListActivity.RESULT_SELECTED, which then finishes.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMGroupMemberListActivity;
import com.ralreno.oncon.data.AtData;
import com.ralreno.oncon.data.GroupMemberData;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员搜索结果：按昵称、手机号或拼音匹配，点一行即把该成员作为@对象返回给IMGroupMemberListActivity
 */
public class SearchContactFragment extends Fragment implements AdapterView.OnItemClickListener {
	private List<GroupMemberData> members = new ArrayList<GroupMemberData>();
	/**
	 * Matching members in the same order as the adapter's rows; onItemClick depends on this to map
	 * a row position to a member.
	 */
	protected final List<GroupMemberData> results = new ArrayList<GroupMemberData>();
	protected ArrayAdapter<String> adapter;
	protected ListView listView;
	protected int rowLayout = android.R.layout.simple_list_item_1;
	protected String query = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setBackgroundColor(0xffffffff);
		adapter = new ArrayAdapter<String>(getActivity(), rowLayout);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	public void bindDatas(List<GroupMemberData> members) {
		this.members = members;
		// Reapplies the last query, so the results follow the new member list.
		bindQueryText(query);
	}

	public void bindQueryText(String s) {
		query = s.trim().toLowerCase();
		results.clear();
		// An empty or blank query matches nobody, so the list shows nothing rather than every
		// member.
		if (query.length() > 0) {
			for (GroupMemberData member : members) {
				if (matches(member)) {
					results.add(member);
				}
			}
		}
		// adapter is null until onCreateView, so a query bound before then fills results only, and
		// its rows appear on the next bind.
		if (adapter != null) {
			adapter.clear();
			for (GroupMemberData member : results) {
				adapter.add(displayName(member));
			}
		}
	}

	protected boolean matches(GroupMemberData member) {
		// The name and the mobile match anywhere in the text, but pinyins match only at their
		// start. Example: query "zh" matches the pinyin "zhang" but not "azh".
		if (displayName(member).toLowerCase().contains(query)) {
			return true;
		}
		if (member.mobile != null && member.mobile.toLowerCase().contains(query)) {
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

	protected static String displayName(GroupMemberData member) {
		// Falls back to the mobile when the member has no nickname.
		return member.getNick() == null ? member.mobile : member.getNick();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupMemberData member = results.get(position);
		AtData atData = new AtData();
		atData.membermobile = member.getMobile();
		// The "all" entry is labelled with the all-members string. Each label starts with "@" and
		// ends with a space; for example, the nick "Li" gives "@Li ".
		atData.memberName = "@" + ("all".equals(member.getMobile()) ? getString(R.string.app_im_group_all_members) : displayName(member)) + " ";
		Intent data = new Intent();
		data.putExtra("atData", atData);
		getActivity().setResult(IMGroupMemberListActivity.RESULT_SELECTED, data);
		getActivity().finish();
	}
}
