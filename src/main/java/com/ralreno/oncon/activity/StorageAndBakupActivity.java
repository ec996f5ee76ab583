/*
 * Shows the total and free storage and one row per entry with its used space and last backup time,
 * all read through StorageInfoLoader. onCreate builds the screen from the data the loader already
 * holds. A worker thread then asks the loader to sync, and only when that returns true does the UI
 * thread empty storageContainer and fill it again. setValues appends rows without clearing, so any
 * caller that refills must empty the container first.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.StorageInfoLoader;
import com.ralreno.oncon.data.StorageData;
import com.ralreno.oncon.data.StorageSubData;

//存储和备份activity
public class StorageAndBakupActivity extends BaseActivity {

	TextView totalStorageText, emptyStorageText;
	StorageInfoLoader storageController;
	LayoutInflater inflater;
	LinearLayout storageContainer;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {// 返回事件
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the loader and inflater must exist before setValues and createItemView,
		// and the layout must be set before initViews looks up its views.
		initController();
		initContentView();
		initViews();
		setValues();
		setListeners();
		// the storage kept from the last time is shown at once, the gateway's when it answers
		new Thread() {
			@Override
			public void run() {
				// syncStorageData runs off the UI thread; a false result leaves the rows already
				// shown in place.
				if (storageController.syncStorageData()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Cleared first because setValues only appends; without this, every
							// successful sync would add a second copy of each row.
							storageContainer.removeAllViews();
							setValues();
						}
					});
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this page to the analytics agent on every resume.
		AnalyticsAgent.setCurrentPage(AnalyticsEvent.STARTED_RECORDING);
	}

	public void initContentView() {
		setContentView(R.layout.storage_bakup);
	}

	public void initController() {
		storageController = new StorageInfoLoader();
		inflater = LayoutInflater.from(this);
	}

	public void initViews() {
		totalStorageText = (TextView) findViewById(R.id.entTotalStorTV);
		emptyStorageText = (TextView) findViewById(R.id.entEmptyStorTV);
		storageContainer = (LinearLayout) findViewById(R.id.storageLL);
	}
	
	/**
	 * The total is the raw space_total with a "G" suffix, while the free space goes through
	 * formatSize. Each row is full width and as tall as the more_item_height dimension, and a null
	 * or empty subs list adds no rows.
	 */
	public void setValues() {
		StorageData data = storageController.loadStorageData();
		totalStorageText.setText(data.space_total + "G");
		emptyStorageText.setText(storageController.formatSize(data.space_unused));
		StorageData item = storageController.loadStorageData();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.more_item_height));
		if(item.subs != null && item.subs.size() > 0) {
			for(int i = 0; i < item.subs.size(); i++) {
				storageContainer.addView(createItemView(item.subs.get(i), i, item.subs.size()), params);
			}
		}
	}
	
	/**
	 * The first and middle rows use storage_bakup_item and the last uses
	 * storage_bakup_item_bottom: with three entries, indexes 0 and 1 get the first layout and
	 * index 2 the bottom one. A single entry (index 0, total 1) takes the first branch. Views are
	 * inflated without a parent, so their size comes from the params given to addView.
	 */
	private View createItemView(StorageSubData data, int index, int total) {
		View itemView;
		if(index == 0) {//top item
			itemView = inflater.inflate(R.layout.storage_bakup_item, null);
		}else if(index == total - 1) {//bottom item
			itemView = inflater.inflate(R.layout.storage_bakup_item_bottom, null);
		}else { 
			itemView = inflater.inflate(R.layout.storage_bakup_item, null);
		}
		
	
		TextView name = (TextView)itemView.findViewById(R.id.nameTV);
		TextView storage = (TextView)itemView.findViewById(R.id.storageTV);
		TextView bakTime = (TextView)itemView.findViewById(R.id.baktimeTV);
		
		name.setText(data.name);
		storage.setText(storageController.formatSize(data.space_used));
		bakTime.setText(data.backup_time);

		return itemView;
	}
	
	public void setListeners() {
		
	}
}
