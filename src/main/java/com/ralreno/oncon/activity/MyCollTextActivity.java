package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 文字收藏详情：来源（群名）、标题、正文、收藏时间，取自MyCollectionsActivity传来的extras
 */
public class MyCollTextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		for (String key : new String[] {"groupname", "from", "title", "textdetail", "colltime"}) {
			String value = extras == null ? null : extras.getString(key);
			if (!TextUtils.isEmpty(value)) {
				TextView view = new TextView(this);
				view.setText(value);
				view.setTextIsSelectable(true);
				root.addView(view);
			}
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(root);
		setContentView(scrollView);
	}
}
