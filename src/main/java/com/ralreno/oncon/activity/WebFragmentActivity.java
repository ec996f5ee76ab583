/*
 * Hosts a single WebFragment in fragment_container. When the intent carries the
 * skinparserbuttonbean extra, the intent extras become the fragment's arguments.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralreno.oncon.R;

import unnamed.TabInfo;

/**
 * 网页容器
 */
public class WebFragmentActivity extends FragmentBaseActivity {
	private TabInfo skinButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_main);
		initFragment();
	}

	//在activity中加载fragment
	private void initFragment() {
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		if (null != extras) {
			if (extras.containsKey("skinparserbuttonbean")) {
				skinButton = (TabInfo) extras
						.get("skinparserbuttonbean");
			}
		}

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragment_container);
		// A fragment already in the container, as after recreation, is kept, so no second one is
		// added.
		if (fragment == null) {
			fragment = new WebFragment();
			// Without the extra, the fragment is added with no arguments; extras is non-null here
			// because skinButton is set only when extras exist.
			if (null != skinButton) {
				extras.putSerializable("skinparserbuttonbean", skinButton);
				fragment.setArguments(extras);
			}
			fm.beginTransaction()
					.add(R.id.fragment_container, fragment)
					.commit();
		}
	}
}
