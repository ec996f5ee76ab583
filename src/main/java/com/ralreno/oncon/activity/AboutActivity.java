/*
 * Shows the about screen: the app name and version, optional company, privacy, licence, intro and
 * update rows, and a toggle that stores whether updates are checked automatically. The logo also
 * acts as a switch for debug logging. Logo taps within 500 ms of each other are counted, and a
 * reset is scheduled after each tap. When the reset fires after five or more taps, the log level
 * is set to 2, or back to 6 when it is already 2, and SIP debug logging follows. The timer thread
 * only posts a message; LogoClickHandler reads and clears the count.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.update.UpdateManager;
import com.ralreno.oncon.update.UpdateController;
import com.ralreno.oncon.widget.ToggleButton;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity{

	ToggleButton autoCheckToggle;
	TextView softVersionText, softNameText,companyNameText;
	ImageView logoView;
	private static final int MSG_NO_UPDATE = 1;
	private static final int MSG_LOGO_CLICK_RESET = 2;
	private LogoClickHandler logoHandler = new LogoClickHandler(this);
	private UpdateController updateChecker;
	private int logoClickCount = 0;
	private long lastLogoClickTime = 0;
	/**
	 * In milliseconds. It is both the largest gap between taps that still counts as one series and
	 * the delay before the series is judged.
	 */
	private long logoClickInterval = 500;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Holds the activity through a WeakReference so a pending message does not keep a finished
     * activity alive. It does nothing once the activity has been collected.
     */
    private static class LogoClickHandler extends Handler {

		WeakReference<AboutActivity> activityRef;

		LogoClickHandler(AboutActivity activity) {

			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			AboutActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case MSG_NO_UPDATE:

				activity.toastToMessage(R.string.update_noupdate);
				break;

			case MSG_LOGO_CLICK_RESET:

				// 连续点击 logo 5 次及以上时切换日志级别
				if (activity.logoClickCount == 1) {
				} else if (
                        activity.logoClickCount > 1 &&
                                activity.logoClickCount >= 5) {
                    if (Log.level != 2){
                        Log.level = 2;
                        SipCallManager.setDebugLog(true);
                        activity.toastToMessage("你已开启了 Log DEBUG 模式.");
                    }else if(Log.level == 2){
                        Log.level = 6;
                        SipCallManager.setDebugLog(false);
                        activity.toastToMessage("你已关闭了 Log DEBUG 模式.");
                    }
                }
				// Cancelling the timer ends its background thread now that its single task has
				// run, and zeroing the count starts the next series fresh. For example, five taps
				// 300 ms apart count 1 to 5, and 500 ms after the last tap this message sees 5 and
				// switches the level.
				activity.timer.cancel();
				activity.logoClickCount = 0;
			}
		}
	}


	private void scheduleLogoClickReset() {

        // Only the reset for the latest tap should run, so the earlier pending task and its timer
        // are cancelled.
        if (timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                logoHandler.obtainMessage(MSG_LOGO_CLICK_RESET).sendToTarget();

            }
        };

        // A new Timer is created each time because a cancelled java.util.Timer cannot schedule
        // further tasks.
        timer = new Timer();
        timer.schedule(timerTask, logoClickInterval);
	}

	public void checkUpdate(){
		
		// When MyApplication.debugFlagB is set, a tip is shown instead of running an update check.
		if(MyApplication.debugFlagB){

			toastToMessage(R.string.app_updateing_tip);
		} else {

			UpdateManager.getInstance().checkForUpdate();
		}
	}

	public void initViews() {
		
		softVersionText = (TextView) findViewById(R.id.softver);
		softNameText = (TextView) findViewById(R.id.softname);
		companyNameText = (TextView) findViewById(R.id.companyname);
		logoView = (ImageView) findViewById(R.id.logo);

		if(!AppSettings.showPrivacyPolicy){
			findViewById(R.id.PrivacyPolicy).setVisibility(View.GONE);
		}
		
		// 自动检查更新或手动
		autoCheckToggle = (ToggleButton) findViewById(R.id.togglebutton_check_update_auto);
		// The toggle starts from the saved setting. Each change is saved at once and reported as
		// an analytics event.
		autoCheckToggle.setChecked(MyApplication.getInstance().settings.isCheckUpdateAuto());
		
		autoCheckToggle.setOnCheckedChangeListener(new ToggleButton.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(ToggleButton buttonView, boolean isChecked) {

				MyApplication.getInstance().settings.setCheckUpdateAuto(isChecked);
				
				AnalyticsAgent.onEventDuration(AboutActivity.this, AnalyticsEvent.AUTO_UPDATE_TOGGLE + "", null, null, 0);
			}
		});
		
		if(!AppSettings.showCheckUpdate){
			findViewById(R.id.checkVersion).setVisibility(View.GONE);
			findViewById(R.id.checkUpdateAuto).setVisibility(View.GONE);
		}
	}

	public void initController() {

	}

	public void setListeners() {

	}

	@SuppressLint("NewApi")
	public void setValues() {
		
		Log.logInfo(AppSettings.appTag,AppSettings.versionSuffix);
		
		if(!AppSettings.showCompanyName){
			companyNameText.setVisibility(View.GONE);
		}

		if (AppSettings.showVersionSuffix) {

			softVersionText.setText(getString(R.string.softver)+ AppSettings.versionName + AppSettings.versionSuffix);
		} else {

			softVersionText.setText(getString(R.string.softver)+ AppSettings.versionName);
		}

		if (!AppSettings.showIntro
				|| UserGuideActivity.guidePages.length == 0) {

			findViewById(R.id.intro).setVisibility(View.GONE);
		}

		if(AppSettings.showBusinessLicense){
			findViewById(R.id.BusinessLicense).setVisibility(View.VISIBLE);
		}
		
		softNameText.setText(getString(R.string.softname_1)+getString(R.string.app_name));

	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		if (view.getId() == R.id.common_title_TV_left) {
			this.finish();
		} else if (view.getId() == R.id.help) {
			AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.HELP_CLICK, null, null);
			startActivity(new Intent(this,HelpActivity.class));
		} else if(view.getId() == R.id.checkVersion){
			AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.CHECK_VERSION_CLICK, null, null);
			checkUpdate();
		} else if(view.getId() == R.id.intro){
			AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.INTRO_CLICK, null, null);
            Intent intent = new Intent(this,
                    UserGuideActivity.class);
            intent.putExtra("about", "1");
            startActivity(intent);
		} else if (view.getId() == R.id.logo) {

			long currentTimeMillis = System.currentTimeMillis();
			// A tap within logoClickInterval of the previous one extends the series, and a longer
			// gap starts a new series at 1. Either way the reset is rescheduled, so it fires only
			// once the taps stop.
			if (currentTimeMillis - lastLogoClickTime <= logoClickInterval){

				++logoClickCount;
			} else {
				logoClickCount = 1;
			}

            scheduleLogoClickReset();

			lastLogoClickTime = currentTimeMillis;

		}else if(view.getId() == R.id.PrivacyPolicy){
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", getString(R.string.privacy_policy_url));
			startActivity(intent);
		}else if(view.getId() == R.id.BusinessLicense){
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", getString(R.string.about_businesslicense_url));
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initViews looks up views. initViews must run before
		// setValues, which uses the text views that initViews assigns.
		initContentView(R.layout.about);
		initController();
		initViews();
		setValues();
		setListeners();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.setCurrentPage(AnalyticsEvent.ABOUT_PAGE);
	}
}
