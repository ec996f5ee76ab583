package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
        TextView view = textRow(convertView, 14);
        String mobile = list.get(position);
        view.setText(ImData.getInstance().getImController().getDisplayName(mobile) + "\n" + mobile);
        return view;
    }
}
