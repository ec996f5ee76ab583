/*
 * Entry screen with two choices, one opening the first-degree connections activity and one opening
 * the second-degree one, plus a left title button that closes it. Each click records an analytics
 * event before it navigates or finishes. onCreate inflates the layout and runs the setup hooks in
 * order; those hooks are empty here. onResume marks this screen as the current analytics page.
 */
package com.ralreno.oncon.activity.connections;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

public class ConnectionsMainActivity extends BaseActivity{

	public void initController() {}

	public void initViews() {}

	public void setListeners() {}

	@Override
	public void onClick(View v) {
		// The base class gets the click first, then the view id chooses the action.
		super.onClick(v);
		int id = v.getId();
		if(id==R.id.activity_connections_dist1) {
			AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.EVENT_DIST1, null, null);
			Intent intent = new Intent(this, ConnectionsDistOneActivity.class);
			startActivity(intent);
		} else if(id==R.id.activity_connections_dist2) {
			AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.EVENT_DIST2, null, null);
			Intent intent = new Intent(this, ConnectionsDistTwoActivity.class);
			startActivity(intent);
		} else if(id==R.id.common_title_TV_left) {
			AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.EVENT_BACK, null, null);
			finish();
		} 
		
	}
	
	@SuppressLint("NewApi")
	public void setValues() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.activity_connections);
		initController();
		initViews();
		setValues();
		setListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.setCurrentPage(AnalyticsEvent.PAGE_CONNECTIONS);
	}

	

}
