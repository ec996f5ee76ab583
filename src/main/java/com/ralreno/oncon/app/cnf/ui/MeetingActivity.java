/*
 * Shows one running meeting, chosen by the "confid" extra: the host, the other members in a grid,
 * a running clock and the conference messages that mention this meeting. onCreate finds the
 * meeting in MeetingManager and closes the screen if it is missing. Otherwise it starts two
 * timers: one refreshes the meeting from the server every 3 seconds, and one advances the
 * elapsed-seconds clock every second. Background tasks for adding members, ending the meeting and
 * refreshing return an enum ordinal as a string, with "0" treated as success, and hand UI redraws
 * to MeetingHandler. On returning from the contact picker, onResume reads the picked numbers and
 * sends the new ones to the server.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralreno.cnflib.ConferenceListener;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.app.im.data.ExtraInfoBean;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.widget.GridViewInScrollView;
import com.ralreno.oncon.widget.HeadImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AccountManager;
import unnamed.Meeting;
import unnamed.MeetingController;
import unnamed.MeetingManager;
import unnamed.MeetingMember;

public class MeetingActivity extends BaseActivity implements AdapterView.OnItemClickListener, ConferenceListener, SIXmppReceiveMessageListener {
	/**
	 * Message codes that MeetingHandler dispatches on.
	 */
	private static final int MSG_UPDATE_INFO = 1;
	private static final int MSG_APPEND_MESSAGE = 2;
	
	private String confId;
	
	private HeadImageView hostHeadView;
	private TextView hostNameView, hostCoverView, startTimeView, messagesView, timingView;
	private GridViewInScrollView membersGrid;
	
	private EndMeetingTask endTask = new EndMeetingTask();
	private AddMembersTask addMembersTask = new AddMembersTask();
	private RefreshMeetingTask refreshTask = new RefreshMeetingTask();
	
	/**
	 * Members picked in the contact picker but not yet sent. handleLaunchExtras fills it,
	 * AddMembersTask sends it, and tapping the add cell clears it.
	 */
	private List<MeetingMember> pendingMembers = new ArrayList<MeetingMember>();
	
	
	private MembersAdapter membersAdapter;
	private MeetingController meetingController;
	/**
	 * Grid backing list: the meeting's members minus the current user's own entry, rebuilt in
	 * place by refreshMembers.
	 */
	private List<MeetingMember> displayMembers = new ArrayList<MeetingMember>();
	/**
	 * Newest first, because receiveMessage inserts at index 0.
	 */
	private ArrayList<String> messages = new ArrayList<String>();
	private Meeting meeting;
	private Timer refreshTimer, timingTimer;
	private TimerTask refreshTimerTask, timingTimerTask;
	private ContactController chatController;
	private MeetingMember hostMember;
	/**
	 * Seeded from meeting.durationSeconds in setValues and incremented on the timing timer's
	 * thread. Both writes lock on the activity.
	 */
	private int elapsedSeconds = 0;
	
	/**
	 * Holds the activity only weakly, so queued messages don't keep a destroyed screen alive; a
	 * message that arrives after collection is dropped.
	 */
	static class MeetingHandler extends Handler {
		WeakReference<MeetingActivity> activityRef;
		MeetingHandler(MeetingActivity editor) {
			activityRef = new WeakReference<MeetingActivity>(editor);
		}
		
		@Override
        public void handleMessage(Message msg) {
			MeetingActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_APPEND_MESSAGE:
				activity.refreshMessages();
				break;
			case MSG_UPDATE_INFO:
				// The host must be refreshed first, since refreshMembers removes the hostMember
				// that refreshHostInfo looks up.
				activity.refreshHostInfo();
				activity.refreshMembers();
				break;
			}
        }
	}
	
	private MeetingHandler handler = new MeetingHandler(this);
	
	class AddMembersTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				// Sends pendingMembers for this meeting; the members were already added to
				// meeting.members locally before this runs.
				return "" + meetingController.addMembers(pendingMembers, meeting, MeetingManager.getInstance()).ordinal();
			} catch (Exception e) {
				Log.w(AppSettings.TAG, e.getMessage(), e);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if ("0".equals(result)) {
				handler.sendEmptyMessage(MSG_UPDATE_INFO);
			} else {
				toastToMessage(R.string.fail);

			}
		}
	}
	
	class EndMeetingTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				// Ends the meeting by its confId; a null meeting would throw here, get logged, and
				// produce "" (failure).
				return "" + meetingController.endMeeting(meeting.confId, MeetingManager.getInstance()).ordinal();
			} catch (Exception e) {
				Log.w(AppSettings.TAG, e.getMessage(), e);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if ("0".equals(result)) {
				// The screen closes first, then every registered listener gets onMeetingEnded.
				// Each call is caught on its own so one failing listener does not stop the rest,
				// and the outer catch covers the loop itself.
				finish();
				try {
					for (ConferenceListener l : MeetingManager.getInstance().listeners) {
						try {
							l.onMeetingEnded(meeting);
						} catch (Throwable r) {
							r.printStackTrace();
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				toastToMessage(R.string.fail);
			}
		}
	}
	
	class RefreshMeetingTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				// Runs on each 3-second timer tick, so a refresh that keeps failing shows the fail
				// toast every 3 seconds.
				return "" + meetingController.refreshMeeting(meeting, MeetingManager.getInstance()).ordinal();
			} catch (Exception e) {
				Log.w(AppSettings.TAG, e.getMessage(), e);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if ("0".equals(result)) {
				for (ConferenceListener l : MeetingManager.getInstance().listeners) {
					try {
						// Listeners are told before this screen redraws; this activity's own
						// onMeetingUpdated is empty.
						l.onMeetingUpdated(meeting);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(MSG_UPDATE_INFO);
			} else {
				toastToMessage(R.string.fail);
			}
		}
	}

	private void initController() {
		meetingController = new MeetingController();
		chatController = ContactController.getInstance(this);
		refreshTimer = new Timer();
		timingTimer = new Timer();
	}
	
	private void handleLaunchExtras(Bundle extras) {
		// Acts only when the "launch" extra equals 5, the value onItemClick sends to the contact
		// picker. The picked numbers and names come from DataCenter's summary as comma-separated
		// title and subtitle strings in matching order.
		if (extras.containsKey("launch")
				&& extras.getInt("launch") == 5) {
			ExtraInfoBean bean = DataCenter.getInstance().getSummary();
			if (!TextUtils.isEmpty(bean.getTitle())) {
				String hisMobiles[] = bean.getTitle().split(",");
				String hisOtherNames[] = bean.getSubtitle().split(",");
				if (hisMobiles != null && hisMobiles.length > 0) {
					// Example: 3 picked plus 14 current members gives 17, which is more than 16,
					// so the toast shows and the early return skips the clearAll below.
					if (hisMobiles.length + meeting.members.size() > 16) {
						toastToMessage(R.string.instant_meeting_atmost_memcount);
						return;
					} else {
						boolean hasChanged = false;
						String mobile;
						for (int i = 0; i < hisMobiles.length; i++) {
							// Numbers are normalized before the duplicate check, so the same
							// number in two spellings counts as one member. An existing member is
							// reported using the name at the same index.
							mobile = StringUtils.normalizeNumber(hisMobiles[i]);
							if (meeting.findMember(mobile) == null) {
								MeetingMember member = new MeetingMember();
								member.mobile = mobile;
								meeting.members.add(member);
								pendingMembers.add(member);
								hasChanged = true;
							} else {
								toastToMessage(getString(R.string.cnf_contact_number_exists) + ":" + hisOtherNames[i]);
							}
						}
						if (hasChanged) {
							handler.sendEmptyMessage(MSG_UPDATE_INFO);
							showProgressDialog(R.string.wait, false);
							// Unlike the other starters this does not check for RUNNING; a PENDING
							// or RUNNING instance is executed as it stands.
							if (addMembersTask.getStatus() == AsyncTask.Status.FINISHED) {
								addMembersTask = new AddMembersTask();
							}
							addMembersTask.execute();
						}
						
					}
				}
			}
			// onResume sees the same intent extras on every resume, so the summary is cleared once
			// its picks have been handled.
			DataCenter.getInstance().clearAll();
		}
	}
	
	private void refreshHostInfo() {
		// The host row shows the logged-in account's number. The cover label is visible only when
		// that account's member entry in the meeting reports isHost.
		hostHeadView.setMobile(MeetingManager.getInstance().mainMobile);
		hostNameView.setText(chatController.getDisplayName(MeetingManager.getInstance().mainMobile));
		hostMember = meeting.findMember(MeetingManager.getInstance().mainMobile);
		if (hostMember.isHost()) {
			hostCoverView.setVisibility(View.VISIBLE);
		} else {
			hostCoverView.setVisibility(View.GONE);
		}
	}
	
	private void refreshMembers() {
		displayMembers.clear();
		displayMembers.addAll(meeting.members);
		// Drops the logged-in user's own entry from the grid list, matched by equals, first
		// occurrence only.
		displayMembers.remove(hostMember); // remove itself
		membersAdapter.notifyDataSetChanged();
	}
	
	private void refreshMessages() {
		// Joins the messages with newlines and no trailing one; for example ["b", "a"] becomes
		// "b\na".
		StringBuffer sb = new StringBuffer();
		int i = 0, size = messages.size();
		for (String m : messages) {
			sb.append(m);
			if (i != size - 1) {
				sb.append("\n");
			}
			i++;
		}
		messagesView.setText(sb.toString());
	}
	
	private void refreshTiming() {
		// An empty duration shows "--:--". Otherwise the elapsed seconds are converted to
		// milliseconds, so 65 s is passed as 65000.
		if (TextUtils.isEmpty(meeting.durationSeconds)) {
			timingView.setText("--:--");
		} else {
			timingView.setText(DateUtils.formatDuration(elapsedSeconds * 1000));
		}
	}
	
	private void setValues() {
		MeetingManager.getInstance().memberId = AccountManager.getInstance().getAccount();
		meeting = MeetingManager.getInstance().findMeeting(confId);
		if (meeting == null) {
			finish();
			return;
		}
		// A non-numeric duration leaves elapsedSeconds as it was; since onMeetingsLoaded calls
		// this again, each reload resets the clock to the server's value.
		if (!TextUtils.isEmpty(meeting.durationSeconds)) {
			if (TextUtils.isDigitsOnly(meeting.durationSeconds)) {
				synchronized (this) {
					elapsedSeconds = Integer.parseInt(meeting.durationSeconds);
				}
			}
		}
		refreshHostInfo();
		refreshMembers();
		startTimeView.setText(meeting.startTime);
		refreshTiming();
	}
	
    public void initContentView() {
		setContentView(R.layout.activity_new_instantmeeting_in);
    }
	
    public void initView() {
		hostHeadView = (HeadImageView) findViewById(R.id.host_head);
		hostNameView = (TextView) findViewById(R.id.host_name);
		hostCoverView = (TextView) findViewById(R.id.host_cover);
		startTimeView = (TextView) findViewById(R.id.start_time);
		timingView = (TextView) findViewById(R.id.timing);
		
		membersGrid = (GridViewInScrollView) findViewById(R.id.meeting_members);
		membersGrid.setOnItemClickListener(this);

		messagesView = (TextView) findViewById(R.id.msgs);		
		messagesView.setMovementMethod(new ScrollingMovementMethod());
		
		membersAdapter = new MembersAdapter(this, displayMembers);
		membersGrid.setAdapter(membersAdapter);
	}
	
	@Override
    public void onClick(View v) {
	    super.onClick(v);
	    // Hide only closes the screen and leaves the meeting running; End starts EndMeetingTask.
	    // The progress dialog is shown even when a task is already running.
	    if (R.id.hide == v.getId()) {
	    	finish();
	    } else if (R.id.end == v.getId()) {
	    	if (null != endTask) {
	    		if (endTask.getStatus() == AsyncTask.Status.RUNNING) {
	    			return;
	    		}
	    		if (endTask.getStatus() == AsyncTask.Status.FINISHED) {
	    			endTask = new EndMeetingTask();
	    		}
	    		endTask.execute();
	    	}
	    	showProgressDialog(R.string.wait, false);
	    } else if (R.id.head_FL == v.getId()) {
	    	// Opens the current user's own member details with a zoom transition.
	    	Intent memberIntent = new Intent(MeetingActivity.this, MeetingMemberActivity.class);
	    	memberIntent.putExtra("confid", meeting.confId);
	    	memberIntent.putExtra("memberid", AccountManager.getInstance().getAccount());
			startActivity(memberIntent);
	    	overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    initContentView();
	    initView();
	    initController();
	    // confId must be read before setValues, which looks the meeting up by it.
	    confId = getIntent().getStringExtra("confid");

	    setValues();
	    // When no meeting was found, setValues has already called finish, so no timers or message
	    // listener are set up.
	    if (meeting == null) {
	    	return;
	    }
	    
	    refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
            	if (null != refreshTask) {
            		if (refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            			return;
            		}
            		if (refreshTask.getStatus() == AsyncTask.Status.FINISHED) {
            			refreshTask = new RefreshMeetingTask();
            		}
            		refreshTask.execute();
            	}
            }
        };
        // Starts immediately, then repeats every 1000 * 3 = 3000 ms.
        refreshTimer.scheduleAtFixedRate(refreshTimerTask, 0, 1000 * 3);
        ImCoreManager.getInstance().getConnection()
		.addReceivedMessageListener(this);
        
        timingTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Locks on the same object as setValues, so a reseed and an increment never
				// interleave.
				synchronized (MeetingActivity.this) {
					elapsedSeconds += 1 ;
				}
				// The view is updated through runOnUiThread because TimerTask.run executes on the
				// Timer's own thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshTiming();
					}
				});
			}
		};
		// Ticks once immediately, so the display is one second ahead of the seeded value, then
		// once every 1000 ms.
		timingTimer.scheduleAtFixedRate(timingTimerTask, 0, 1000);
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the add cell: it resets the pending list and opens the contact picker
		// unless the meeting already has 16 or more members. Other positions open the details for
		// meeting.members at that index.
		if (position == 0) {
			pendingMembers.clear();
			if (meeting.members.size() >= 16) {
				toastToMessage(R.string.instant_meeting_atmost_memcount);
			} else {
				Intent contactIntent = new Intent(this, ContactMsgCenterActivity2.class);
				contactIntent.putExtra("launch", 5);
				contactIntent.putExtra("enterence", MeetingActivity.class.getName());
				startActivity(contactIntent);
			}
		} else {
			Intent memberIntent = new Intent(MeetingActivity.this, MeetingMemberActivity.class);
			memberIntent.putExtra("confid", meeting.confId);
			memberIntent.putExtra("memberid", meeting.members.get(position).mobile);
			startActivity(memberIntent);
			overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance receives the picker's return here; storing it lets onResume's
		// getIntent read the new extras.
		this.setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each task may be null when onCreate returned early, so each is checked; the timers
		// always exist because initController ran.
		if (refreshTimerTask != null) {
			refreshTimerTask.cancel();
		}
		if (timingTimerTask != null) {
			timingTimerTask.cancel();
		}
		refreshTimer.cancel();
		timingTimer.cancel();
		ImCoreManager.getInstance().getConnection()
		.removeReceivedMessageListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			handleLaunchExtras(extras);
		}
	}

	@Override
	public void onMeetingEnded(Meeting meeting) {
		
	}

	@Override
	public void onMeetingAdded(Meeting meeting) {
		
	}

	@Override
	public void onMeetingUpdated(Meeting meeting) {
		
	}

	@Override
	public void onMeetingsLoaded(List<Meeting> meetingList) {
		setValues();
	}

	@Override
	public void receiveMessage(String type, SIXmppMessage msg) {
		if (SIXmppMessage.ContentType.TYPE_CONFERENCE == msg.contentType) {
			// The meeting tag must start after the first character: a text that begins with
			// "confid=..." gives 0 and is skipped.
			if (msg.textContent.indexOf("confid=" + confId) > 0) {
				// The message is stored here, but the view is redrawn through the handler rather
				// than touched directly.
				messages.add(0, MsgTextHelper.buildInstantMeetingText(msg));
				handler.sendEmptyMessage(MSG_APPEND_MESSAGE);
			}
		}
	}

	@Override
	public void receiveLastOfflineMessage() {
	}
	
	@Override
	public void viewMessage(String jidFrom,
			ArrayList<SIXmppMessage> messages) {
	}
}
