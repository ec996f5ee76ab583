/*
 * Shows a list of meetings as rows built in code: a 40dp head image next to two text lines, the
 * host's display name and the start time with the member count. Views are reused through a Holder
 * kept in the row's tag.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

import unnamed.Meeting;
import unnamed.MeetingMember;

/**
 * Rows of the instant meeting list: the host's head and name, the start time and the number of
 * members.
 */
public class MeetingListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held by reference and read on every call, so changes to this list show once the adapter is
	 * notified.
	 */
	private final List<Meeting> meetings;
	private final ContactController contactController;

	public MeetingListAdapter(Context context, List<Meeting> meetings) {
		this.context = context;
		this.meetings = meetings;
		this.contactController = ContactController.getInstance(context);
	}

	@Override
	public int getCount() {
		return meetings.size();
	}

	@Override
	public Object getItem(int position) {
		return meetings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps a row's child views so a reused row can be filled without looking them up again.
	 */
	static class Holder {
		HeadImageView head;
		TextView name;
		TextView info;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			holder = new Holder();
			holder.head = new HeadImageView(context);
			// Converts 40dp to pixels; for example, a density of 2.0 gives 80.
			int size = (int) (40 * context.getResources().getDisplayMetrics().density);
			row.addView(holder.head, new LinearLayout.LayoutParams(size, size));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			holder.name = new TextView(context);
			holder.info = new TextView(context);
			texts.addView(holder.name);
			texts.addView(holder.info);
			row.addView(texts);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		Meeting meeting = meetings.get(position);
		// The host is listed first in the meeting's members.
		MeetingMember host = meeting.members.isEmpty() ? null : meeting.members.get(0);
		// With no members there is no host, so the conference id stands in for the name.
		if (host != null) {
			holder.head.setMobile(host.mobile);
			holder.name.setText(contactController.getDisplayName(host.mobile));
		} else {
			holder.name.setText(meeting.confId);
		}
		// For example, a meeting with three members shows its start time, two spaces, and then 3人.
		holder.info.setText(meeting.startTime + "  " + meeting.members.size() + "人");
		return convertView;
	}
}
