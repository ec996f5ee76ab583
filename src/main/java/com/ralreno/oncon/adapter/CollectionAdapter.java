/*
 * Lists collected messages, one two-line row each: the first line says what was collected, and the
 * second says who sent it and when. getItemViewType maps the stored content type string to a view
 * type from 0 to 4. getView reuses that number to pick the first line's text, so both methods must
 * agree on the numbering.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.data.MyCollData;

import java.util.List;

/**
 * The collected messages. The view type follows the content: 0 text, 1 image, 2 location,
 * 3 voice, 4 anything else (the collections screen opens the detail by it).
 */
public class CollectionAdapter extends EntryListAdapter<MyCollData> {

    public CollectionAdapter(Context context, List<MyCollData> collections) {
        super(context, collections);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, 0 through 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // contentType holds a ContentType ordinal as a decimal string, compared with equals, so a
        // null or unrecognised value matches no branch and falls through to 4.
        String type = list.get(position).contentType;
        if (String.valueOf(SIXmppMessage.ContentType.TYPE_TEXT.ordinal()).equals(type)) {
            return 0;
        } else if (String.valueOf(SIXmppMessage.ContentType.TYPE_IMAGE.ordinal()).equals(type)) {
            return 1;
        } else if (String.valueOf(SIXmppMessage.ContentType.TYPE_LOC.ordinal()).equals(type)) {
            return 2;
        } else if (String.valueOf(SIXmppMessage.ContentType.TYPE_AUDIO.ordinal()).equals(type)) {
            return 3;
        }
        return 4;
    }

    /** A row: what was collected, and under it who sent it and when it was collected. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        // All five view types share this one row layout, so a recycled row of any type fits.
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(14), dp(14), dp(14), dp(14));
            row.addView(new TextView(context));
            row.addView(new TextView(context));
        }
        MyCollData data = list.get(position);
        String text;
        switch (getItemViewType(position)) {
            case 0:
                text = data.textContent;
                break;
            case 1:
                text = context.getString(R.string.picture);
                break;
            case 2:
                text = context.getString(R.string.location);
                break;
            case 3:
                text = context.getString(R.string.voice);
                break;
            default:
                text = data.title;
                break;
        }
        ((TextView) row.getChildAt(0)).setText(text);
        String when = "";
        // collTime is parsed as epoch milliseconds. If it does not parse, the raw text is shown
        // instead; a null collTime also lands in the catch, because Long.parseLong(null) throws
        // NumberFormatException, and then shows nothing.
        try {
            when = MessageUtils.formatSlashDateTime(Long.parseLong(data.collTime));
        } catch (NumberFormatException e) {
            when = data.collTime == null ? "" : data.collTime;
        }
        ((TextView) row.getChildAt(1)).setText(ImData.getInstance().getImController().getDisplayName(data.from) + "  " + when);
        return row;
    }
}
