/*
 * Screen shown after a group is created: it reads the group id, room type and enter code from the
 * intent and offers to invite members or finish. Inviting opens ContactMsgCenterActivity2 for that
 * group and closes this screen; each button logs an analytics event.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;

public class CreateGroupEditActivity extends BaseActivity {

	private String groupId;
	private String roomType;
	/**
	 * Read from the "entercode" extra and passed on as "company_id".
	 */
	private String companyId;

	private void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left: {
			AnalyticsAgent.onEvent(getApplicationContext(),
					AnalyticsEvent.CREATE_GROUP_BACK, null, null);
			finish();
		}
			break;
		case R.id.invite_member_op: {
			AnalyticsAgent.onEvent(getApplicationContext(),
					AnalyticsEvent.INVITE_MEMBER, null, null);
			openInviteMembers();
		}
			break;
		case R.id.create_group_finished_op: {
			AnalyticsAgent.onEvent(getApplicationContext(),
					AnalyticsEvent.CREATE_GROUP_FINISH, null, null);
			finish();
		}
			break;
		default:
			break;
		}

	}

	private void openInviteMembers() {
		Intent intent = new Intent(this, ContactMsgCenterActivity2.class);
		intent.putExtra("groupid", groupId);
		intent.putExtra("roomtype", roomType);
		intent.putExtra("company_id", companyId);
		// Passes launch value 1 and the class name of the screen to open after the contact screen.
		intent.putExtra("launch", 1);
		intent.putExtra("nextactivity",
				IMGroupMessageListActivity.class.getName());
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_finished);
		initView();
		Intent intent = getIntent();
		// These keys match the extras put by CreateGroupActivity when it opens this screen.
		groupId = intent.getStringExtra("groupID");
		roomType = intent.getStringExtra("roomtype");
		companyId = intent.getStringExtra("entercode");
	}

}
