package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.ActionItem;

import java.util.List;

/**
 * Rows of a popup menu (icon and text of each ActionItem); a tap closes the popup, then runs the
 * item's listener.
 */
public class PopMenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<ActionItem> items;
    private final PopupWindow popup;

    public PopMenuAdapter(Context context, List<ActionItem> items, PopupWindow popup) {
        this.context = context;
        this.items = items;
        this.popup = popup;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) context.getResources().getDimension(R.dimen.height_pop_menu_item)));
        }
        final ActionItem item = items.get(position);
        view.setText(item.text);
        view.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (item.listener != null) {
                    item.listener.onClick(v);
                }
            }
        });
        return view;
    }
}
