/*
 * Edits the global do-not-disturb setting: a toggle plus start and end times, shown in a panel
 * that appears only while the toggle is on. findViews first fills the times from the stored
 * settings; setValue then fills the screen from the global no-disturb record in ImData and
 * attaches a listener that keeps the panel in step with the toggle. The time rows open a picker,
 * and the right title button sends the toggle and times through ChatOperationController, closing
 * the screen only when the call succeeds.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.TextCodec;
import com.ralreno.core.util.DateTimePickerDialog;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.ToggleButton;

import unnamed.ApiResult;
import unnamed.ChatOperationController;
import unnamed.ResultCallback;

/**
 * 通知免打扰
 */
public class DisturbOpenOrCloseSetActivity extends BaseActivity {
    private ToggleButton disturbToggle;
    private LinearLayout timeSettingLayout;
    private TextView startTimeView;
    private TextView endTimeView;

    ChatOperationController disturbController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is created before the views exist and is released in onDestroy.
        disturbController = new ChatOperationController(this);
        initContentView();
        findViews();
        setValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disturbController.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.setCurrentPage(AnalyticsEvent.NO_DISTURB_PAGE);
    }

    private void refreshNoDisturbState() {
        if (disturbToggle != null) {
            // The listener is detached while the toggle is set from ImData, so this programmatic
            // change is not handled as a user change, and is attached again afterwards.
            disturbToggle.setOnCheckedChangeListener(null);
            ChatNodisturb nodisturb = ImData.getInstance().getGlobalNoDisturb();
            disturbToggle.setChecked(nodisturb != null);
            // 设置监听
            if (checkedChangeListener != null) {
                disturbToggle.setOnCheckedChangeListener(checkedChangeListener);
            }
            // The toggle was just checked exactly when a record exists, so nodisturb is non-null
            // in this branch.
            if (disturbToggle.isChecked()) {
                timeSettingLayout.setVisibility(View.VISIBLE);
                startTimeView.setText(nodisturb.startTime);
                endTimeView.setText(nodisturb.endTime);
            } else {
                timeSettingLayout.setVisibility(View.GONE);
            }

        }
    }

    public void initContentView() {
        setContentView(R.layout.activity_notdisturb_mode);
    }

    private void setValue() {
        ChatNodisturb nodisturb = ImData.getInstance().getGlobalNoDisturb();
        if (nodisturb == null) {
            disturbToggle.setChecked(false);
            timeSettingLayout.setVisibility(View.GONE);
        } else {
            disturbToggle.setChecked(true);
            timeSettingLayout.setVisibility(View.VISIBLE);
            // Missing times default to 00:00 and 23:59, covering the whole day.
            startTimeView.setText(TextUtils.isEmpty(nodisturb.startTime) ? "00:00" :  nodisturb.startTime);
            endTimeView.setText(TextUtils.isEmpty(nodisturb.endTime) ? "23:59" : nodisturb.endTime);
        }

        // 设置监听
        checkedChangeListener=new ToggleButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton button, boolean isChecked) {
                // Turning the toggle on refills both times from the stored record or the same
                // defaults, replacing any times picked on screen before it was turned off.
                if (isChecked) {
                    ChatNodisturb nodisturb = ImData.getInstance().getGlobalNoDisturb();
                    timeSettingLayout.setVisibility(View.VISIBLE);
                    startTimeView.setText(nodisturb != null && !TextUtils.isEmpty(nodisturb.startTime) ?  nodisturb.startTime : "00:00");
                    endTimeView.setText(nodisturb != null &&  !TextUtils.isEmpty(nodisturb.endTime) ?  nodisturb.endTime : "23:59");
                } else {
                    timeSettingLayout.setVisibility(View.GONE);
                }
            }
        };

        disturbToggle.setOnCheckedChangeListener(checkedChangeListener);

    }

    public void findViews() {
        disturbToggle = (ToggleButton) findViewById(R.id.disturb_openclose);
        timeSettingLayout = (LinearLayout) findViewById(R.id.setting_time_ll);
        startTimeView = (TextView) findViewById(R.id.start_time_tv);
        endTimeView = (TextView) findViewById(R.id.end_time_tv);
        // These times from the settings are overwritten by setValue whenever a no-disturb record
        // exists.
        startTimeView.setText(MyApplication.getInstance().settings.getDisturbStartTime());
        endTimeView.setText(MyApplication.getInstance().settings.getDisturbEndTime());
    }

    /**
     * Assigned in setValue; null until then, which refreshNoDisturbState checks.
     */
    ToggleButton.CheckedChangeListener checkedChangeListener;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            // With the toggle off, empty times are sent. The callback closes the screen only on
            // success, so after a failed save the edits stay on screen.
            disturbController.setAllNoDisturb(disturbToggle.isChecked(),
                    disturbToggle.isChecked() ? startTimeView.getText().toString() : "",
                    disturbToggle.isChecked() ? endTimeView.getText().toString() : "",
                    new ResultCallback() {
                @Override
                public void onResult(ApiResult result) {
                    if (result.isSuccess()) {
                        finish();
                    }
                }
            });
        } else if (id == R.id.start_time_rl) {
            // 弹出时间选择框
            DateTimePickerDialog timePick = new DateTimePickerDialog(DisturbOpenOrCloseSetActivity.this, MyApplication.getInstance().settings.getDisturbStartTime());

            // The picker opens at the time held in settings, not the one on screen, and the chosen
            // value is formatted with TextCodec before it is shown.
            timePick.showTimeDialog(new DateTimePickerDialog.DateSelectedCallback() {
                @Override
                public void onSelected(String startTime) {
                    startTimeView.setText(TextCodec.formatTime(startTime));
                }
            });
        } else if (id == R.id.end_time_rl) {
            DateTimePickerDialog timePick = new DateTimePickerDialog(DisturbOpenOrCloseSetActivity.this, MyApplication.getInstance().settings.getDisturbEndTime());

            timePick.showTimeDialog(new DateTimePickerDialog.DateSelectedCallback() {
                @Override
                public void onSelected(String endTime) {
                    endTimeView.setText(TextCodec.formatTime(endTime));
                }
            });
        }
    }

}
