/*
 * Lists address-book contacts as a name above a number and keeps a letter index beside the list.
 * Each setList rebuilds that index from the contact names through CountryCodeAdapter.indexLetters,
 * so the map follows each new list.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.data.FriendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Address-book contacts, the name over the number, one row each. getLetterPositions gives, per
 * initial letter of the name's pinyin, the position of the first contact under it.
 */
public class FriendListAdapter extends EntryListAdapter<FriendData> {

    private final HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

    public FriendListAdapter(Context context, List<FriendData> list) {
        super(context, list);
        // The super constructor stores the list without indexing it, so this call builds the first
        // index.
        setList(list);
    }

    @Override
    public void setList(List<FriendData> list) {
        this.list = list;
        List<String> names = new ArrayList<String>();
        // This method needs a non-null list, because the loop walks it.
        for (FriendData friend : list) {
            // A null name counts as empty, which indexLetters files under #.
            names.add(friend.contactName == null ? "" : friend.contactName);
        }
        // The keys are the letters A to Z or #, and each value is the first position under that
        // key. The same map object is refilled, so anyone holding it from getLetterPositions sees
        // the update.
        CountryCodeAdapter.indexLetters(names, letterPositions);
        notifyDataSetChanged();
    }

    public HashMap<String, Integer> getLetterPositions() {
        return letterPositions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(14), dp(14), dp(14), dp(14));
            row.addView(new TextView(context));
            row.addView(new TextView(context));
        }
        FriendData friend = list.get(position);
        ((TextView) row.getChildAt(0)).setText(friend.contactName);
        ((TextView) row.getChildAt(1)).setText(friend.mobile);
        return row;
    }
}
