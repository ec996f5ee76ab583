/*
 * Settings screen for the cashier, with a voice-broadcast toggle synced with
 * ChatOperationController and a keep-screen-on toggle stored in the app settings. The voice toggle
 * is first set from the stored value, refreshed after loadSettings answers, and flipped back if an
 * update fails. Each change made from code detaches the voice listener first, so it is not sent
 * back through updateVoiceService.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ConfigController;
import com.ralreno.oncon.widget.ToggleButton;

import unnamed.ApiResult;
import unnamed.ChatOperationController;
import unnamed.ResultCallback;

public class CashierSettingActivity extends BaseActivity {
    ToggleButton voiceBroadcastToggle ;		//开通语音播报开关
    ToggleButton screenOnToggle;		//  保持屏幕常亮

    /**
     * Created in onCreate before initView and setValue, since the voice listener and
     * loadVoiceState both call it.
     */
    ChatOperationController cashierService; // 收银Service
    /**
     * Kept in a field so the listener can be detached while the toggle is set from code and
     * attached again afterwards.
     */
    ToggleButton.CheckedChangeListener voiceCheckedListener;

    // 初始化视图
    public void initView() {
        voiceBroadcastToggle = (ToggleButton) findViewById(R.id.togglebutton_voice_broadcast_service);
        screenOnToggle = (ToggleButton) findViewById(R.id.togglebutton_screen_keey_on);

        // 读取语音播报状态
        boolean checked = (MyApplication.getInstance().settings.getCashierPayNoti() == 1);
        voiceBroadcastToggle.setChecked(checked);

       voiceCheckedListener = new ToggleButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton button, boolean checked) {
                updateVoiceService(checked);
            }
        };

        voiceBroadcastToggle.setOnCheckedChangeListener(voiceCheckedListener);


    }

    private void loadVoiceState() {

        if (voiceBroadcastToggle != null) {
            cashierService.loadSettings(new ResultCallback() {
                @Override
                public void onResult(ApiResult result) {
                    // While the toggle takes the re-read setting, the listener is off, so this
                    // sync is not sent back as an update.
                    voiceBroadcastToggle.setOnCheckedChangeListener(null);
                    boolean voiceEnable =
                            (MyApplication.getInstance().settings
                                    .getCashierPayNoti() == 1);

                    voiceBroadcastToggle.setChecked(voiceEnable);
                    if (voiceCheckedListener != null) {
                        voiceBroadcastToggle.setOnCheckedChangeListener(voiceCheckedListener);
                    }
                }
            });
        }
    }

    private void updateVoiceService(final boolean checked) {
        // Checked maps to 1 and unchecked to 2, e.g. switching on sends 1, the value initView
        // reads as on.
        cashierService.updateSetting(checked ? 1 : 2, new ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                // Only a failed reply touches the toggle, turning it back to its state before the
                // tap, e.g. on again after a failed switch-off.
                if (!result.isSuccess()) {
                    // 设置失败时恢复开关状态
                    voiceBroadcastToggle.setOnCheckedChangeListener(null);
                    voiceBroadcastToggle.setChecked(!checked);
                    if (voiceCheckedListener != null) {
                        voiceBroadcastToggle.setOnCheckedChangeListener(voiceCheckedListener);
                    }
                }
            }
        });
    }


    /**
     * 设置默认值
     */
    private void setValue() {

        loadVoiceState();

        // 保持屏幕唤醒控件值
        boolean enablScreenBLight = MyApplication.getInstance().settings.isAppScreenKeepOn();
        screenOnToggle.setChecked(enablScreenBLight);

        screenOnToggle.setOnCheckedChangeListener(new ToggleButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton button, boolean checked) {
                // The choice is stored before AppUtil.setSecureFlag is called for this activity.
                MyApplication.getInstance().settings.setAppScreenKeepOn(checked);
                AppUtil.setSecureFlag(CashierSettingActivity.this);
            }
        });

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.common_title_TV_left) {
            finish();
        }  else if (viewId == R.id.setting_terminal_device_manage) {
            Intent intent = new Intent(this, WebViewActivity.class);
            String url = ConfigController.getInstance(MyApplication.getInstance()).getConfig("device_manage");
            // A configured device_manage URL is used when it is non-empty; otherwise
            // AppSettings.DEVICE_MANAGE_URL is opened.
            intent.putExtra("url", TextUtils.isEmpty(url) ? AppSettings.DEVICE_MANAGE_URL : url);
            intent.putExtra("title", getResources().getString(R.string.terminal_device_manage));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cashier_setting);

        cashierService = new ChatOperationController(this);

        // 初始化视图
        initView();

        // 设置默认值
        setValue();
    }
}
