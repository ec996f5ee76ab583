package com.ralreno.oncon.app.im.ui;

import android.content.Context;

import com.ralreno.oncon.R;

import java.util.List;

/**
 * Grid of the members who have not read a group message yet; marks those already urged.
 */
public class NoReadStatusAdapter extends ReadStatusAdapter {
    private List<String> urgeIds;
    private List<String> sendIds;

    public NoReadStatusAdapter(Context context, List<String> ids, List<String> urgeIds, List<String> sendIds, String groupId) {
        super(context, ids, groupId);
        this.urgeIds = urgeIds;
        this.sendIds = sendIds;
    }

    @Override
    protected String getStatus(String id) {
        return urgeIds.contains(id) || sendIds.contains(id) ? context.getString(R.string.urged) : null;
    }
}
