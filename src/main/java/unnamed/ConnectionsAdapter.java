/*
 * Builds each connections-list row in code, without an XML layout: a horizontal LinearLayout
 * holding an avatar ImageView and a vertical LinearLayout with two TextViews. getView creates that
 * tree only when no view is offered for reuse. It then fills the tree from the ConnectionsInfo at
 * the position, finding the child views by index.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.EntryListAdapter;
import com.ralreno.oncon.data.ConnectionsInfo;

import java.util.List;

/**
 * Rows of a connections list: avatar, name, and the work info; for second-degree (level 2) and
 * further connections, the relationship through which the person is known.
 */
public class ConnectionsAdapter extends EntryListAdapter<ConnectionsInfo> {
    /**
     * Above 1, the second text line shows info.relationship; at 1 or below it shows info.workinfo.
     */
    private final int level;

    public ConnectionsAdapter(Context context, List<ConnectionsInfo> list, int level) {
        super(context, list);
        this.level = level;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            // The avatar is square, each side four times this padding.
            int pad = dp(10);
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            ImageView avatar = new ImageView(context);
            row.addView(avatar, new LinearLayout.LayoutParams(pad * 4, pad * 4));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            texts.addView(new TextView(context));
            texts.addView(new TextView(context));
            row.addView(texts);
        }
        ConnectionsInfo info = list.get(position);
        ImageLoader.displayImage(context, info.image, "", R.drawable.avatar_img_loading, (ImageView) row.getChildAt(0));
        // Index 0 is the avatar and index 1 the text column, matching the order of addView above,
        // so convertView must be a row that this method built.
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(info.name);
        ((TextView) texts.getChildAt(1)).setText(level > 1 ? info.relationship : info.workinfo);
        return row;
    }
}
