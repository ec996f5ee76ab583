/*
 * Flattens the categories passed in into one list of room types and returns the tapped one as the
 * result. A missing extra gives an empty list.
 */
package com.ralreno.oncon.app.im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群类型：列出传入分类(groupCategory)中的群类型，选中的以 "roomType" 返回
 */
public class GroupTypeListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast; the extra must be a serialized List of StorageDirs.
        List<StorageDirs> categories = (List<StorageDirs>) getIntent().getSerializableExtra("groupCategory");
        // Kept index-aligned with titles, so a row's position picks its RoomTypeInfo directly.
        final ArrayList<RoomTypeInfo> roomTypes = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        if (categories != null) {
            for (StorageDirs category : categories) {
                for (RoomTypeInfo roomType : category.roomTypes) {
                    roomTypes.add(roomType);
                    titles.add(roomType.title);
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // RoomTypeInfo is Serializable, so it can travel in the result intent. Leaving
                // with back instead returns RESULT_CANCELED and no data.
                data.putExtra("roomType", roomTypes.get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
