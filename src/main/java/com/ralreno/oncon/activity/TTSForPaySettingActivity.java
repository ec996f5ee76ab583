/*
 * Settings screen for spoken payment announcements. A master switch, stored as TTSForPaySetting in
 * the TTSForPay preferences, shows or hides the detail rows. Turning it on starts
 * TTSForPayForegroundService and schedules a persisted periodic job under JOB_ID; turning it off
 * stops the service and cancels that job. The detail rows open a battery-optimization dialog, the
 * auto-launch and power-saving settings, and BackgroundLockTipsActivity. The battery status label
 * is set when the switch is prepared and again when the battery request returns under requestCode.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.service.TTSForPayForegroundService;
import com.ralreno.oncon.service.TTSForPayJobService;

import unnamed.AutoLaunchHelper;
import unnamed.BatteryOptimizer;
import unnamed.PowerSavingHelper;

/**
 * 语音播放支付信息的设置界面
 */
public class TTSForPaySettingActivity extends BaseActivity {
    private Switch switchTotal;
    private LinearLayout detailLayout;
    private SharedPreferences prefs;
    /**
     * Null until startTtsService or stopTtsService first fetches it from the system.
     */
    private JobScheduler jobScheduler;
    private TextView batteryStatusText;
    /**
     * Passed to the battery-optimization request and matched in onActivityResult, so the label
     * refreshes only for that request.
     */
    private final int requestCode = 10000;
    /**
     * Only this one id is used, so every cancel and schedule addresses the same periodic job.
     */
    private final int JOB_ID = 10000 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_for_pay_setting);

        // initView must run first, because setupSwitch reads switchTotal, detailLayout and
        // batteryStatusText.
        initView();
        setupSwitch();
    }

    private void initView() {
        switchTotal = findViewById(R.id.sw_total);
        detailLayout = findViewById(R.id.ll_setting_detail);

        ConstraintLayout clBattery = findViewById(R.id.cl_battery_setting);
        batteryStatusText = findViewById(R.id.tv_battery_setting_status);
        ConstraintLayout clAutoLaunch = findViewById(R.id.cl_auto_launch_setting);
        ConstraintLayout clBackgroundLock = findViewById(R.id.cl_background_lock_setting);
        ConstraintLayout clPowerSaving = findViewById(R.id.cl_power_saving_mode_setting);

        clBattery.setOnClickListener(v -> showBatteryOptimizationTip());

        clAutoLaunch.setOnClickListener(v -> {
            AutoLaunchHelper.openAutoLaunchSetting(this);
        });

        clPowerSaving.setOnClickListener(v -> {
            PowerSavingHelper.openPowerSavingSetting(this);
        });

        clBackgroundLock.setOnClickListener(v -> startActivity(new Intent(this, BackgroundLockTipsActivity.class)));
    }

    // 获取10分钟的部分唤醒锁
    private void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The timeout is 10 * 60 * 1000 = 600000 ms, after which the system releases the lock by
        // itself.
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PAYPlayer::WakeLockTag").acquire(10 * 60 * 1000L);
    }

    private void disableTtsForPay() {
        // Stops the service and the job before hiding the rows and storing false, mirroring
        // enableTtsForPay.
        stopTtsService();
        detailLayout.setVisibility(View.GONE);
        prefs.edit().putBoolean("TTSForPaySetting", false).apply();
    }

    private void enableTtsForPay() {
        startTtsService();
        detailLayout.setVisibility(View.VISIBLE);
        prefs.edit().putBoolean("TTSForPaySetting", true).apply();
    }

    private void setupSwitch() {
        // prefs is assigned here, and enableTtsForPay and disableTtsForPay write through it, so
        // this must run before the switch can be toggled.
        prefs = getSharedPreferences("TTSForPay", MODE_PRIVATE);
        boolean isOpen = prefs.getBoolean("TTSForPaySetting", false);

        // The stored state is restored before the listener is attached, so restoring it does not
        // start or stop the service.
        switchTotal.setChecked(isOpen);
        detailLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);

        switchTotal.setOnCheckedChangeListener((s, on) -> {
            if (on) enableTtsForPay(); else disableTtsForPay();
        });
        refreshBatteryStatus();
    }

    private void showBatteryOptimizationTip() {
        // When optimizations are already ignored, tapping the row does nothing.
        if (!BatteryOptimizer.isIgnoringBatteryOptimizations(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("电池优化提示")
                    .setMessage("为保证语音播报功能正常，请关闭本应用的电池优化")
                    .setPositiveButton("去设置", (d, w) -> BatteryOptimizer.requestIgnoreBatteryOptimizations(this, requestCode))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private void refreshBatteryStatus() {
        if (BatteryOptimizer.isIgnoringBatteryOptimizations(this)) {
            batteryStatusText.setText(getResources().getString(R.string.already_setting));
            batteryStatusText.setTextColor(getResources().getColor(R.color.limegreen));
        } else {
            batteryStatusText.setText(getResources().getString(R.string.not_setting));
            batteryStatusText.setTextColor(getResources().getColor(R.color.text_button_over));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes leave the label as it was.
        if (requestCode == this.requestCode) {
            // 用户从系统设置返回，再次检测状态
            refreshBatteryStatus();
        }
    }

    private void startTtsService() {
        try {

            // 1. 启动前台服务（保活） - Android 8.0+要求用startForegroundService
            Intent serviceIntent = new Intent(this, TTSForPayForegroundService.class);
            // From Android 8.0 onward this start must use startForegroundService, and the service
            // must then call startForeground within a few seconds or the system ends it with an
            // error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);  // 关键：用立即前台启动方法
            } else {
                startService(serviceIntent);
            }

            // 2. 先取消已存在的任务，避免重复
            if (jobScheduler != null) {
                // On the first enable in this activity instance jobScheduler is still null, so
                // this cancel is skipped; scheduling under the same JOB_ID below replaces any job
                // already stored with that id.
                jobScheduler.cancel(JOB_ID);
            }

            // 3. 配置JobService（每15分钟唤醒一次）
            ComponentName serviceName = new ComponentName(this, TTSForPayJobService.class);
            // No network, charging or idle condition is required. setPersisted keeps the job
            // across reboots and needs the RECEIVE_BOOT_COMPLETED permission.
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setPersisted(true)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false);

            // 周期15分钟，灵活时间5分钟
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The period is 15 * 60 * 1000 = 900000 ms with a flex of 5 * 60 * 1000 = 300000
                // ms, so each run may fall anywhere in the last five minutes of its fifteen-minute
                // window.
                builder.setPeriodic(15 * 60 * 1000, 5 * 60 * 1000);
            } else {
                builder.setPeriodic(15 * 60 * 1000);
            }

            // 4. 调度任务
            JobInfo jobInfo = builder.build();
            jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(jobInfo);
        } catch (Exception e) {
            // A failure is only printed; the caller still shows the detail rows and stores true.
            e.printStackTrace();
        }
    }

    private void stopTtsService() {
        try {

            // 停止前台服务
            Intent serviceIntent = new Intent(this, TTSForPayForegroundService.class);
            stopService(serviceIntent);

            // 停止JobService（取消周期任务）
            if (jobScheduler == null) {
                // Fetched here when start never ran in this instance, so a job scheduled earlier
                // can still be cancelled.
                jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            }
            if (jobScheduler != null) {
                jobScheduler.cancel(JOB_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.common_title_TV_left){
            finish();
        }
    }
}
