/*
 * Shows an empty list at once and fills it when ChatOpener delivers the categories. Tapping a type
 * starts the create page with this page's own extras plus the chosen type.
 */
package com.ralreno.oncon.app.im.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.activity.BaseActivity;

import java.util.ArrayList;

import unnamed.ChatOpener;

/**
 * 建群第一步：从服务器读出群类型，选中后以该类型打开建群页面(建群页面结束时一并结束本页)
 */
public class SelectGroupTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two lists grow together so their positions match. The adapter wraps titles, so
        // adding to titles and then notifying redraws the rows.
        final ArrayList<RoomTypeInfo> roomTypes = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = ChatOpener.createIntent(SelectGroupTypeActivity.this);
                // Forwards every extra this page was opened with.
                intent.putExtras(getIntent());
                intent.putExtra(ChatOpener.EXTRA_ROOM_TYPE, roomTypes.get(position));
                startActivity(intent);
            }
        });
        setContentView(listView);
        // A null category list means failure, and only err is shown.
        new ChatOpener(this).loadCategories("1", (categories, err) -> {
            if (categories == null) {
                toastToMessage(err);
                return;
            }
            for (StorageDirs category : categories) {
                for (RoomTypeInfo roomType : category.roomTypes) {
                    roomTypes.add(roomType);
                    titles.add(roomType.title);
                }
            }
            // Rows appear only after this call, so before it there is nothing to tap.
            adapter.notifyDataSetChanged();
        });
    }
}
