package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.EntryListAdapter;

import java.util.List;

/**
 * Shows CheckItems with a tick for the checked ones. With a listener, a tap on a row is passed to
 * it (position as id); the listener changes the items and calls notifyDataSetChanged.
 */
public class CheckListAdapter extends EntryListAdapter<CheckItem> {
    private final int layoutId;
    private final AdapterView.OnItemSelectedListener listener;

    public CheckListAdapter(Context context, int layoutId, List<CheckItem> items, AdapterView.OnItemSelectedListener listener) {
        super(context, items);
        this.layoutId = layoutId;
        this.listener = listener;
    }

    /** type: the caller's kind of list; every kind is drawn the same way */
    public CheckListAdapter(Context context, int layoutId, List<CheckItem> items, AdapterView.OnItemSelectedListener listener, int type) {
        this(context, layoutId, items, listener);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        CheckItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.check_list_item_label)).setText(item.label);
        ((ImageView) convertView.findViewById(R.id.check_list_item_status))
                .setImageResource(item.checked ? R.drawable.btn_check_on_new : R.drawable.btn_check_off_new);
        if (listener != null) {
            final View row = convertView;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(null, row, position, position);
                }
            });
        }
        return convertView;
    }
}
