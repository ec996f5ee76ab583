package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The user's groups in the chooser. Opened from the contact center a group is picked whole, so
 * no boxes are shown.
 */
public class MyGroupDataAdapter extends DeprtAdapter {

    public MyGroupDataAdapter(Context context, List groups, boolean fromContactCenter) {
        super(context, groups);
        this.singleChoice = fromContactCenter;
    }

    public void setItemViewListener(final OrganRecycleAdapter.ItemViewListener listener) {
        setItemClickListener(new OrganRecycleAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v) {
                listener.onItemClick(v);
            }
        });
    }

    public void updateData(List groups) {
        setData(groups);
    }
}
