package com.ralreno.oncon.app.contactchoose;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.adapter.EntryListAdapter;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;
import java.util.Map;

/**
 * The members of a department or the results of a search (members, phone contacts, public
 * accounts), each a row with its name, number and a check. A tap asks the chooser's handler to
 * add the item, or to remove its number when it is chosen already.
 */
public class MemberListAdapter extends EntryListAdapter<Object> {

	private final Handler handler;
	private Map<String, ?> selectedMembers;

	public MemberListAdapter(Context context, ArrayList items, Handler handler) {
		super(context, items);
		this.handler = handler;
	}

	public void setSelectedMembers(Map<String, ?> selectedMembers) {
		this.selectedMembers = selectedMembers;
	}

	public ArrayList getItems() {
		return (ArrayList) list;
	}

	public void setItems(ArrayList items) {
		list = items;
	}

	/** The number an item is chosen by: a member's or contact's mobile, a public account's id. */
	static String idOf(Object item) {
		if (item instanceof MemberData) {
			return ((MemberData) item).mobile;
		} else if (item instanceof FriendData) {
			return ((FriendData) item).mobile;
		} else if (item instanceof PublicAccountData) {
			return ((PublicAccountData) item).id;
		}
		return "";
	}

	/** A row with the item's name, checked when the number is chosen, over its number; a tap sends add or remove. */
	static View checkRow(Context context, View convertView, ViewGroup parent, final Object item,
			Map<String, ?> selected, final Handler handler, final int addWhat, final int removeWhat) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.addView(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
			TextView number = new TextView(context);
			number.setPadding(((CheckedTextView) row.getChildAt(0)).getPaddingLeft(), 0, 0, 0);
			row.addView(number);
		}
		final String id = idOf(item);
		final boolean chosen = selected != null && selected.containsKey(id);
		((CheckedTextView) row.getChildAt(0)).setText(ChooserSelectedListView.nameOf(item, id));
		((CheckedTextView) row.getChildAt(0)).setChecked(chosen);
		((TextView) row.getChildAt(1)).setText(id);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(chosen ? removeWhat : addWhat, chosen ? id : item).sendToTarget();
			}
		});
		return row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return checkRow(context, convertView, parent, list.get(position), selectedMembers, handler,
				ContactChooseActivity.MSG_ADD_MEMBER, ContactChooseActivity.MSG_REMOVE_MEMBER);
	}
}
