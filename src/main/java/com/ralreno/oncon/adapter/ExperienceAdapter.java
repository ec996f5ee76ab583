/*
 * Draws each profile experience entry from the experience_item_view layout, filling its three text
 * views with the title, the time and the detail. Subclasses supply those three values for their
 * entry type.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import java.util.List;

/** The experience entries of the profile, one per row: a title, the time and a detail. */
public abstract class ExperienceAdapter<T> extends EntryListAdapter<T> {

    protected ExperienceAdapter(Context context, List<T> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any non-null convertView is reused as it is, so it must be a view this adapter inflated.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.experience_item_view, parent, false);
        T item = list.get(position);
        ((TextView) view.findViewById(R.id.form_item_view_label)).setText(title(item));
        ((TextView) view.findViewById(R.id.form_item_view_content)).setText(time(item));
        ((TextView) view.findViewById(R.id.form_item_view_label_detail_position)).setText(detail(item));
        return view;
    }

    /**
     * Each of the three values goes straight to setText.
     */
    protected abstract String title(T item);

    protected abstract String time(T item);

    protected abstract String detail(T item);
}
