package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;
import com.ralreno.oncon.widget.lockpattern.LockPatternUtils;

/**
 * 手势锁：没有保存的手势（或extra "isChange"）时设置手势（修改时先验证旧手势），否则验证手势解锁。
 * 手势为依次点过的九宫格序号，至少4个点；解锁或设置成功后清ScreenOrHomeReceiver.needLock，直到下次离开应用
 */
public class LockPatternActivity extends BaseActivity {
	private static final int STEP_VERIFY = 0;
	private static final int STEP_NEW = 1;
	private static final int STEP_CONFIRM = 2;
	private int step;
	private boolean unlockOnly;
	private String savedPattern;
	private String firstPattern;
	private final StringBuilder input = new StringBuilder();
	private TextView hintView;
	private TextView patternView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeeded = false;
		savedPattern = new LockPatternUtils(this).getSavedPattern();
		unlockOnly = !getIntent().getBooleanExtra("isChange", false) && !TextUtils.isEmpty(savedPattern);
		step = TextUtils.isEmpty(savedPattern) ? STEP_NEW : STEP_VERIFY;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		hintView = new TextView(this);
		patternView = new TextView(this);
		root.addView(hintView);
		root.addView(patternView);
		GridLayout grid = new GridLayout(this);
		grid.setColumnCount(3);
		for (int i = 1; i <= 9; i++) {
			final String dot = String.valueOf(i);
			Button cell = new Button(this);
			cell.setText(dot);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (input.indexOf(dot) < 0) {
						input.append(dot);
						patternView.setText(input);
					}
				}
			});
			grid.addView(cell);
		}
		root.addView(grid);
		Button ok = new Button(this);
		ok.setText(R.string.confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(input.toString());
			}
		});
		root.addView(ok);
		setContentView(root);
		showHint(step == STEP_VERIFY ? R.string.lock_pattern_verify : R.string.lock_pattern_new);
	}

	private void showHint(int strId) {
		hintView.setText(strId);
		input.setLength(0);
		patternView.setText("");
	}

	private void submit(String pattern) {
		if (pattern.length() < 4) {
			showHint(R.string.lock_pattern_too_short);
		} else if (step == STEP_VERIFY) {
			if (!pattern.equals(savedPattern)) {
				showHint(R.string.lock_pattern_wrong);
			} else if (unlockOnly) {
				long now = System.currentTimeMillis();
				MyApplication.getInstance().lastActiveTime = now;
				MyApplication.getInstance().settings.setLockTime(now);
				unlocked();
				finish();
			} else {
				step = STEP_NEW;
				showHint(R.string.lock_pattern_new);
			}
		} else if (step == STEP_NEW) {
			firstPattern = pattern;
			step = STEP_CONFIRM;
			showHint(R.string.lock_pattern_confirm);
		} else if (pattern.equals(firstPattern)) {
			MyApplication.getInstance().settings.setLockPattern(pattern);
			MyApplication.getInstance().settings.setLockTime(System.currentTimeMillis());
			unlocked();
			finish();
		} else {
			step = STEP_NEW;
			showHint(R.string.lock_pattern_mismatch);
		}
	}

	/** The app is in use again, as after a short leave by HOME: resumes within the lock timeout ask for nothing. */
	private void unlocked() {
		ScreenOrHomeReceiver.needLock = false;
		ScreenOrHomeReceiver.lastEvent = ScreenOrHomeReceiver.EVENT_HOME;
		MyApplication.getInstance().lastActiveTime = System.currentTimeMillis();
	}

	@Override
	public void onBackPressed() {
		// 解锁时不能返回到被锁的页面
		if (unlockOnly) {
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}
}
