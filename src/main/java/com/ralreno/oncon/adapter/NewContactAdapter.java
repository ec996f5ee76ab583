package com.ralreno.oncon.adapter;

import android.content.Context;

import java.util.List;

/** The chooser's first page: its actions and the recent contacts; boxes hidden when one is picked. */
public class NewContactAdapter extends DeprtAdapter {

    public NewContactAdapter(Context context, List items, boolean singleChoice) {
        super(context, items);
        this.singleChoice = singleChoice;
    }

    public void setData(List items, boolean singleChoice) {
        this.singleChoice = singleChoice;
        setData(items);
    }
}
