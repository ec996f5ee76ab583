/*
 * Opens the system image picker and passes its result code and intent straight back to the caller.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 选分享的主题图片：打开系统图片选择，选中的图片原样返回给调用页
 */
public class ShareAddThemeActivity extends BaseActivity {
	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when the activity is recreated, so the picker is not opened twice; the pending
		// result still arrives in onActivityResult.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode, data);
		finish();
	}
}
