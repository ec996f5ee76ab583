/*
 * Second-to-last step of changing the bound mobile number: the user enters a verification code
 * sent to the new number, can ask for a resend, and submits the code. onCreate reads the new
 * number and country code from the Intent and passes a status-"0" result through handleSendResult,
 * which records sendTime and starts a once-per-second Timer. Timer ticks and resend results reach
 * the views through handler, and onPause and onResume stop the timer and rebuild it from sendTime.
 * Submitting calls changeBindMobile and opens ModifyBindMobileStep4Activity with the returned
 * status and message.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralreno.core.util.ClickUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.AccountController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ApiResult;
import unnamed.ResultCallback;
import unnamed.UserSession;

public class ModifyBindMobileStep3Activity extends BaseActivity {
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Message codes for handler: MSG_SEND_RESULT carries an ApiResult in obj, and
     * MSG_COUNTDOWN_TICK carries the seconds left in arg1.
     */
    private static final int MSG_SEND_RESULT = 1;
    private static final int MSG_COUNTDOWN_TICK = 2;
    private AccountController modifyController;
    private EditText verifyCodeEdit;
    private TextView alertMsgView;
    private TextView countDownText;
    private TextView resendText;
    private ImageView clearView;
    private String countryCode;
    private String normalizedCountryCode;
    private String mobile;
    /**
     * Wall-clock time of the last successful send; 0 means none is recorded, and startCountDown
     * then shows the resend link at once.
     */
    private long sendTime = 0L;
    private AtomicBoolean timerRunning = new AtomicBoolean(false);
    /**
     * Seconds left, decremented on the timer thread; startCountDown replaces it with a fresh
     * instance each time it schedules a new task.
     */
    private AtomicInteger remainingSeconds = new AtomicInteger(COUNTDOWN_SECONDS);
    private Timer countDownTimer;
    private TimerTask countDownTask;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEND_RESULT:
                    ApiResult result = (ApiResult) msg.obj;
                    handleSendResult(result);
                    break;
                case MSG_COUNTDOWN_TICK:
                    int seconds = msg.arg1;
                    // A tick of 0 or less ends the countdown: the timer is cancelled and the
                    // resend link replaces the countdown text.
                    if (seconds <= 0) {
                        stopCountDown();
                        resendText.setVisibility(View.VISIBLE);
                        countDownText.setVisibility(View.GONE);
                    } else {
                        countDownText.setText(getString(R.string.change_mobile_step3_resend_verifycode_countdown, seconds));
                    }
                    break;
            }
        }
    };


    private void handleSendResult(ApiResult result) {
        if (result.isSuccess()) {
            // Recording the send time lets onResume rebuild the countdown after a pause. The text
            // shows the full 60 seconds until the first tick, which fires at once and already
            // shows 59.
            sendTime = System.currentTimeMillis();
            resendText.setVisibility(View.GONE);
            countDownText.setVisibility(View.VISIBLE);
            countDownText.setText(getString(R.string.change_mobile_step3_resend_verifycode_countdown, COUNTDOWN_SECONDS));
            startCountDown();
        } else {
            // On failure only the message is shown, and sendTime and the countdown are left as
            // they were.
            alertMsgView.setText(result.getMessage());
        }
    }

    private void initView() {
        countDownText = (TextView) findViewById(R.id.count_down);
        alertMsgView = (TextView) findViewById(R.id.alert_msg);
        resendText = (TextView) findViewById(R.id.resend);
        verifyCodeEdit = findViewById(R.id.verifycode_ET);
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = s.toString();
                // The clear icon is visible only while the code field holds text.
                clearView.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.GONE : View.VISIBLE);
            }
        });
        clearView = findViewById(R.id.clear_IV);

    }

    /**
     * Computes the whole seconds elapsed since sendTime, held in remaining, and either ends the
     * countdown at once or schedules a fresh timer. Example: resumed 15 s after a send,
     * remainingSeconds becomes 45, the first tick fires immediately with 44, and the tick carrying
     * 0 arrives about 44 s later and stops the timer.
     */
    private synchronized void startCountDown() {
        if (sendTime == 0) {
            handler.obtainMessage(MSG_COUNTDOWN_TICK, 0, 0).sendToTarget();
            return;
        }
        int remaining = (int) ((System.currentTimeMillis() - sendTime) / 1000);
        if (remaining >= COUNTDOWN_SECONDS) {
            handler.obtainMessage(MSG_COUNTDOWN_TICK, 0, 0).sendToTarget();
            return;
        }
        // Cancelling any running timer first keeps only one alive, since onCreate starts one
        // through handleSendResult and onResume then calls this method again.
        stopCountDown();
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                handler.obtainMessage(MSG_COUNTDOWN_TICK, remainingSeconds.decrementAndGet(), 0).sendToTarget();
            }
        };
        countDownTimer = new Timer();
        // Assigned before scheduling because the task runs with no delay and reads this field from
        // the timer thread.
        remainingSeconds = new AtomicInteger(COUNTDOWN_SECONDS - remaining);
        countDownTimer.schedule(countDownTask, 0, 1000);
        timerRunning.set(true);
    }

    /**
     * Cancels and clears both the timer and its task, so a repeated call, or a call before any
     * start, only resets timerRunning.
     */
    private synchronized void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (countDownTask != null) {
            countDownTask.cancel();
        }
        countDownTimer = null;
        countDownTask = null;
        timerRunning.set(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.btn) {
            String verifyCode = verifyCodeEdit.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                alertMsgView.setText(R.string.change_mobile_step3_input_verifycode_hint);
            } else {
                alertMsgView.setText("");
                String destNum = UserSession.getInstance().getCountryCode();
                String oldMobile = UserSession.getInstance().getMobile();
                String oldFullNumber;
                // Both numbers get the 00-prefixed country code in front except for 0086, where
                // the bare mobile is used. For example, "+852" becomes "00852" and the new number
                // "00852" followed by mobile, while "+86" gives just mobile.
                if (!destNum.equals("0086")) {
                    oldFullNumber = destNum + oldMobile;
                } else {
                    oldFullNumber = oldMobile;
                }
                String newFullNumber;
                if (!normalizedCountryCode.equals("0086")) {
                    newFullNumber = normalizedCountryCode + mobile;
                } else {
                    newFullNumber = mobile;
                }

                // Status and message are forwarded unchanged, and Step4 decides success from the
                // status.
                modifyController.changeBindMobile(oldFullNumber, verifyCode, newFullNumber, new ResultCallback() {
                    @Override
                    public void onResult(ApiResult apiResult) {
                        Intent intent = new Intent(ModifyBindMobileStep3Activity.this, ModifyBindMobileStep4Activity.class);
                        intent.putExtra("code", apiResult.getStatus());
                        intent.putExtra("msg", apiResult.getMessage());
                        startActivity(intent);
                    }
                });
            }
        } else if (v.getId() == R.id.resend) {
            // The result goes through handler so that handleSendResult updates views and starts
            // the timer on the handler's thread, not on whatever thread runs the callback.
            modifyController.sendVerifyCode(normalizedCountryCode, mobile, new ResultCallback() {
                @Override
                public void onResult(ApiResult result) {
                    handler.obtainMessage(MSG_SEND_RESULT, result).sendToTarget();
                }
            });
        } else if (v.getId() == R.id.clear_IV) {
            verifyCodeEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_bind_mobile_step3);
        modifyController = new AccountController(this);
        countryCode = getIntent().getStringExtra("countryCode");
        // A leading "+" becomes "00", the form compared against "0086" when submitting.
        normalizedCountryCode = countryCode.replace("+", "00");
        mobile = getIntent().getStringExtra("mobile");
        initView();
        // Passes a status-"0" result through the same path a resend result takes, so the screen
        // opens in the state that result leads to.
        ApiResult defaultResult = new ApiResult();
        defaultResult.setStatus("0");
        handleSendResult(defaultResult);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here and rebuilding from sendTime in onResume ties the shown seconds to
        // wall-clock time, not to ticks missed while paused.
        stopCountDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountDown();
    }
}
