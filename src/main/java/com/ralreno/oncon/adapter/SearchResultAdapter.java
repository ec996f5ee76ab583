/*
 * Shows a mixed list of search hits. The name and number on each row are chosen by the runtime
 * class of the entry, and the list, context and dp helper come from EntryListAdapter.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

    /** A row: the name, and under it the number for people. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their two text views, with the name first and the number second.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(14), dp(14), dp(14), dp(14));
            row.addView(new TextView(context));
            row.addView(new TextView(context));
        }
        Object obj = list.get(position);
        String name = "";
        String number = "";
        // Only members and phone contacts carry a number. Groups and public accounts leave it
        // empty, and an entry of any other class shows blank text.
        if (obj instanceof MemberData) {
            name = ((MemberData) obj).name;
            number = ((MemberData) obj).mobile;
        } else if (obj instanceof FriendData) {
            name = ((FriendData) obj).contactName;
            number = ((FriendData) obj).mobile;
        } else if (obj instanceof SIXmppGroupInfo) {
            name = ((SIXmppGroupInfo) obj).name;
        } else if (obj instanceof PublicAccountData) {
            name = ((PublicAccountData) obj).name;
        }
        ((TextView) row.getChildAt(0)).setText(name);
        ((TextView) row.getChildAt(1)).setText(number);
        // A null or empty number hides the second line with GONE, so group and account rows are
        // one line high.
        row.getChildAt(1).setVisibility(number == null || number.isEmpty() ? View.GONE : View.VISIBLE);
        return row;
    }
}
