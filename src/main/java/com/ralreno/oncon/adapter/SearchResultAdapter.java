package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.List;

/** Contact search hits of every kind (members, phone contacts, groups, public accounts), one row each. */
public class SearchResultAdapter extends BaseAdapter {

    private final Context context;
    private final List results;

    public SearchResultAdapter(Context context, List results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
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
        Object obj = results.get(position);
        String text = "";
        if (obj instanceof MemberData) {
            text = ((MemberData) obj).name + "\n" + ((MemberData) obj).mobile;
        } else if (obj instanceof FriendData) {
            text = ((FriendData) obj).contactName + "\n" + ((FriendData) obj).mobile;
        } else if (obj instanceof SIXmppGroupInfo) {
            text = ((SIXmppGroupInfo) obj).name;
        } else if (obj instanceof PublicAccountData) {
            text = ((PublicAccountData) obj).name;
        }
        view.setText(text);
        return view;
    }
}
