package com.ralreno.oncon.adapter;

import android.view.View;

import java.util.List;

/** The view pager adapter under the name the face bar and contact detail use. */
public class MyPagerAdapter extends ViewPageAdapter {

    public MyPagerAdapter(List<View> pages) {
        super(pages);
    }
}
