package com.ralreno.oncon.activity;

import android.os.Bundle;

import com.ralreno.oncon.R;

/**
 * 帮助：帮助页的网址（help_url）在 WebViewActivity 中打开，与关于页的隐私政策、营业执照页相同。
 */
public class HelpActivity extends WebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", getString(R.string.help_url));
		getIntent().putExtra("title", getString(R.string.help));
		super.onCreate(savedInstanceState);
	}
}
