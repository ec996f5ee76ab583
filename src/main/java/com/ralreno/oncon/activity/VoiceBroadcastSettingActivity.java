/*
 * Shows the voice-broadcast settings: a switch for the notification-listening service, a switch
 * for keeping the screen on, and entries that open system pages for battery optimization and
 * auto-start. Both switch states are read from and written to the application's settings object.
 * Turning the voice service on first requests the notification-listener permission, and it saves
 * and starts the monitor only when that permission is fully granted. The battery label is
 * refreshed on every resume, so it reflects whatever the user chose in the system page they were
 * sent to.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.ToggleButton;

import java.util.List;

import unnamed.PermissionResultHandler;

public class VoiceBroadcastSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cashier_setting);
        // initView must run before setValue, because setValue reads and wires the toggles found
        // there.
        initView();
        setValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks between the two label strings depending on whether the app is already exempt from
        // battery optimizations.
        boolean isIgnoring = DeviceUtils.isIgnoringBatteryOptimizations(this);
        batteryValueView.setText(isIgnoring ? R.string.setted : R.string.go2set);
    }

    ToggleButton voiceServiceToggle;
    ToggleButton screenKeepOnToggle;
    TextView batteryValueView;

    private void setValue() {
        boolean voiceEnabled = MyApplication.getInstance().settings.isVoiceBroadcastServiceStart();
        // The toggle is set from the stored value before its listener is attached, so restoring it
        // triggers no save and no permission request.
        voiceServiceToggle.setChecked(voiceEnabled);
        voiceServiceToggle.setOnCheckedChangeListener(new ToggleButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton toggleButton, final boolean isChecked) {
                if (isChecked) {
                    // 获取权限
                    XXPermissions.with(VoiceBroadcastSettingActivity.this)
                            .permission("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")
                            .interceptor(new PermissionResultHandler())
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // A partial grant counts as a refusal: the toggle is turned
                                    // back off and nothing is saved or started.
                                    if (!all) {
                                        voiceServiceToggle.setChecked(false);
                                        return;
                                    }
                                    MyApplication.getInstance().settings.setVoiceBroadcastServiceStart(isChecked);
                                    AppUtil.startNotificationMonitor();
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    voiceServiceToggle.setChecked(false);
                                }
                            });
                } else {
                    // Turning the switch off needs no permission: the setting is saved as false
                    // and the monitor is stopped at once.
                    MyApplication.getInstance().settings.setVoiceBroadcastServiceStart(isChecked);
                    AppUtil.stopNotificationMonitor();
                }
            }
        });


        boolean enable = MyApplication.getInstance().settings.isAppScreenKeepOn();
        screenKeepOnToggle.setChecked(enable);
        screenKeepOnToggle.setOnCheckedChangeListener(new ToggleButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton toggleButton, boolean isChecked) {
                // The new value is stored before AppUtil.setSecureFlag runs with this activity.
                MyApplication.getInstance().settings.setAppScreenKeepOn(isChecked);
                AppUtil.setSecureFlag(VoiceBroadcastSettingActivity.this);
            }
        });
    }

    public void initView() {
        voiceServiceToggle = (ToggleButton) findViewById(R.id.togglebutton_voice_broadcast_service);
        screenKeepOnToggle = (ToggleButton) findViewById(R.id.togglebutton_screen_keey_on);
        batteryValueView = (TextView) findViewById(R.id.battery_optimizations_value);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.setting_battery_optimizations) {
            DeviceUtils.requestIgnoreBatteryOptimizations(this);
        } else if (id == R.id.setting_app_start_by_self) {
            DeviceUtils.openAutoStartSettings(this);
        }
    }
}
