/*
 * Runs as a scheduled job that marks the app active and, when AppSettings.enabled is set,
 * schedules the location alarm through AppUtil. onStartJob passes the JobParameters to a Handler
 * on the main looper and returns true, so the job stays open until handleMessage calls
 * jobFinished. onStopJob drops any message still queued and asks for no retry.
 */
package com.ralreno.oncon.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.RequiresApi;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppUtil;

import unnamed.AppStateTracker;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			AppStateTracker.markActive();
			if (AppSettings.enabled) {
				AppUtil.scheduleLocAlarm();
			}
			JobParameters parameters = (JobParameters) msg.obj;
			// Passing true asks the scheduler to reschedule the job under its backoff policy, so
			// the job keeps repeating.
			jobFinished(parameters, true);
			return true;
		}
	});

	@Override
	public boolean onStartJob(JobParameters params) {
		Log.print("MyJobService.onStartJob:"+params);
		Message msg = Message.obtain();
		msg.obj = params;
		handler.sendMessage(msg);
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		handler.removeCallbacksAndMessages(null);
		return false;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
