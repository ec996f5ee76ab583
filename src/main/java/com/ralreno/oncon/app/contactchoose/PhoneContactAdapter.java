package com.ralreno.oncon.app.contactchoose;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.ralreno.oncon.adapter.FriendListAdapter;
import com.ralreno.oncon.data.FriendData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone book in the contact chooser: the address-book list with its letter index, each row
 * with a check; a tap asks the chooser's handler to add or remove the contact.
 */
public class PhoneContactAdapter extends FriendListAdapter {

	private final Handler handler;
	private Map<String, ?> checkedMembers;

	public PhoneContactAdapter(Context context, List<FriendData> friends, Handler handler) {
		super(context, friends);
		this.handler = handler;
	}

	public void setCheckedMembers(Map<String, ?> checkedMembers) {
		this.checkedMembers = checkedMembers;
	}

	public HashMap<String, Integer> getAlphaIndexer() {
		return getLetterPositions();
	}

	public void setFriends(List<FriendData> friends) {
		setList(friends);
	}

	public List<FriendData> getFriends() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return MemberListAdapter.checkRow(context, convertView, parent, list.get(position), checkedMembers,
				handler, ContactChooseActivity.MSG_ADD_PHONE_CONTACT, ContactChooseActivity.MSG_REMOVE_PHONE_CONTACT);
	}
}
