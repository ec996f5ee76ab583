/*
 * Shows a text collection's source, title, body and collection time as selectable rows in a
 * scrolling vertical layout built in code. All values come from intent extras, and any that are
 * empty get no row.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;

/**
 * 文字收藏详情：来源（群名）、标题、正文、收藏时间，取自MyCollectionsActivity传来的extras
 */
public class MyCollTextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras, an empty Bundle is used, so every getString returns null and those rows
		// are skipped.
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = getResources().getDimensionPixelSize(R.dimen.dp10);
		root.setPadding(pad, pad, pad, pad);
		// 来源：群收藏为群名，单聊为发送人
		String groupName = extras.getString("groupname");
		// The group is looked up only for a non-empty groupname. Otherwise the source row shows
		// just the sender.
		ExtendedGroupInfo group = TextUtils.isEmpty(groupName) ? null : ImData.getInstance().getGroup(groupName);
		String from = ImData.getInstance().getImController().getDisplayName(extras.getString("from"));
		String colltime = extras.getString("colltime");
		// isDigitsOnly("") is true, so the isEmpty check keeps parseLong away from an empty
		// string. A value like "abc" is shown unchanged.
		if (colltime != null && TextUtils.isDigitsOnly(colltime) && !colltime.isEmpty()) {
			colltime = MessageUtils.formatSlashDateTime(Long.parseLong(colltime));
		}
		// With a group, the first row is the group's display name, a space and the sender. Without
		// one, it is only the sender.
		for (String value : new String[] {group == null ? from : group.getDisplayName() + " " + from,
				extras.getString("title"), extras.getString("textdetail"), colltime}) {
			if (!TextUtils.isEmpty(value)) {
				TextView view = new TextView(this);
				view.setText(value);
				view.setTextIsSelectable(true);
				// Half the outer padding goes above and below each row.
				view.setPadding(0, pad / 2, 0, pad / 2);
				root.addView(view);
			}
		}
		// A ScrollView holds a single child, so the rows sit inside root.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(root);
		setContentView(scrollView);
	}
}
