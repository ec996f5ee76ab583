/*
 * Shows a voice collection's groupname, from and colltime extras as plain text rows, with a play
 * button for the file named by audiopath. The player lives as long as the activity and is released
 * in onDestroy.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.util.AudioPlayer;

import java.io.File;

/**
 * 语音收藏详情：来源、收藏时间，点播放按钮播放audiopath的语音
 */
public class MyCollVoiceActivity extends BaseActivity {
	private final AudioPlayer player = new AudioPlayer();
	private String audioPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Stays null without extras, and then onClick never plays anything.
		audioPath = extras == null ? null : extras.getString("audiopath");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Values are shown as received. Unlike the text detail screen, the time is not formatted
		// and names are not resolved.
		for (String key : new String[] {"groupname", "from", "colltime"}) {
			String value = extras == null ? null : extras.getString(key);
			if (!TextUtils.isEmpty(value)) {
				TextView view = new TextView(this);
				view.setText(value);
				root.addView(view);
			}
		}
		Button play = new Button(this);
		play.setText(R.string.mycoll_voice);
		// The play button is the only view given this listener, so onClick only runs for it.
		play.setOnClickListener(this);
		root.addView(play);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		// The file is checked at tap time, so a missing file is silently ignored.
		if (!TextUtils.isEmpty(audioPath) && new File(audioPath).exists()) {
			player.playFile(this, new File(audioPath), 1);
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the player before the activity is torn down.
		player.release();
		super.onDestroy();
	}
}
