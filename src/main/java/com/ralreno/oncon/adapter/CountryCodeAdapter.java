package com.ralreno.oncon.adapter;

import android.content.Context;
import android.icu.text.Transliterator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Countries as "name +code", one row each. getLetterIndexMap gives, per initial letter of the
 * name's pinyin, the position of the first country under it, for the letter index.
 */
public class CountryCodeAdapter extends EntryListAdapter<String> {

    private final HashMap<String, Integer> letterIndexMap = new HashMap<String, Integer>();

    public CountryCodeAdapter(Context context, List<String> list) {
        super(context, list);
        setList(list);
    }

    @Override
    public void setList(List<String> list) {
        this.list = list;
        indexLetters(list, letterIndexMap);
    }

    /** Fills positions with, per initial letter (A-Z, else #) of the pinyin of names.get(i), the first i under it. */
    static void indexLetters(List<String> names, HashMap<String, Integer> positions) {
        positions.clear();
        Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        for (int i = 0; i < names.size(); i++) {
            String latin = toLatin.transliterate(names.get(i)).trim();
            char c = latin.isEmpty() ? '#' : Character.toUpperCase(latin.charAt(0));
            String letter = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
            if (!positions.containsKey(letter)) {
                positions.put(letter, i);
            }
        }
    }

    public HashMap<String, Integer> getLetterIndexMap() {
        return letterIndexMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = textRow(convertView, 14);
        view.setText(list.get(position));
        return view;
    }
}
