/*
 * Edits the share text under a length cap and returns it as "content_finally" with RESULT_OK when
 * onClick fires.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;


/**
 * 编辑分享正文：微博正文连同@的文字（extra "sum"为其长度）不超过140字，确定后以"content_finally"返回
 */
public class ShareEditContentActivity extends BaseActivity {
	private static final int MAX_LENGTH = 140;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentEdit = setTextFormContentView(5);
		// The cap is 140 minus the "sum" extra, and never below 0. Example: sum 30 allows 110
		// characters, and sum 150 allows none.
		contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(
				Math.max(0, MAX_LENGTH - getIntent().getIntExtra("sum", 0)))});
		contentEdit.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		// Returns the text as it stands, even if it is empty.
		setResult(RESULT_OK, new Intent().putExtra("content_finally", contentEdit.getText().toString()));
		finish();
	}
}
