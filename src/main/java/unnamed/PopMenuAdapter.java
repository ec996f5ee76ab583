/*
 * Builds the rows of a popup menu as plain TextViews, each showing an ActionItem's text with its
 * icon on the left. A tap dismisses the popup given at construction before calling the item's
 * listener.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.ActionItem;
import com.ralreno.oncon.adapter.EntryListAdapter;

import java.util.List;

/**
 * Rows of a popup menu (icon and text of each ActionItem); a tap closes the popup, then runs the
 * item's listener.
 */
public class PopMenuAdapter extends EntryListAdapter<ActionItem> {
    private final PopupWindow popup;

    public PopMenuAdapter(Context context, List<ActionItem> items, PopupWindow popup) {
        super(context, items);
        this.popup = popup;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Its text, icon and click listener are set on every
        // call so it stops showing the item it held before.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER_VERTICAL);
            // Only newly created rows get the fixed height height_pop_menu_item; recycled rows
            // keep theirs.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) context.getResources().getDimension(R.dimen.height_pop_menu_item)));
        }
        final ActionItem item = list.get(position);
        view.setText(item.text);
        // An iconRes of 0 shows no icon.
        view.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first, and the listener then receives the tapped row as its
                // view.
                popup.dismiss();
                if (item.listener != null) {
                    item.listener.onClick(v);
                }
            }
        });
        return view;
    }
}
