package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中心某一分类（extra "app_class_id"，标题"app_class_name"）下的应用，二级分类作为分组行；点应用进入应用详情
 */
public class MoreAppByClassActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private final List<Object> items = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("app_class_name"));
		items.addAll(new AppController(this).groupAppsByClass(MyApplication.getInstance().settings.getEnterCode(),
				MyApplication.getInstance().settings.getDeptId(), getIntent().getStringExtra("app_class_id")));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (Object item : items) {
			adapter.add(item instanceof PersonAppGroupData ? ((PersonAppGroupData) item).app_class2_name
					: "    " + ((PersonAppData) item).app_name);
		}
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (items.get(position) instanceof PersonAppData) {
			Intent intent = new Intent(this, MoreAppDetailActivity.class);
			intent.putExtra("data", (PersonAppData) items.get(position));
			startActivity(intent);
		}
	}
}
