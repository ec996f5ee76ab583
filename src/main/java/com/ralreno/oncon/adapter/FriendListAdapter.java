package com.ralreno.oncon.adapter;

import android.content.Context;
import android.icu.text.Transliterator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.data.FriendData;

import java.util.HashMap;
import java.util.List;

/**
 * Address-book contacts as "name" over "number", one row each. getLetterPositions gives, per
 * initial letter of the name's pinyin, the position of the first contact under it.
 */
public class FriendListAdapter extends BaseAdapter {

    private final Context context;
    private List<FriendData> list;
    private final HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

    public FriendListAdapter(Context context, List<FriendData> list) {
        this.context = context;
        setList(list);
    }

    public void setList(List<FriendData> list) {
        this.list = list;
        letterPositions.clear();
        Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).contactName == null ? "" : list.get(i).contactName;
            String latin = toLatin.transliterate(name).trim();
            char c = latin.isEmpty() ? '#' : Character.toUpperCase(latin.charAt(0));
            String letter = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
            if (!letterPositions.containsKey(letter)) {
                letterPositions.put(letter, i);
            }
        }
    }

    public HashMap<String, Integer> getLetterPositions() {
        return letterPositions;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
        FriendData friend = list.get(position);
        view.setText(friend.contactName + "\n" + friend.mobile);
        return view;
    }
}
