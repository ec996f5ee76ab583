/*
 * Joins several adapters into one list, where each section takes its item count plus one header
 * slot. Every position lookup walks the sections in the order they were added and subtracts each
 * section's span until the position falls inside one. It then passes the position, minus the
 * header, to that section's adapter. View types are renumbered so that each section's types get
 * their own range after the single header type.
 */
package com.ralreno.oncon.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list, each under a header made by getHeaderView. A header's item
 * is a NonSelectableItem carrying its caption; the other positions give the section adapter's items.
 */
public abstract class SectionedAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;

    /**
     * captions and sections are parallel lists that addSection fills together, so index i in one
     * matches index i in the other.
     */
    private final List<String> captions = new ArrayList<String>();
    private final List<Adapter> sections = new ArrayList<Adapter>();

    protected abstract View getHeaderView(String caption, int section, View convertView, ViewGroup parent);

    public void addSection(String caption, Adapter adapter) {
        captions.add(caption);
        sections.add(adapter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter adapter : sections) {
            // Sections of 2 and 3 items give (2+1)+(3+1) = 7 positions. An empty section still
            // adds its header.
            count += adapter.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter adapter = sections.get(i);
            if (position == 0) {
                return new NonSelectableItem(captions.get(i));
            }
            // With sections of 2 and 3 items, position 4 skips the first span of 3, becomes 1 in
            // the second section and returns that section's item 0. A position past the end leaves
            // the loop and returns null.
            if (position <= adapter.getCount()) {
                return adapter.getItem(position - 1);
            }
            position -= adapter.getCount() + 1;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change whenever a section above grows or shrinks.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The starting 1 is the header type. Adding every section's count keeps views from
        // different sections from being recycled into each other.
        int count = 1;
        for (Adapter adapter : sections) {
            count += adapter.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = TYPE_HEADER + 1;
        for (Adapter adapter : sections) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position <= adapter.getCount()) {
                // The offset grows by the type count of each earlier section. With sections of 2
                // types and 1 type, the second section's type 0 becomes 3.
                return typeOffset + adapter.getItemViewType(position - 1);
            }
            position -= adapter.getCount() + 1;
            typeOffset += adapter.getViewTypeCount();
        }
        return TYPE_HEADER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers and positions past the end report the header type, so they cannot be selected.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter adapter = sections.get(i);
            if (position == 0) {
                // Headers get the recycled view the list kept for the header type, and
                // getHeaderView may reuse it.
                return getHeaderView(captions.get(i), i, convertView, parent);
            }
            if (position <= adapter.getCount()) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= adapter.getCount() + 1;
        }
        return null;
    }
}
