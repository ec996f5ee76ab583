/*
 * Lists area names from a string array and returns the tapped one, with its code, to the caller
 * under the result code RESULT_AREA. Names and codes come from two arrays read at the same
 * position, so the arrays must keep the same length and order.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

/**
 * 地区选择：列出地区，选中后以结果码10001返回"areaInfo"（地区名）和"areaCode"（地区编码）
 */
public class SettingAreaActivity extends BaseActivity {
    /**
     * Used as the result code itself instead of RESULT_OK, so callers check resultCode for this
     * value.
     */
    public static final int RESULT_AREA = 10001;

    private String[] areaNames;
    private String[] areaCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_area);
        TitleView titleView = (TitleView) findViewById(R.id.setting_area_title);
        titleView.setTitle(getString(R.string.setting_area_title));
        areaNames = getResources().getStringArray(R.array.enterprise_validate_area);
        // Read by list position alongside areaNames; a shorter codes array would throw when one of
        // the last rows is tapped.
        areaCodes = getResources().getStringArray(R.array.enterprise_validate_areacode);
        ListView listView = (ListView) findViewById(R.id.setting_area_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, areaNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("areaInfo", areaNames[position]);
                data.putExtra("areaCode", areaCodes[position]);
                setResult(RESULT_AREA, data);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first; the title's left button or its container then closes the
        // screen without setting a result, so the caller gets RESULT_CANCELED.
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left || v.getId() == R.id.common_title_TV_left_ll) {
            finish();
        }
    }
}
