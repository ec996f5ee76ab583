package com.ralreno.oncon.adapter;

import android.content.Context;
import android.icu.text.Transliterator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Countries as "name +code", one row each. getLetterIndexMap gives, per initial letter of the
 * name's pinyin, the position of the first country under it, for the letter index.
 */
public class CountryCodeAdapter extends BaseAdapter {

    private final Context context;
    private List<String> list;
    private final HashMap<String, Integer> letterIndexMap = new HashMap<String, Integer>();

    public CountryCodeAdapter(Context context, List<String> list) {
        this.context = context;
        setList(list);
    }

    public void setList(List<String> list) {
        this.list = list;
        letterIndexMap.clear();
        Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        for (int i = 0; i < list.size(); i++) {
            String latin = toLatin.transliterate(list.get(i)).trim();
            char c = latin.isEmpty() ? '#' : Character.toUpperCase(latin.charAt(0));
            String letter = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
            if (!letterIndexMap.containsKey(letter)) {
                letterIndexMap.put(letter, i);
            }
        }
    }

    public HashMap<String, Integer> getLetterIndexMap() {
        return letterIndexMap;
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
        view.setText(list.get(position));
        return view;
    }
}
