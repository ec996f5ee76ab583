/*
 * Lists the settings entries as padded text rows built in code. Tapping a row opens the activity
 * stored in ITEM_CLASSES at that row's index, and the last entry, whose class is null, logs out
 * instead. The TTS-for-pay row is left out unless AppSettings.enableTtsPay is set.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;

/**
 * 设置（"oncon/me/settings"）：各设置页的入口和退出登录
 */
public class SettingActivity extends BaseActivity {
	/**
	 * Parallel to ITEM_CLASSES: index i holds the title and the target of entry i, so both arrays
	 * must change together.
	 */
	private static final int[] ITEM_TITLES = {R.string.setting_account_safe, R.string.setting_gesture_lock,
			R.string.setting_disturb, R.string.setting_voice_broadcast, R.string.setting_tts_for_pay, R.string.setting_storage,
			R.string.syn_enter_contact_title, R.string.blacklist_title, R.string.setting_about, R.string.setting_logout};
	private static final Class<?>[] ITEM_CLASSES = {AccountAndSafeActivity.class, GestureLockSetActivity.class,
			DisturbOpenOrCloseSetActivity.class, VoiceBroadcastSettingActivity.class, TTSForPaySettingActivity.class, StorageAndBakupActivity.class,
			SynEnterContactActivity.class, BlackListActivity.class, AboutActivity.class, null};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.dp15);
		for (int i = 0; i < ITEM_TITLES.length; i++) {
			if (ITEM_CLASSES[i] == TTSForPaySettingActivity.class && !AppSettings.enableTtsPay) {
				continue;
			}
			TextView item = new TextView(this);
			item.setText(ITEM_TITLES[i]);
			item.setPadding(padding, padding, padding, padding);
			// The tag holds the array index, not the row position, so rows after a skipped entry
			// still map to the right class. Example: with the TTS row hidden, the storage row is
			// the fifth view but carries tag 5.
			item.setTag(i);
			item.setOnClickListener(this);
			root.addView(item);
		}
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		Class<?> target = ITEM_CLASSES[(Integer) v.getTag()];
		// A null target marks the logout entry.
		if (target != null) {
			startActivity(new Intent(this, target));
		} else {
			AppUtil.logoutSimple(this, false);
		}
	}
}
