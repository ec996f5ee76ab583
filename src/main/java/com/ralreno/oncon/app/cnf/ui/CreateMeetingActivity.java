/*
 * Creates an instant meeting in two passes through onResume. The first resume opens the contact
 * picker with launch 5. When the picker comes back with launch 5 in the new intent, the picked
 * numbers are read from DataCenter's summary, checked, and handed to CreateTask in the background.
 * On success the task tells the meeting listeners and opens MeetingActivity; every other outcome
 * finishes this activity.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralreno.cnflib.ConferenceListener;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.app.im.data.ExtraInfoBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.Meeting;
import unnamed.MeetingController;
import unnamed.MeetingManager;

/**
 * Starts an instant meeting: opens the contact picker (launch 5, as MeetingActivity does), then
 * creates the meeting with the picked numbers and opens it.
 */
public class CreateMeetingActivity extends BaseActivity {
	private boolean pickerShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current account is recorded as the main number before any meeting is created.
		MeetingManager.getInstance().mainMobile = AccountManager.getInstance().getAccount();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The picker returns through a new intent, and storing it lets onResume see the picker's
		// extras.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getInt("launch") == 5) {
			// The extra is removed so a later resume cannot create the meeting a second time.
			getIntent().removeExtra("launch");
			ExtraInfoBean bean = DataCenter.getInstance().getSummary();
			List<String> mobiles = new ArrayList<String>();
			if (!TextUtils.isEmpty(bean.getTitle())) {
				// The picked numbers arrive as one comma-separated title, so "a,b" gives two
				// numbers, each normalized.
				for (String mobile : bean.getTitle().split(",")) {
					mobiles.add(StringUtils.normalizeNumber(mobile));
				}
			}
			// The picker's shared data is cleared before the checks, so it is gone on every path.
			DataCenter.getInstance().clearAll();
			if (mobiles.isEmpty()) {
				finish();
			} else if (mobiles.size() + 1 > 16) {
				toastToMessage(R.string.instant_meeting_atmost_memcount);
				finish();
			} else {
				showProgressDialog(R.string.wait, false);
				new CreateTask().execute(mobiles);
			}
		} else if (!pickerShown) {
			// The picker opens only once. A resume that follows with no launch 5 means the user
			// came back without choosing.
			pickerShown = true;
			Intent contactIntent = new Intent(this, ContactMsgCenterActivity2.class);
			contactIntent.putExtra("launch", 5);
			contactIntent.putExtra("enterence", CreateMeetingActivity.class.getName());
			startActivity(contactIntent);
		} else {
			// Back from the picker without a choice.
			finish();
		}
	}

	class CreateTask extends AsyncTask<List<String>, Integer, Meeting> {

		@Override
		protected Meeting doInBackground(List<String>... params) {
			try {
				// Runs off the UI thread. Any exception becomes a null result, which onPostExecute
				// reports as a failure.
				return new MeetingController().createMeeting(params[0], MeetingManager.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Meeting meeting) {
			hideProgressDialog();
			if (meeting == null) {
				toastToMessage(R.string.fail);
				finish();
				return;
			}
			for (ConferenceListener l : MeetingManager.getInstance().listeners) {
				// Each listener gets its own try block, so one that throws cannot stop the others
				// or the opening of the meeting.
				try {
					l.onMeetingAdded(meeting);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(CreateMeetingActivity.this, MeetingActivity.class);
			intent.putExtra("confid", meeting.confId);
			startActivity(intent);
			finish();
		}
	}
}
