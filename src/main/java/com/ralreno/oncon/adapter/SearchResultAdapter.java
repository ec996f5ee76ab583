package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.List;

/** Contact search hits of every kind (members, phone contacts, groups, public accounts), one row each. */
public class SearchResultAdapter extends EntryListAdapter<Object> {

    public SearchResultAdapter(Context context, List results) {
        super(context, results);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = textRow(convertView, 14);
        Object obj = list.get(position);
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
