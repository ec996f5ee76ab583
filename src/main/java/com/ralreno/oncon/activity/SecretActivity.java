/*
 * Shows the privacy text with an agree button before enterprise validation. Agreeing sets
 * AppSettings.registerPrivacyAccepted, opens EnterpriseValidateActivity and closes this screen.
 * Once the flag is set, onCreate skips the page and goes straight on.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.enterprise.EnterpriseValidateActivity;

/**
 * 企业注册前的服务与隐私协议：同意后进入企业认证（EnterpriseValidateActivity），已同意过则直接进入
 */
public class SecretActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppSettings.registerPrivacyAccepted) {
			// onClick ignores its view, so calling it with null acts like tapping agree; the
			// return keeps the layout from being built for a screen that is finishing.
			onClick(null);
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView content = new TextView(this);
		content.setText(R.string.register_privacy_content);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(content);
		// A height of 0 with weight 1 gives the scrolling text all the space left above the
		// button.
		root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button agree = new Button(this);
		agree.setText(R.string.register_privacy_agree);
		agree.setOnClickListener(this);
		root.addView(agree);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		AppSettings.registerPrivacyAccepted = true;
		startActivity(new Intent(this, EnterpriseValidateActivity.class));
		finish();
	}
}
