/*
 * Shows blocked phone numbers as two-line rows, with a looked-up display name above the raw
 * number. EntryListAdapter supplies the count, the items and dp sizing, so this class only builds
 * and fills the row views.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.app.im.data.ImData;

import java.util.List;

/** The blocked numbers, each row the contact's name over the number. */
public class BlackListAdapter extends EntryListAdapter<String> {

    public BlackListAdapter(Context context, List<String> mobiles) {
        super(context, mobiles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        // A recycled row already holds both TextViews in order (name at 0, number at 1), so only a
        // new row builds them. The binding below reads them by index.
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(14), dp(14), dp(14), dp(14));
            row.addView(new TextView(context));
            row.addView(new TextView(context));
        }
        String mobile = list.get(position);
        ((TextView) row.getChildAt(0)).setText(ImData.getInstance().getImController().getDisplayName(mobile));
        ((TextView) row.getChildAt(1)).setText(mobile);
        return row;
    }
}
