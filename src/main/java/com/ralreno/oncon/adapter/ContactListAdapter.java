package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.data.Orgnization;

import java.util.List;

/**
 * The entries of a contact category: a {name, count} pair (the phone book) or an organization,
 * each shown as its name with the member count.
 */
public class ContactListAdapter extends EntryListAdapter<Object> {

    public ContactListAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = textRow(convertView, 14);
        Object item = list.get(position);
        if (item instanceof String[]) {
            view.setText(((String[]) item)[0] + " (" + ((String[]) item)[1] + ")");
        } else if (item instanceof Orgnization) {
            Orgnization org = (Orgnization) item;
            view.setText(org.real_name + " (" + org.count + ")");
        }
        return view;
    }
}
