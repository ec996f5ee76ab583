/*
 * Collects a new group's name, size, place and type, creates the group on a worker thread, then
 * continues according to the launch mode given in the intent. Place comes back from
 * LocInfoActivity (request 10086) and type from GroupTypeListActivity (request 10000). createGroup
 * checks the name and type, shows progress, and the worker calls group_add and posts message 0 to
 * CreateGroupHandler. The handler then invites the members held in DataCenter (mode 1), broadcasts
 * the new group's name and id (mode 30021), or opens CreateGroupEditActivity. The invite worker
 * opens the group chat and posts 9999, which finishes the screen and clears DataCenter.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.group.GroupTypeListActivity;
import com.ralreno.oncon.app.loc.LocInfoActivity;
import com.ralreno.oncon.app.conf.ConfirmDialog;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.widget.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.ApiResult;
import unnamed.NetworkUtil;
import unnamed.UserSession;

public class CreateGroupActivity extends BaseActivity {

	/**
	 * Form values set by handleLaunchExtras, onActivityResult and the size dialog, and read by the
	 * worker thread in createGroup.
	 */
	private String groupName = "";
	private String groupPlace = "";
	private String groupCategory = "";
	private String groupSysTarget = "";
	private String groupRoomType = "";

	/**
	 * Parsed from a size option by dropping its last character, e.g. an option of 500 followed by
	 * one suffix character yields 500; a parse failure leaves the previous value.
	 */
	private int groupSize;

	/**
	 * Parallel arrays read once when the class loads: groupKinds[i] is the shown name of the type
	 * whose id is groupKindIds[i].
	 */
	public static String[] groupKinds = MyApplication.getInstance()
			.getResources().getStringArray(R.array.group_kinds);
	public static String[] groupKindIds = MyApplication.getInstance()
			.getResources().getStringArray(R.array.group_kindsid);
	private EditText groupNameEdit;
	private TextView memberNumText;
	private TextView kindNameText;
	private TextView localNameText;

	private String[] groupSizeOptions = MyApplication.getInstance()
			.getResources().getStringArray(R.array.group_sizes);

	private ContactController contactController;

	/**
	 * Taken from the "launch" extra; 1 sends the new group into the member invite path, 30021 into
	 * the broadcast path, and any other value to the edit screen.
	 */
	private int launchMode = 0;

	private final int initialMode = 0;

	private CreateGroupHandler handler;

	ConfirmDialog groupTypeDialog;

	/**
	 * Created in onCreate on the main thread; gets message 0 from the createGroup worker and 9999
	 * from the invite worker, and logs rather than throws any exception.
	 */
	class CreateGroupHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0: {
					AnalyticsAgent.onEvent(getApplicationContext(),
							AnalyticsEvent.CREATE_GROUP, null, null);
					CreateGroupActivity.this.hideProgressDialog();
					SIXmppGroupInfo info = (SIXmppGroupInfo) msg.obj;
					// group_add leaving groupid empty is treated as a failed creation.
					if (TextUtils.isEmpty(info.groupid)) {
						ToastMaker.makeText(
								CreateGroupActivity.this,
								getString(R.string.create_group_fail),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, 0).show();
					} else {
						if (1 == launchMode) {
							inviteMembersToGroup(info.groupid);
						} else if (30021 == launchMode) {
							String group_name = info.name;
							String group_id = info.groupid;

							// The broadcast carries group_name and group_id to whatever listens
							// for this action, and the screen closes without opening the edit
							// screen.
							Intent intentSelect = new Intent(
									"android.intent.action.MY_SELECT_BROADCAST");
							intentSelect.putExtra("group_name",
									group_name);
							intentSelect.putExtra("group_id",
									group_id);
							sendBroadcast(intentSelect);
							finish();
						} else {
							// The edit screen reads these under the same keys: groupID, roomtype
							// and entercode.
							Intent intent = new Intent(
									CreateGroupActivity.this,
									CreateGroupEditActivity.class);
							intent.putExtra("groupID", info.groupid);
							intent.putExtra("roomtype", info.roomtype);
							intent.putExtra("entercode", info.enterCode);
							startActivity(intent);
							finish();
						}
					}
				}
					break;
				// Clears DataCenter after finishing, because inviteMembersToGroup reads its
				// pending member selection from there.
				case 9999: {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					finish();
					DataCenter.getInstance().clear();
				}
					;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.logException(e);
			}
		}

	};

	private void initView() {
		groupNameEdit = (EditText) findViewById(R.id.create_group_info_name);
		memberNumText = (TextView) findViewById(R.id.create_group_info_memberNum);
		localNameText = (TextView) findViewById(R.id.create_group_info_local_name);
		kindNameText = (TextView) findViewById(R.id.create_group_info_kind_name);

		try {
			// Same parsing rule as the size dialog; the label shows the first option even if
			// parsing fails and groupSize stays 0.
			groupSize = Integer.parseInt(groupSizeOptions[0].substring(0,
					groupSizeOptions[0].length() - 1));
		} catch (Exception e) {
		}
		memberNumText.setText(groupSizeOptions[0]);
	}

	private boolean isGroupNameValid() {
		// Only an empty string is rejected; a name of spaces passes.
		groupName = groupNameEdit.getText().toString();
		if (null == groupName || "".equals(groupName)) {
			return false;
		}

		return true;
	}

	private void showGroupSizeDialog() {
		new AlertDialog.Builder(this)
				.setItems(groupSizeOptions,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									groupSize = Integer
											.parseInt(groupSizeOptions[whichButton]
													.substring(
															0,
															groupSizeOptions[whichButton]
																	.length() - 1));
								} catch (Exception e) {
								}
								memberNumText
										.setText(groupSizeOptions[whichButton]);
							}
						}).show();
	}

	/**
	 * Sorts each DataCenter key, formatted by StringUtils.formatAccount, into accounts already
	 * present and accounts to invite. If any are already present it lists their display names in a
	 * toast and returns without inviting anyone; otherwise a worker sends the invites and opens
	 * the group chat.
	 */
	private void inviteMembersToGroup(final String groupId) {
		AnalyticsAgent.onEvent(getApplicationContext(),
				AnalyticsEvent.INVITE_MEMBER, null, null);
		final SIXmppGroupInfo info = ImData.getInstance().getGroup(groupId);

		if (contactController == null) {
			contactController = ImData.getInstance().getImController();
		}

		final ArrayList<String> memberIds = new ArrayList<String>();
		final ArrayList<String> enterCodes = new ArrayList<String>();
		ArrayList<String> existings = new ArrayList<String>();

		if (null != info) {
			HashMap<String, Object> localMaps = DataCenter.getInstance()
					.getData();
			if (localMaps != null) {
				Iterator<String> it = localMaps.keySet().iterator();
				ArrayList<String> groupMembers = info.getAllMembers();
				while (it.hasNext()) {
					String temp = StringUtils.formatAccount(it.next());
					// A key equal to the user's own mobile number, when that differs from the
					// username, is counted as already present.
					if (temp.equalsIgnoreCase(UserSession.getInstance()
							.getMobile())
							&& !temp.equalsIgnoreCase(UserSession.getInstance()
									.getUsername())) {
						existings.add(temp);
					} else {
						if (groupMembers.contains(temp)
								&& !temp.equals(UserSession.getInstance().getUsername())) {
							existings.add(temp);
						} else {
							// The user's own username is never invited; every invited account adds
							// an enter code, or "" when its DataCenter value is not MemberData, so
							// memberIds and enterCodes stay index-aligned.
							if (!temp.equals(UserSession.getInstance().getUsername())) {
								memberIds.add(temp);
								Object obj = localMaps.get(temp);
								if (obj instanceof MemberData) {
									temp = ((MemberData) obj).enter_code;
								}else{
									temp = "";
								}

								enterCodes.add(temp);
							}
						}
					}
				}

				// One existing member aborts the whole invite, e.g. three selected keys with one
				// already in the group give a toast naming that one and nobody is invited.
				if (existings.size() > 0) {
					try {
						String msg = getString(R.string.contact_added) + ":";
						for (int i = 0; i < existings.size(); i++) {
							msg = msg + contactController.getDisplayName(existings.get(i));
							if (i < existings.size() - 1) {
								msg = msg + ",";
							}
						}
						toastToMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return;
				}
			}

		}

		// The duplicate check runs before the network check, so duplicates are reported even when
		// offline.
		if (!NetworkUtil.isNetworkConnected(this)) {
			toastToMessage(R.string.im_warning_network_check2);
			return;
		}

		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
		}

		// The group is looked up again on the worker; the invite result is toasted on the UI
		// thread, and the chat screen opens and 9999 is posted whether or not anyone was invited.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SIXmppGroupInfo info = ImData.getInstance().getGroup(groupId);
				if (null != info) {
					if (null != memberIds && memberIds.size() > 0) {
						final ApiResult result = info.inviteMembers(memberIds,
								enterCodes);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (result.isSuccess()) {
										toastToMessage(getString(R.string.add_contact)
												+ getString(R.string.success));
									} else {
										String msgR = result.getMessage();
										if (TextUtils.isEmpty(msgR)) {
											msgR = getString(R.string.add_contact)
													+ getString(R.string.fail);
										}
										toastToMessage(msgR);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}

				Intent intent = new Intent(CreateGroupActivity.this,
						IMGroupMessageListActivity.class);
				intent.putExtra("data", groupId);
				startActivity(intent);

				handler.sendEmptyMessage(9999);

			}

		}).start();

	}

	/**
	 * Requires a non-empty name and a chosen type before any progress dialog or thread is started.
	 */
	private void createGroup() {
		groupName = groupNameEdit.getText().toString();
		if (StringUtils.isEmpty(groupName)) {
			ToastMaker.makeText(CreateGroupActivity.this,
					getString(R.string.please_enter_groupname),
					Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
					15, 0).show();
			return;
		}
		if(TextUtils.isEmpty(groupCategory)){
			toastToMessage(R.string.please_choise_group_type);
			return;
		}
		showProgressDialog(R.string.createing, true);
		// group_add runs on this worker thread; the filled info goes to the handler as message 0,
		// which hides the progress dialog.
		Thread createThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (isGroupNameValid()) {
					SIXmppGroupInfo info = new SIXmppGroupInfo();
					info.name = groupName;
					info.size = groupSize;
					info.category = groupCategory;
					info.sys_target = groupSysTarget;
					info.roomtype = groupRoomType;
					info.place = groupPlace;
					info.creator = UserSession.getInstance().getUsername();

					info.group_add();

					Message message = new Message();
					message.obj = info;
					message.what = 0;
					handler.sendMessage(message);

				}

			}

		});
		createThread.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Place becomes "city-name" only when both are non-empty, e.g. city "A" and name "B" give
		// "A-B"; a non-empty locInfo then replaces it.
		if (requestCode == 10086
				&& resultCode == 10087) {
			String name = data.getStringExtra("name");
			String city = data.getStringExtra("city");
			if (!(null == name || "".equals(name))
					&& !(null == city || "".equals(city))) {
				groupPlace = city + "-" + name;
				localNameText.setText(groupPlace);
			}

			String locInfo = "";
			if (data.hasExtra("locInfo")) {
				locInfo = data.getStringExtra("locInfo");
			}

			if (!TextUtils.isEmpty(locInfo)) {
				groupPlace = locInfo;
				localNameText.setText(groupPlace);
			}
		} else if (requestCode == 10000) {
			if (resultCode == 999) {
				if (launchMode == 30021) {
					// In mode 30021, switching to the first type id when it is not already
					// selected waits for ConfirmDialog, and the fields change only in onConfirm.
					if (data.getStringExtra("groupTpyeId").equals(groupKindIds[0])
							&& !groupSysTarget.equals(data
									.getStringExtra("groupTpyeId"))) {
						if (groupTypeDialog == null) {
							groupTypeDialog = new ConfirmDialog(
									CreateGroupActivity.this);
						}
						groupTypeDialog.show();
						groupTypeDialog
								.setListener(
										new ConfirmDialog.ConfirmListener() {

											@Override
											public void onConfirm() {
												groupCategory = data
														.getStringExtra("groupTypeName");
												groupSysTarget = data
														.getStringExtra("groupTpyeId");
												groupRoomType = data
														.getStringExtra("groupRoomType");
												kindNameText
														.setText(groupCategory);
											}
										});
					} else {
						groupCategory = data.getStringExtra("groupTypeName");
						groupSysTarget = data.getStringExtra("groupTpyeId");
						groupRoomType = data.getStringExtra("groupRoomType");
						kindNameText.setText(groupCategory);
					}
				} else {
					groupCategory = data.getStringExtra("groupTypeName");
					groupSysTarget = data.getStringExtra("groupTpyeId");
					groupRoomType = data.getStringExtra("groupRoomType");
					kindNameText.setText(groupCategory);
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left: {
			finish();
		}
			break;
		case R.id.create_group_info_name_RL: {
			showKeyboard(this, groupNameEdit);
			break;
		}
		case R.id.create_group_info_memberNum_RL: {
			hideKeyboard(this, groupNameEdit);
			showGroupSizeDialog();
			break;
		}
		case R.id.create_group_info_local_RL: {
			hideKeyboard(this, groupNameEdit);
			Intent intent = new Intent();
			intent.setClass(this, LocInfoActivity.class);
			startActivityForResult(intent, 10086);
			break;
		}
		case R.id.create_group_info_kind_RL: {
			hideKeyboard(this, groupNameEdit);
			Intent intent = new Intent(CreateGroupActivity.this,
					GroupTypeListActivity.class);
			startActivityForResult(intent, 10000);
		}
			break;
		case R.id.group_info_join_oper: {
			hideKeyboard(this, groupNameEdit);
			createGroup();
		}
			break;
		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		initView();
		handleLaunchExtras();
		// The handler is created after the views and extras are set, before any click can start a
		// worker that posts to it.
		handler = new CreateGroupHandler();
	}

	/**
	 * Mode 30021 preselects the type at index 1 of the kind arrays with room type "3" and shows
	 * its name.
	 */
	public void handleLaunchExtras() {
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("launch")) {
			launchMode = b.getInt("launch");
			if (30021 == launchMode) {
				if (groupKinds.length > 0 && groupKindIds.length > 0) {
					groupCategory = groupKinds[1];
					groupSysTarget = groupKindIds[1];
					groupRoomType = "3";
					kindNameText.setText(groupCategory);
				}

			}
		}

	}

}
