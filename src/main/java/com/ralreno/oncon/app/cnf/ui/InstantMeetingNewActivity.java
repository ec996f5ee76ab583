/*
 * Lists the current instant meetings and the remaining time, and lets the user open a meeting or
 * start a new one. Two background tasks ask MeetingController for data; it leaves the results on
 * the MeetingManager singleton, and the UI copies them from there when the task reports success. A
 * Timer created in onCreate runs both tasks when the screen resumes and then every five minutes.
 * The activity also registers itself as a ConferenceListener, so ended or added meetings elsewhere
 * trigger a redraw and a new query.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.cnflib.ConferenceListener;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AccountManager;
import unnamed.Meeting;
import unnamed.MeetingController;
import unnamed.MeetingManager;

public class InstantMeetingNewActivity extends BaseActivity implements AdapterView.OnItemClickListener, ConferenceListener {
	public static final int MAX_MEMBERS = 20;
	private TextView surplusTimeView;
	private ListView meetingListView;
	private TextView startMeetingButton;
	
	private MeetingController controller;
	private MeetingListAdapter adapter;
	/**
	 * Each AsyncTask instance can execute only once, so the starter methods replace a FINISHED
	 * instance before running it again.
	 */
	private SurplusTimeTask surplusTimeTask = new SurplusTimeTask();
	private RefreshMeetingListTask refreshListTask = new RefreshMeetingListTask();

	/**
	 * Backing list handed to the adapter in initView; it is cleared and refilled in place, never
	 * reassigned, so the adapter keeps showing this same object.
	 */
	private ArrayList<Meeting> meetings = new ArrayList<Meeting>();
	
	private Timer timer;
	private TimerTask timerTask;
	
	class RefreshMeetingListTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				// The enum result is turned into its ordinal as a string, so "0" means the first
				// constant, which onPostExecute treats as success; an exception yields "" and
				// nothing is updated.
				return "" + controller.queryMeetings(MeetingManager.getInstance()).ordinal();
			} catch (Exception e) {
				Log.w(AppSettings.TAG, e.getMessage(), e);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if ("0".equals(result)) {
				// Every registered listener hears about the reload, including this activity, whose
				// onMeetingsLoaded does nothing. An exception from one listener is swallowed so
				// the rest are still called.
				for (ConferenceListener l : MeetingManager.getInstance().listeners) {
					try {
						l.onMeetingsLoaded(MeetingManager.getInstance().meetings);
					} catch (Exception e) {
					}
				}
				// Copies the manager's freshly loaded list into the adapter's list once the
				// listeners have been told.
				refreshMeetingList();
			}
		}
	}
	
	class SurplusTimeTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				return "" + controller.getSurplusTime(MeetingManager.getInstance()).ordinal();
			} catch (Exception e) {
				Log.w(AppSettings.TAG, e.getMessage(), e);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if ("0".equals(result)) {
				// Only a result of "0" updates the label; any other ordinal or "" leaves the old
				// text in place.
				surplusTimeView.setText(MeetingManager.getInstance().surplusTime);
			}
		}
	}
	
	/**
	 * Called from the Timer's background thread and from listener callbacks, so synchronized stops
	 * two callers from both executing the same instance. A RUNNING task is left alone, a FINISHED
	 * one is replaced, and a PENDING one is executed as it is.
	 */
	private synchronized void startRefreshListTask() {
		if (null != refreshListTask) {
			if (refreshListTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
			if (refreshListTask.getStatus() == AsyncTask.Status.FINISHED) {
				refreshListTask = new RefreshMeetingListTask();
			}
			refreshListTask.execute();
		}
	}
	
	private void initController() {
		controller = new MeetingController();
	}

	private void refreshMeetingList() {
		meetings.clear();
		meetings.addAll(MeetingManager.getInstance().meetings);
		adapter.notifyDataSetChanged();
	}

	private void setValues() {
		// Must run after initView, because the listener callbacks call refreshMeetingList, which
		// needs the adapter. It must also run before onResume, which schedules on the timer
		// created here.
		MeetingManager.getInstance().mainMobile = AccountManager.getInstance().getAccount();
		MeetingManager.getInstance().listeners.add(this);
		timer = new Timer();
	}
	
	
	@Override
	public void onMeetingEnded(Meeting meeting) {
		// Redraws at once from the manager's current list, then queries again; the query redraws a
		// second time if it succeeds.
		refreshMeetingList();
		startRefreshListTask();
	}

	@Override
	public void onMeetingAdded(Meeting meeting) {
		refreshMeetingList();
		startRefreshListTask();
	}

	@Override
	public void onMeetingUpdated(Meeting meeting) {
		
	}

	@Override
	public void onMeetingsLoaded(List<Meeting> meetingList) {
		
	}
	
    public void initContentView() {
		setContentView(R.layout.activity_new_instantmeeting);
    }
	
    public void initView() {
		surplusTimeView = (TextView) findViewById(R.id.meeting_surplus_time_TV);
		
		meetingListView = (ListView) findViewById(R.id.current_instant_metting);
		meetingListView.setOnItemClickListener(this);
		startMeetingButton = (TextView) findViewById(R.id.start_meeting_Btn);
		
		adapter = new MeetingListAdapter(InstantMeetingNewActivity.this, meetings);
		meetingListView.setAdapter(adapter);
	}
	
	@Override
    public void onClick(View v) {
	    super.onClick(v);
	    // The left title control closes this screen, and the start button opens
	    // CreateMeetingActivity.
	    if (R.id.common_title_TV_left == v.getId()) {
	    	finish();
	    } else if (R.id.start_meeting_Btn == v.getId()) {
	    	Intent intent = new Intent(InstantMeetingNewActivity.this, CreateMeetingActivity.class);
	    	startActivity(intent);
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The order matters: the views and adapter come first, then the controller the tasks use,
	    // then listener registration and the timer.
	    initContentView();
	    initView();
	    initController();
	    setValues();
	    
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the adapter's own list, the copy made by refreshMeetingList, so it
		// always matches the rows shown.
		Meeting meeting = meetings.get(position);
		Intent intent = new Intent(InstantMeetingNewActivity.this, MeetingActivity.class);
		intent.putExtra("confid", meeting.confId);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the shared manager from calling back into a destroyed activity.
		// Cancelling the timer drops any schedule still pending.
		MeetingManager.getInstance().listeners.remove(this);
		timer.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled TimerTask cannot be scheduled again, so onResume builds a new one each time.
		timerTask.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		timerTask = new TimerTask() {

            @Override
            public void run() {
            	// Uses the same reuse rule as startRefreshListTask: skip if RUNNING, replace if
            	// FINISHED, otherwise execute.
            	if (null != surplusTimeTask) {
            		if (surplusTimeTask.getStatus() == AsyncTask.Status.RUNNING) {
            			return;
            		}
            		if (surplusTimeTask.getStatus() == AsyncTask.Status.FINISHED) {
            			surplusTimeTask = new SurplusTimeTask();
            		}
                	surplusTimeTask.execute();
            	}
            	startRefreshListTask();
            }
        };
        // A delay of 0 makes both tasks run right away on every resume, then every 1000 * 60 * 5 =
        // 300000 ms until onPause.
        timer.scheduleAtFixedRate(timerTask, 0, 1000 * 60 * 5);
	}

}
