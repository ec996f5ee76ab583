package com.ralreno.oncon.adapter;

import android.view.View;

import java.util.List;

/** Pages of views with a title each (the search screen's tabs; their keys stay with the screen). */
public class MyIconPagerAdapter extends ViewPageAdapter {

    private final List<String> titles;

    public MyIconPagerAdapter(List<View> pages, List<String> titles, List<String> keys) {
        super(pages);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
