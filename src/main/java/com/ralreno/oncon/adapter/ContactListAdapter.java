package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.data.Orgnization;

import java.util.List;

/**
 * The entries of a contact category: a {name, count} pair (the phone book) or an organization,
 * each shown as its name with the member count.
 */
public class ContactListAdapter extends BaseAdapter {

    private final Context context;
    private final List items;

    public ContactListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        Object item = items.get(position);
        if (item instanceof String[]) {
            view.setText(((String[]) item)[0] + " (" + ((String[]) item)[1] + ")");
        } else if (item instanceof Orgnization) {
            Orgnization org = (Orgnization) item;
            view.setText(org.real_name + " (" + org.count + ")");
        }
        return view;
    }
}
