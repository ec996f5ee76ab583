/*
 * Saves typed text as a text-type collection message for the current user, then opens the
 * collection list and closes this screen. onCreate builds the form with setTextFormContentView,
 * and onClick checks the input, builds the message, stores it, sets
 * AppSettings.needRefreshCollections, and navigates.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.UUID;

import unnamed.CollectionStore;
import unnamed.UserSession;

/**
 * 添加文字收藏：保存后回到收藏列表（同MycollAddVoiceActivity）
 */
public class MyCollAddTextActivity extends BaseActivity {
	private EditText textEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textEdit = setTextFormContentView(5);
	}

	@Override
	public void onClick(View v) {
		String text = textEdit.getText().toString();
		// Whitespace-only input such as "   " trims to empty and saves nothing. Text that is saved
		// keeps its surrounding spaces, because the untrimmed string is stored.
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		SIXmppMessage message = new SIXmppMessage();
		// Each save gets a new random id.
		message.id = UUID.randomUUID().toString();
		message.from = UserSession.getInstance().getUsername();
		message.time = System.currentTimeMillis();
		message.contentType = SIXmppMessage.ContentType.TYPE_TEXT;
		message.textContent = text;
		new CollectionStore(UserSession.getInstance().getUsername()).insertMessage("", false, message);
		// Set before the list activity is started.
		AppSettings.needRefreshCollections = true;
		startActivity(new Intent(this, MyCollectionsActivity.class));
		finish();
	}
}
