package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.widget.TitleView;

import unnamed.UserSession;

/**
 * 申请加入群: extras "groupName" and "groupID". Sends the join request (group_join) for the
 * current user; the group's admin audits it.
 */
public class JoinGroupActivity extends BaseActivity {
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_group);
		groupId = getIntent().getStringExtra("groupID");
		String groupName = getIntent().getStringExtra("groupName");
		((TitleView) findViewById(R.id.title)).setTitle(groupName);
		((TextView) findViewById(R.id.join_group_name)).setText(groupName);
	}

	private void join() {
		if (ImData.getInstance().getGroup(groupId) != null) {
			toastToMessage(R.string.has_join_group);
			return;
		}
		sendJoin(this, groupId, true);
	}

	/** Sends the join request for the current user to the group; on success, finishes activity if finish. */
	static void sendJoin(final BaseActivity activity, String groupId, final boolean finish) {
		final SIXmppGroupJoinInfo info = new SIXmppGroupJoinInfo();
		info.groupId = groupId;
		info.joiner = UserSession.getInstance().getUsername();
		activity.showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				final int status = GroupManager.getInstance().group_join(info);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.hideProgressDialog();
						activity.toastToMessage(status == 0 ? R.string.enter_validate_successtip : R.string.fail);
						if (status == 0 && finish) {
							activity.finish();
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		} else if (v.getId() == R.id.join_group_submit) {
			join();
		}
	}
}
