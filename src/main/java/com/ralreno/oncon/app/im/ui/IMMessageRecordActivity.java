/*
 * Shows a read-only list of message records for the business id passed in the intent. onCreate
 * sets the title and shows a progress dialog. A background thread then fetches the records and
 * turns each JSON object into a message and a "name time, newline, text" row. It hands the rows to
 * the UI thread, which hides the dialog, toasts on failure and sets an ArrayAdapter over them.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.ForwardRequest;

/**
 * 转发的消息记录: extras "bizid" (the records' business id) and "title". The records are fetched
 * from the server and listed as "sender time: text".
 */
public class IMMessageRecordActivity extends BaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_im_message_record);
		((TitleView) findViewById(R.id.title)).setTitle(getIntent().getStringExtra("title"));
		listView = (ListView) findViewById(R.id.im_message_record_list);
		final String bizId = getIntent().getStringExtra("bizid");
		showProgressDialog(R.string.wait, true);
		// The request runs off the main thread. rows is filled there and is read only inside the
		// posted Runnable, so the adapter always gets a finished list.
		new Thread() {
			public void run() {
				final ApiResult result = new ForwardRequest(IMMessageRecordActivity.this).queryMessageRecords(bizId);
				final ArrayList<String> rows = new ArrayList<String>();
				// A failed call, or data that is not a JSONArray, leaves rows empty, and the list
				// is still set, just with no rows.
				if (result.isSuccess() && result.getData() instanceof JSONArray) {
					JSONArray records = (JSONArray) result.getData();
					ContactController controller = ContactController.getInstance(IMMessageRecordActivity.this);
					for (int i = 0; i < records.length(); i++) {
						JSONObject record = records.optJSONObject(i);
						// optJSONObject returns null for entries that are not objects, and those
						// are skipped rather than shown as blank rows.
						if (record == null) {
							continue;
						}
						SIXmppMessage message = new SIXmppMessage();
						message.from = record.optString("from");
						message.time = record.optLong("time");
						message.textContent = record.optString("content");
						try {
							// valueOf throws for an unknown name, and for the empty string
							// optString gives when the key is missing, so such records fall back
							// to plain text and still get a row.
							message.contentType = SIXmppMessage.ContentType.valueOf(record.optString("contentType"));
						} catch (Exception e) {
							message.contentType = SIXmppMessage.ContentType.TYPE_TEXT;
						}
						rows.add(controller.getDisplayName(message.from) + " " + MessageUtils.formatListTime(message.time)
								+ "\n" + MessageUtils.getMessageDisplayText(message, controller, false));
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						hideProgressDialog();
						// A failure toasts and also shows an empty list; a success with non-array
						// data shows an empty list with no toast.
						if (!result.isSuccess()) {
							toastToMessage(R.string.fail);
						}
						listView.setAdapter(new ArrayAdapter<String>(IMMessageRecordActivity.this,
								android.R.layout.simple_list_item_1, rows));
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Only the left title button is handled; it closes the screen.
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		}
	}
}
