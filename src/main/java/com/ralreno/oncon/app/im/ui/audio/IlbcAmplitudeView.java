/*
 * Drives a recording overlay made of a mic area with six level views, a cancel icon and a title,
 * fed by a polling thread. startRecording resets the UI and starts run. Every 100 ms, run shifts
 * the amplitude history, reads duration and volume from the recorder, and posts messages to
 * AmplitudeHandler. The handler lights level views, counts down the last seconds and stops the
 * recorder at the limit. setIlbcRecorder has to come before startRecording, since run reads the
 * recorder unchecked and a null ends the loop with a logged exception.
 */
package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zeffectn.view.recordbutton.R;

import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.core.util.Log;

/**
 * 声音振幅图及音量图标视图。
 */
public class IlbcAmplitudeView extends LinearLayout implements Runnable {
	public static int maxDurationSec = 60; // 录音时长上限，单位秒
	
	AmplitudeHandler handler;
	/**
	 * Each startRecording replaces this, and run loops only while it still equals the current
	 * thread, so an earlier polling thread exits on its next pass.
	 */
	private volatile Thread recordThread;

	private View micLayout; // 麦克风视图
	private ImageView cancelIcon; // 放弃图标
	private TextView titleText; // 标题文本

	private void showTooShortToast() {
		if (duration < minDurationMs)
			Toast.makeText(
					getContext(),
					getContext().getResources().getString(
							R.string.zeffect_recordbutton_time_too_short),
					Toast.LENGTH_SHORT).show();
	}
	
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(
				com.ralreno.oncon.R.layout.dialog_recordbutton_im, this);
		cancelIcon = (ImageView) findViewById(com.ralreno.oncon.R.id.cancel_iv);
		micLayout = findViewById(com.ralreno.oncon.R.id.mic_layout);
		level1 = findViewById(com.ralreno.oncon.R.id.level1);
		level2 = findViewById(com.ralreno.oncon.R.id.level2);
		level3 = findViewById(com.ralreno.oncon.R.id.level3);
		level4 = findViewById(com.ralreno.oncon.R.id.level4);
		level5 = findViewById(com.ralreno.oncon.R.id.level5);
		level6 = findViewById(com.ralreno.oncon.R.id.level6);

		titleText = (TextView) findViewById(com.ralreno.oncon.R.id.zeffect_recordbutton_dialog_title_tv);
		int i = 0;
		for (; i < amplitudes.length; i++) {
			amplitudes[i] = 0;
		}
		// The handler binds to the looper of the thread that builds the view, so every
		// handleMessage runs there rather than on the polling thread.
		handler = new AmplitudeHandler();
	}

	/**
	 * Undoes both switchToCancel and showRecordTooShort: default title, transparent background,
	 * zero top margin, mic shown and cancel icon hidden.
	 */
	private void resetToNormal() {
		state = RecordState.NORMAL;
		titleText.setText(getContext().getString(
				R.string.zeffect_recordbutton_finger_up_to_cancal_send));
		titleText.setBackgroundColor(Color.TRANSPARENT);
		((LinearLayout.LayoutParams) titleText.getLayoutParams()).topMargin = 0;
		cancelIcon.setVisibility(View.GONE);
		micLayout.setVisibility(View.VISIBLE);
	}

	public void startRecording() {
		// The flag must be cleared before the thread starts, or run would exit at once; the fresh
		// array also drops the previous history.
		stopped = false;
		amplitudes = new float[sampleCount];

		setVisibility(View.VISIBLE);
		resetToNormal();
		recordThread = new Thread(this);
		recordThread.start();
	}

	public void stopAndHide() {
		// This only ends the polling loop, within about one 100 ms sleep; the recorder itself is
		// not stopped here.
		stopped = true;
		setVisibility(View.GONE);
	}

	public void switchToCancel() {
		if (state == RecordState.CANCEL)
			return;

		state = RecordState.CANCEL;
		titleText
				.setText(getContext()
						.getString(
								R.string.zeffect_recordbutton_releasing_finger_to_cancal_send));
		titleText.setBackgroundResource(com.ralreno.oncon.R.drawable.bg_recordbutton_cancel);
		((LinearLayout.LayoutParams) titleText.getLayoutParams()).topMargin = getResources()
				.getDimensionPixelSize(com.ralreno.oncon.R.dimen.dp16);
		cancelIcon.setVisibility(View.VISIBLE);
		micLayout.setVisibility(View.GONE);
	}

	public void restoreIfCancel() {
		// Only the CANCEL state is undone; a view already in LEFT keeps its countdown title.
		if (state != RecordState.CANCEL)
			return;

		resetToNormal();
	}

	/**
	 * 录音时长太短，无法发送，提示
	 */
	public void showRecordTooShort() {
		// Setting stopped ends polling, so no later tick rewrites this title.
		stopped = true;
		titleText.setText(getContext().getString(com.ralreno.oncon.R.string.record_time_short));
		titleText.setBackgroundColor(Color.TRANSPARENT);
		((LinearLayout.LayoutParams) titleText.getLayoutParams()).topMargin = getResources()
				.getDimensionPixelSize(com.ralreno.oncon.R.dimen.dp16);
		cancelIcon.setVisibility(View.VISIBLE);
		micLayout.setVisibility(View.GONE);
		// 延迟1s消失
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				IlbcAmplitudeView.this.setVisibility(View.GONE);
			}
		}, 1000);
	}
	
	@Override
	public void run() {
		try {
			while (!stopped && recordThread == Thread.currentThread()) {
				sampleAmplitude();
				duration = recorder.getRecordDuration();
				// This is sent on every pass once past the limit; the handler's stopped check
				// makes the recorder stop once, and the loop ends when it sees the flag.
				if (duration >= maxDurationMs)
					handler.sendEmptyMessage(MSG_TOO_LONG);

				handler.sendEmptyMessage(MSG_TICK);

				final double amplitude = recorder.getVolume();
				handler.obtainMessage(MSG_VOLUME, amplitude).sendToTarget();
				// An interrupt during the sleep throws, is logged, and ends the thread.
				Thread.sleep(100);
			}
		} catch (Exception e) {
			Log.error(e);
		}
	}

	private float[] amplitudes = new float[13];
	private final int sampleCount = 13;

	private void sampleAmplitude() {
		// Moves each value one slot toward the end and puts the newest reading at index 0. Walking
		// backwards moves each value before it is overwritten, so [5, 3, 0, ...] with a reading of
		// 7 becomes [7, 5, 3, ...] and the last slot is dropped.
		for (int i = amplitudes.length - 1; i >= 0; i--) {
			if (i == 0) {
				if (recorder != null)
					amplitudes[i] = recorder.getRecordAmplitude();
				else
					amplitudes[i] = 0;
			} else
				amplitudes[i] = amplitudes[i - 1];
		}
	}

	private void setLevel(double amplitude) {
		// Levels update only in NORMAL, so they freeze while cancelling or counting down.
		if (micLayout == null || state != RecordState.NORMAL)
			return;

		level1.setVisibility(View.VISIBLE);
		// Each full 10 units lights one more view above level1: 35 shows levels 1 to 4, 50 or more
		// shows all six, and under 10 shows only level1.
		if (amplitude >= 50) {
			level2.setVisibility(View.VISIBLE);
			level3.setVisibility(View.VISIBLE);
			level4.setVisibility(View.VISIBLE);
			level5.setVisibility(View.VISIBLE);
			level6.setVisibility(View.VISIBLE);
		} else if (amplitude >= 40) {
			level2.setVisibility(View.VISIBLE);
			level3.setVisibility(View.VISIBLE);
			level4.setVisibility(View.VISIBLE);
			level5.setVisibility(View.VISIBLE);
			level6.setVisibility(View.INVISIBLE);
		} else if (amplitude >= 30) {
			level2.setVisibility(View.VISIBLE);
			level3.setVisibility(View.VISIBLE);
			level4.setVisibility(View.VISIBLE);
			level5.setVisibility(View.INVISIBLE);
			level6.setVisibility(View.INVISIBLE);
		} else if (amplitude >= 20) {
			level2.setVisibility(View.VISIBLE);
			level3.setVisibility(View.VISIBLE);
			level4.setVisibility(View.INVISIBLE);
			level5.setVisibility(View.INVISIBLE);
			level6.setVisibility(View.INVISIBLE);
		} else if (amplitude >= 10) {
			level2.setVisibility(View.VISIBLE);
			level3.setVisibility(View.INVISIBLE);
			level4.setVisibility(View.INVISIBLE);
			level5.setVisibility(View.INVISIBLE);
			level6.setVisibility(View.INVISIBLE);
		} else {
			level2.setVisibility(View.INVISIBLE);
			level3.setVisibility(View.INVISIBLE);
			level4.setVisibility(View.INVISIBLE);
			level5.setVisibility(View.INVISIBLE);
			level6.setVisibility(View.INVISIBLE);
		}
	}

	private View level1;
	private View level2;
	private View level3;
	private View level4;
	private View level5;
	private View level6;

	private final static int MAX_AMPLITUDE = 100;
	/**
	 * Computed once per instance, so changing maxDurationSec later moves the countdown in MSG_TICK
	 * but not this stop limit.
	 */
	private int maxDurationMs = maxDurationSec * 1000;
	private int minDurationMs = 1000; // 最短录音时长1000ms
	private int warnSeconds = 10; // 触发警告的剩余时长，单位秒
	private long duration = 0;
 
	private enum RecordState {
		NORMAL, CANCEL, LEFT
	};

	private RecordState state = RecordState.NORMAL;

	/**
	 * Volatile because the UI thread writes it and the polling thread reads it.
	 */
	private volatile boolean stopped = false;

	private final int MSG_VOLUME = 100;

	private final int MSG_TICK = 101;

	private final int MSG_TOO_LONG = 102;
	
	/**
	 * 更新音量及剩余时长显示的Handler
	 */
	class AmplitudeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MSG_VOLUME:
				double amplitude = (Double) msg.obj;
				setLevel(amplitude);
				break;
			case MSG_TICK:
				// The cast applies to duration before dividing. With the default 60 s, 52300 ms
				// gives sec 52 and left 8, which is within warnSeconds, so the title shows 8; at
				// 60 s, left is 0 and nothing changes.
				int sec = (int) duration / 1000;
				int left = maxDurationSec - sec;
				if (left <= warnSeconds && left > 0) {
					state = RecordState.LEFT;
					titleText.setText(getContext().getString(
							com.ralreno.oncon.R.string.zeffect_recordbutton_time_left,
							left + ""));
				}

				break;
			case MSG_TOO_LONG:
				// 到达时长上限，停止录音；录音完成回调负责发送或保存
				if (!stopped) {
					stopped = true;
					recorder.stopRecord();
				}
				break;

			default:
				break;
			}
		}
	};
	
	public long getDuration() {
		return duration;
	}

	// 由外部设置录制时长，单位毫秒
	public void setDuration(long i) {
		duration = i;
	}
	
	// 从IlbcRecorder获取录音音量
	private IlbcRecorder recorder = null;
	
	public void setIlbcRecorder(IlbcRecorder rcdr) {
		this.recorder = rcdr;
	}
	
	public IlbcAmplitudeView(Context context) {
		super(context);
		initViews();
	}

	public IlbcAmplitudeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public IlbcAmplitudeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
}
