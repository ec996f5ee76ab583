/*
 * Grid adapter over member ids that builds each cell in code. A cell holds a head image, a
 * single-line display name resolved within the group, and an optional status line that subclasses
 * supply by overriding getStatus. Cells are recycled as they are, and binding finds the three
 * children by fixed index.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

/**
 * Grid of the members who have read a group message: head image and name, the member id in tag_onconid.
 */
public class ReadStatusAdapter extends BaseAdapter {
    protected Context context;
    protected List<String> ids;
    protected String groupId;

    public ReadStatusAdapter(Context context, List<String> ids, String groupId) {
        this.context = context;
        this.ids = ids;
        this.groupId = groupId;
    }

    @Override
    public int getCount() {
        return ids.size();
    }

    @Override
    public Object getItem(int position) {
        return ids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is taken to be the LinearLayout built below. Its children are the head
        // image at index 0, the name at 1 and the status at 2, which is the order getView reads
        // back.
        LinearLayout item = (LinearLayout) convertView;
        if (item == null) {
            item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            // The cell height comes from dp88 so all grid cells line up, and the head image is a
            // dp40 square.
            item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.dp88)));
            int size = context.getResources().getDimensionPixelSize(R.dimen.dp40);
            item.addView(new HeadImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setSingleLine(true);
            name.setGravity(Gravity.CENTER);
            item.addView(name);
            TextView status = new TextView(context);
            status.setGravity(Gravity.CENTER);
            item.addView(status);
        }
        String id = ids.get(position);
        // The member id is stored on the cell under tag_onconid, so code handling the cell can
        // read which member it shows.
        item.setTag(R.id.tag_onconid, id);
        ((HeadImageView) item.getChildAt(0)).setUser(id, true);
        ((TextView) item.getChildAt(1)).setText(ImData.getInstance().getImController().getFullDisplayNameOf(id, groupId));
        TextView status = (TextView) item.getChildAt(2);
        String text = getStatus(id);
        status.setText(text);
        // A null status hides the line entirely, so cells without a status keep no empty gap.
        // NoReadStatusAdapter returns the urged text for ids in its urge or send lists.
        status.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return item;
    }

    /** Text under the name, null for none. */
    protected String getStatus(String id) {
        return null;
    }
}
