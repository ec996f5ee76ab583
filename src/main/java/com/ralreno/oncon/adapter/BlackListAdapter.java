package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.app.im.data.ImData;

import java.util.List;

/** The blocked numbers, each row the contact's name over the number. */
public class BlackListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> mobiles;

    public BlackListAdapter(Context context, List<String> mobiles) {
        this.context = context;
        this.mobiles = mobiles;
    }

    @Override
    public int getCount() {
        return mobiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mobiles.get(position);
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
        String mobile = mobiles.get(position);
        view.setText(ImData.getInstance().getImController().getDisplayName(mobile) + "\n" + mobile);
        return view;
    }
}
