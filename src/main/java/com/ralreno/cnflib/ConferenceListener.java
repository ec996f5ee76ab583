package com.ralreno.cnflib;

import java.util.List;

import unnamed.Meeting;

/**
 * Told of changes to the instant meetings kept by MeetingManager.
 */
public interface ConferenceListener {
	void onMeetingEnded(Meeting meeting);

	void onMeetingAdded(Meeting meeting);

	void onMeetingUpdated(Meeting meeting);

	void onMeetingsLoaded(List<Meeting> meetingList);
}
