package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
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
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = textRow(convertView, 14);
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
        view.setText(text + "\n" + data.from + "  " + (data.collTime == null ? "" : data.collTime));
        return view;
    }
}
