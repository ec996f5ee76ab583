/*
 * Shows the page named by the intent's "url" extra in a WebView that fills the whole screen and is
 * built in code with no layout file.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * 协议页：在网页中打开extra "url"（如隐私政策）
 */
public class ProtocolViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
