/*
 * Lists merchants as a logo beside a block of text, with the name, the address and, when
 * showDistance is set at construction, the distance, each on its own line. The logo loads through
 * ImageLoader with a loading placeholder.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.EnterData;
import com.ralreno.oncon.glide.ImageLoader;

import java.util.List;

/** Merchants of the business square: logo, name and address per row, plus the distance if asked. */
public class EnterAdapter extends EntryListAdapter<EnterData> {

    private final boolean showDistance;

    public EnterAdapter(Context context, List<EnterData> list, boolean showDistance) {
        super(context, list);
        this.showDistance = showDistance;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int pad = dp(10);
            // 48dp logo; the text takes the remaining width through a zero width with weight 1.
            int size = dp(48);
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(context);
            text.setPadding(pad, 0, pad, 0);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        EnterData enter = list.get(position);
        // The logo is requested again on every bind, into the recycled ImageView.
        ImageLoader.loadImage(context, enter.enter_logo, "", R.drawable.avatar_img_loading, (ImageView) row.getChildAt(0));
        // A null address leaves the second line empty, while a null name is printed by string
        // concatenation as "null".
        String text = enter.enter_name + "\n" + (enter.enter_address == null ? "" : enter.enter_address);
        // The distance line is added only when showDistance is on and the entry has a distance.
        if (showDistance && enter.enter_location_distance != null) {
            text += "\n" + enter.enter_location_distance;
        }
        ((TextView) row.getChildAt(1)).setText(text);
        return row;
    }
}
