/*
 * Builds a centered card in code for one meeting member. The head image, display name, and number
 * all come from the member id. A host label is added only when the meeting and the member are
 * found and the member is host. A tap anywhere closes the card.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.Meeting;
import unnamed.MeetingManager;
import unnamed.MeetingMember;

/**
 * One member of a meeting ("confid", "memberid"): head, name, number and whether the member hosts.
 */
public class MeetingMemberActivity extends com.ralreno.oncon.activity.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String confId = getIntent().getStringExtra("confid");
		String memberId = getIntent().getStringExtra("memberid");
		Meeting meeting = MeetingManager.getInstance().findMeeting(confId);
		// If either lookup fails, member is null. The card still shows the id, and only the host
		// label is left out.
		MeetingMember member = meeting == null ? null : meeting.findMember(memberId);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		HeadImageView head = new HeadImageView(this);
		// Converts 72dp to pixels for the head image.
		int size = (int) (72 * getResources().getDisplayMetrics().density);
		root.addView(head, new LinearLayout.LayoutParams(size, size));
		// The member id is used as the phone number for the head image and for the name lookup.
		head.setMobile(memberId);
		TextView name = new TextView(this);
		name.setText(ContactController.getInstance(this).getDisplayName(memberId));
		root.addView(name);
		TextView mobile = new TextView(this);
		mobile.setText(memberId);
		root.addView(mobile);
		if (member != null && member.isHost()) {
			TextView host = new TextView(this);
			host.setText("主持人");
			root.addView(host);
		}
		setContentView(root);
		// A click anywhere closes the card.
		root.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				finish();
			}
		});
	}
}
