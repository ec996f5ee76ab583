/*
 * Shows one group-join system message and lets the current user act on it. onCreate finds the
 * views, then bindMessageInfo parses the "msg" extra into a map. It fills in the group name, join
 * reason and head image, and chooses which action views are visible from the "subtype" and
 * "operateType" entries. Clicks become audit codes. Codes 1 to 3 run
 * SIXmppGroupJoinInfo.group_audit on a background thread, and ResultHandler turns the result into
 * a toast and, on success, a RESULT_OK reply to the caller. Code 4 never contacts the server.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.JoinGroupActivity;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.ToastMaker;

import java.util.HashMap;

import unnamed.UserSession;

public class IMSysMessageDetailActivity extends BaseActivity {
	/**
	 * The only what value ResultHandler reacts to; the audit thread sends its result under it.
	 */
	private static final int AUDIT_RESULT = 1;
	private TextView groupNameView, reasonView, acceptJoinView, rejectJoinView, joinView, resultView, msgView;
	private ImageView headIcon;
	private LinearLayout splitLayout;
	private RelativeLayout reasonLayout;
	private String groupId;
	private String msgId;
	private String joinerId;
	private String groupName;
	/**
	 * Built when the activity is constructed, so its messages are handled on that thread's looper,
	 * where the views and the progress dialog can be touched.
	 */
	private ResultHandler resultHandler = new ResultHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_sys_message_detail);
		// Must run before bindMessageInfo, which writes into the fields this fills.
		initView();
		bindMessageInfo();
	}

	private void initView() {
		headIcon = ((ImageView)findViewById(R.id.im_sys_detail_icon));
		groupNameView = ((TextView)findViewById(R.id.im_sys_detail_group_name));
		msgView = ((TextView)findViewById(R.id.im_sys_detail_msg));
		reasonView = ((TextView)findViewById(R.id.im_sys_detail_reason));
		joinView = ((TextView)findViewById(R.id.im_sys_detail_join));
		acceptJoinView = ((TextView)findViewById(R.id.im_sys_detail_accept_join));
		rejectJoinView = ((TextView)findViewById(R.id.im_sys_detail_reject_join));
		resultView = ((TextView)findViewById(R.id.im_sys_detail_result));
		splitLayout = ((LinearLayout)findViewById(R.id.split));
		reasonLayout = ((RelativeLayout)findViewById(R.id.im_sys_detail_reason_LL));
	}

	private void bindMessageInfo() {
		Intent intent = getIntent();
		String extendStr = intent.getStringExtra("msg");
		// Values are read back as Strings by cast, and a key the payload lacks reads as null.
		HashMap map = MsgTextHelper.parseExtendParams(extendStr);
		groupId = (String)map.get("groupId");
		joinerId = (String)map.get("joiner");
		groupName = ((String)map.get("groupName"));
		groupNameView.setText(groupName);
		msgId = intent.getStringExtra("msgId");

		reasonView.setText((CharSequence)map.get("joinReason"));
		// Set the default group image first, so the view still has an icon when no bitmap is
		// cached for groupId.
		headIcon.setImageResource(R.drawable.head_mygroup);
		Bitmap bitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(groupId);
		if (bitmap != null) {
			headIcon.setImageBitmap(bitmap);
		}
		String subType = (String)map.get("subtype");
		// subtype "1" shows the join_group_msg text built from joinerName and groupName, and
		// offers accept and reject unless a decision is already recorded.
		if (subType.equals("1")) {
			msgView.setText(getString(R.string.join_group_msg, new Object[] {map.get("joinerName"), map.get("groupName") }));
			// An existing operateType means the request was already handled. "1" shows the
			// has_pass_apply text and "2" the has_refuse_apply text, each in place of the buttons.
			// Any other value leaves the views as the layout declares them.
			if (map.containsKey("operateType")) {
				if (((String)map.get("operateType")).equals("1")) {
					joinView.setVisibility(View.GONE);
					acceptJoinView.setVisibility(View.GONE);
					rejectJoinView.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					resultView.setText(getString(R.string.has_pass_apply));
				} else if (((String)map.get("operateType")).equals("2")) {
					joinView.setVisibility(View.GONE);
					acceptJoinView.setVisibility(View.GONE);
					rejectJoinView.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					resultView.setText(getString(R.string.has_refuse_apply));
				}
			} else {
				// No recorded decision, so accept and reject are shown and the result text is
				// hidden.
				joinView.setVisibility(View.GONE);
				acceptJoinView.setVisibility(View.VISIBLE);
				rejectJoinView.setVisibility(View.VISIBLE);
				resultView.setVisibility(View.GONE);
			}
		} else if (subType.equals("2")) {
			// subtype "2" is text only: every action view, the split line and the reason block are
			// hidden.
			msgView.setText(getString(R.string.audit_ok_msg, new Object[] {map.get("adminName") }));
			joinView.setVisibility(View.GONE);
			acceptJoinView.setVisibility(View.GONE);
			rejectJoinView.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			splitLayout.setVisibility(View.GONE);
			reasonLayout.setVisibility(View.GONE);
		} else if (subType.equals("3")) {
			msgView.setText(getString(R.string.audit_refuse_msg, new Object[] {map.get("adminName") }));
			// subtype "3" leaves only the join view visible, which leads to audit("4").
			joinView.setVisibility(View.VISIBLE);
			acceptJoinView.setVisibility(View.GONE);
			rejectJoinView.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			splitLayout.setVisibility(View.GONE);
			reasonLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Click codes: accept is 1, reject is 2, reject_block is 3 and join is 4. super.onClick runs
	 * after every case, including the title's back view.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.im_sys_detail_accept_join:
			audit("1");
			break;
		case R.id.im_sys_detail_reject_join:
			audit("2");
			break;
		case R.id.im_sys_detail_reject_block:
			audit("3");
			break;
		case R.id.im_sys_detail_join:
			audit("4");
		}
		super.onClick(view);
	}

	/**
	 * Turns a click code into an audit request. Code 3 sends operateType "2" with blacklist 1, so
	 * ResultHandler tells a plain reject from a blacklisting reject only by blacklist.
	 */
	private void audit(final String type) {
		final SIXmppGroupJoinInfo info = new SIXmppGroupJoinInfo();
		info.msgId = msgId;
		info.groupId = groupId;
		info.joiner = joinerId;
		// The logged-in user is recorded as the auditor of this request.
		info.auditor = UserSession.getInstance().getUsername();
		if ("1".equals(type)) {
			info.operateType = "1";
		} else if ("2".equals(type)) {
			info.operateType = "2";
		} else if ("3".equals(type)) {
			info.operateType = "2";
			info.blacklist = 1;
		} else if ("4".equals(type)) {
			// Code 4 only checks ImData's local group list. It shows a toast if the group is
			// already known, or else opens JoinGroupActivity with the name and id.
			if (ImData.getInstance().getGroup(groupId) != null) {
				ToastMaker.makeText(this, getString(R.string.has_join_group), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, JoinGroupActivity.class);
				intent.putExtra("groupName", groupName);
				intent.putExtra("groupID", groupId);
				startActivity(intent);
			}
			// Keeps code 4 from reaching the progress dialog and the network call below.
			return;
		}
		// The dialog is shown only when it is not already up, so a second click does not show it
		// again.
		if (!this.progressDialog.isShowing()) {
			this.progressDialog.setMessage(R.string.moreapp_downloading);
			this.progressDialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				// group_audit runs off the main thread. Its return code travels as arg1 and info
				// as obj, so the handler also sees resultMsg as the call left it.
				int resultCode = info.group_audit();
				IMSysMessageDetailActivity.this.resultHandler.obtainMessage(AUDIT_RESULT, resultCode, 0, info).sendToTarget();
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private class ResultHandler extends Handler {
		private ResultHandler() {
		}

		public void handleMessage(Message msg) {
			String message = "";
			if (msg.what == AUDIT_RESULT) {
				// The dialog is dismissed before the toast is built, whatever the outcome.
				if ((IMSysMessageDetailActivity.this.progressDialog != null) && (IMSysMessageDetailActivity.this.progressDialog.isShowing())) {
					IMSysMessageDetailActivity.this.progressDialog.dismiss();
					IMSysMessageDetailActivity.this.progressDialog.cancel();
				}
				SIXmppGroupJoinInfo groupJoinInfo = (SIXmppGroupJoinInfo)msg.obj;
				// A non-empty resultMsg wins over the built-in text for the accept and
				// plain-reject cases. For example, accepting with arg1 0 and an empty resultMsg
				// gives the audit_success string. The blacklist case always uses the fixed
				// literals below.
				if ("1".equals(groupJoinInfo.operateType)) {
					if (msg.arg1 == 0) {
						message = TextUtils.isEmpty(groupJoinInfo.resultMsg) ? IMSysMessageDetailActivity.this.getString(R.string.audit_success) : groupJoinInfo.resultMsg;
					} else {
						message = TextUtils.isEmpty(groupJoinInfo.resultMsg) ? IMSysMessageDetailActivity.this.getString(R.string.audit_fail) : groupJoinInfo.resultMsg;
					}
				} else if ("2".equals(groupJoinInfo.operateType)) {
					if (groupJoinInfo.blacklist == 0) {
						if (msg.arg1 == 0) {
							message = TextUtils.isEmpty(groupJoinInfo.resultMsg) ? IMSysMessageDetailActivity.this.getString(R.string.refuse_success) : groupJoinInfo.resultMsg;
						} else {
							message = TextUtils.isEmpty(groupJoinInfo.resultMsg) ? IMSysMessageDetailActivity.this.getString(R.string.refuse_fail) : groupJoinInfo.resultMsg;
						}
					} else if (1 == groupJoinInfo.blacklist) {
						if (msg.arg1 == 0) {
							message = "加入黑名单成功";
						} else {
							message = "加入黑名单失败";
						}
					}
				}
				ToastMaker.makeText(IMSysMessageDetailActivity.this, message, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, Toast.LENGTH_SHORT).show();
				// Only result code 0 counts as success. The reply sends msgId and operateType back
				// with -1, which is Activity.RESULT_OK, and
				// IMSysMessageListActivity.onActivityResult reads those keys. On any other code
				// the screen stays open so the user can retry.
				if (msg.arg1 == 0) {
					Intent intent = new Intent();
					intent.putExtra("msgId", IMSysMessageDetailActivity.this.msgId);
					intent.putExtra("operateType", groupJoinInfo.operateType);
					IMSysMessageDetailActivity.this.setResult(-1, intent);
					IMSysMessageDetailActivity.this.finish();
				}
			}
		}
	}
}
