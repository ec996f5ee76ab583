/*
 * Turns a list of entry maps into rows built in code, each a vertical LinearLayout with a name
 * line above a size line. The list is held by reference, so a caller that changes it must notify
 * the adapter before the rows show the change.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 文件选择列表：目录在前、文件在后；每项是含 name、path、type（及文件的 length）的 map
 */
public class FileListAdapter extends BaseAdapter {

    public enum FileType {
        DIR, FILE
    }

    private final Context context;
    /**
     * Keys read in getView: "type", compared with FileType.DIR; "name"; and, for anything not a
     * directory, "length" as a Long.
     */
    private final List<HashMap<String, Object>> entries;

    public FileListAdapter(Context context, List<HashMap<String, Object>> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView name, detail;
        // A recycled row is trusted to be one built in the else branch, so child 0 is the name
        // view and child 1 the detail view.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            name = (TextView) row.getChildAt(0);
            detail = (TextView) row.getChildAt(1);
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // Converts 12 dp to pixels; at density 2.0 this gives 24 px on every side.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            name = new TextView(context);
            detail = new TextView(context);
            row.addView(name);
            row.addView(detail);
        }
        HashMap<String, Object> entry = entries.get(position);
        // Any other "type" value, a missing one included, is treated as a file and needs a
        // "length".
        boolean dir = entry.get("type") == FileType.DIR;
        name.setText(entry.get("name") + (dir ? "/" : ""));
        // Visibility is set on every bind because a recycled row may last have shown the other
        // kind of entry.
        detail.setVisibility(dir ? View.GONE : View.VISIBLE);
        if (!dir) {
            detail.setText(Formatter.formatFileSize(context, (Long) entry.get("length")));
        }
        return row;
    }
}
