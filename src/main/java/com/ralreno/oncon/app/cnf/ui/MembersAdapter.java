/*
 * Feeds a meeting's member grid, with one extra cell in front: position 0 is an add icon with no
 * name, and position n shows member n-1. Cells are built in code, a 48dp head above a single-line
 * name, and are reused through a Holder in the tag.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

import unnamed.MeetingMember;

/**
 * The member grid of a meeting: the first cell adds members, then one cell (head and name) for
 * each member in the list.
 */
public class MembersAdapter extends BaseAdapter {
	private final Context context;
	private final List<MeetingMember> members;
	private final ContactController contactController;

	public MembersAdapter(Context context, List<MeetingMember> members) {
		this.context = context;
		this.members = members;
		this.contactController = ContactController.getInstance(context);
	}

	@Override
	public int getCount() {
		// One more than the member count because of the add cell, so an empty list still gives one
		// cell.
		return members.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so position 0 gives null; position 3, for example, maps to
		// members.get(2).
		return position == 0 ? null : members.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class Holder {
		HeadImageView head;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			holder = new Holder();
			holder.head = new HeadImageView(context);
			// Converts 48dp to pixels for the head image.
			int size = (int) (48 * context.getResources().getDisplayMetrics().density);
			cell.addView(holder.head, new LinearLayout.LayoutParams(size, size));
			holder.name = new TextView(context);
			holder.name.setSingleLine(true);
			cell.addView(holder.name);
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (position == 0) {
			holder.head.setImageResource(R.drawable.icon_add);
			// The name is cleared because a reused cell may still hold a member's name.
			holder.name.setText("");
		} else {
			MeetingMember member = members.get(position - 1);
			holder.head.setMobile(member.mobile);
			holder.name.setText(contactController.getDisplayName(member.mobile));
		}
		return convertView;
	}
}
