/*
 * Sets a ListView's height to the sum of its measured rows plus dividers, so all rows show when it
 * sits inside another scrolling container.
 */
package com.ralreno.oncon.app.im.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 列表放在可滚动容器里时，按全部行的高度设置列表高度，使其完整显示。
 */
public class ListViewUtil {

	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Measuring with 0 for both specs lets each row take its natural size.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider between each pair of rows: 3 rows of 50 px with 2 px dividers give 154.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
