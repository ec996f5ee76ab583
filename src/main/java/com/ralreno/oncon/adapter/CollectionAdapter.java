package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.MyCollData;

import java.util.List;

/**
 * The collected messages. The view type follows the content: 0 text, 1 image, 2 location,
 * 3 voice, 4 anything else (the collections screen opens the detail by it).
 */
public class CollectionAdapter extends BaseAdapter {

    private final Context context;
    private final List<MyCollData> collections;

    public CollectionAdapter(Context context, List<MyCollData> collections) {
        this.context = context;
        this.collections = collections;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        String type = collections.get(position).contentType;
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
    public int getCount() {
        return collections.size();
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        MyCollData data = collections.get(position);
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
