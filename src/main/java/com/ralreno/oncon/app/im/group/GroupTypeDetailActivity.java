/*
 * Builds a scrolling description page for the one RoomTypeInfo passed under
 * ChatOpener.EXTRA_ROOM_TYPE. It stacks an optional picture, the title and the description text in
 * one column.
 */
package com.ralreno.oncon.app.im.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.onloc.common.util.StringUtil;

import unnamed.ChatOpener;

/**
 * 群类型说明：说明图片、名称和说明文字(descText 为空时用 fallbackText)
 */
public class GroupTypeDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoomTypeInfo roomType = (RoomTypeInfo) getIntent().getSerializableExtra(ChatOpener.EXTRA_ROOM_TYPE);
        // Without a room type, the page closes at once.
        if (roomType == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The picture view is added only when a URL exists. Glide loads it asynchronously and ties
        // the request to this activity's lifecycle.
        if (!TextUtils.isEmpty(roomType.descImageUrl)) {
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            root.addView(image);
            Glide.with(this).load(roomType.descImageUrl).into(image);
        }
        TextView title = new TextView(this);
        title.setText(StringUtil.repNull(roomType.title));
        root.addView(title);
        TextView content = new TextView(this);
        // An empty descText shows fallbackText instead.
        content.setText(TextUtils.isEmpty(roomType.descText) ? StringUtil.repNull(roomType.fallbackText) : roomType.descText);
        root.addView(content);
        // The whole column scrolls, so long text or a tall picture stays reachable.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
    }
}
