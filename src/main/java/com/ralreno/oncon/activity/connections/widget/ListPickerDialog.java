/*
 * Shows a full-width dialog that opens at a vertical offset from the top of the screen, lists
 * strings with a mark on the current value, and is opened or closed by clicks on an anchor view.
 * Subclasses supply currentValue(), which is read on every show to mark and scroll to the matching
 * row, and onItemSelected(), which gets the tapped row's label after the dialog is dismissed.
 * onPrepare() runs before each show that the anchor triggers. setItems attaches the list adapter.
 * When the dialog is dismissed, the anchor and its direct children are deselected.
 */
package com.ralreno.oncon.activity.connections.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.DisplayUtil;
import com.ralreno.oncon.R;

import java.util.HashMap;

public abstract class ListPickerDialog extends Dialog {

    /**
     * The value drawn with a mark. It is refreshed from currentValue() in setItems and again each
     * time the dialog is shown.
     */
    private String selectedItem;
    protected final HashMap<String,String> extras = new HashMap<String,String>();
    /**
     * Starts empty, so a show before setItems finds no match, and the list is scrolled to row 0.
     */
    private String[] items = new String[0];

    private View anchorView;
    private ListView listView;

    protected ListPickerDialog(Context context, View anchorView, String[] items) {
        // Uses a default offset of 100dp, converted to pixels for the current screen density.
        this(context, anchorView, items, DisplayUtil.dip2px(context, 100f));
    }

    /**
     * Looks up the platform dimension resource by name. It returns 0 when the resource is not
     * found or the lookup throws.
     */
    public int getStatusBarHeight(Context context)
    {
        int height=0;
        try{
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        catch(Exception e){
        }
        return height;
    }



    /**
     * The selected value is re-read only when the new array is non-empty. Rows use
     * check_list_item_view, with the text placed in check_list_item_label.
     */
    protected void setItems(Context context, String[] items) {
        this.items = items;
        if (items.length > 0) {
            this.selectedItem = currentValue();
        }

        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context
                , R.layout.check_list_item_view
                , R.id.check_list_item_label
                , this.items) {

            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                View mImageView = v.findViewById(R.id.check_list_item_status);
                // indexOfItem matches ignoring case, as the scroll on show does. It returns -1 on
                // no match, so no row is marked.
                int selectedPos = ListPickerDialog.this.indexOfItem(ListPickerDialog.this.items, ListPickerDialog.this.selectedItem);
                // Rows are recycled through convertView, so the mark is set on every bind in both
                // directions; otherwise a reused row would keep a stale mark.
                if (position != selectedPos) {
                    mImageView.setSelected(false);
                } else {
                    mImageView.setSelected(true);
                }
                return v;
            }

        };

        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ImageView)view.findViewById(R.id.check_list_item_status)).setSelected(true);
                // The dialog is dismissed before the callback, so the anchor is already
                // deselected. The value passed on is the row's displayed label text.
                dismiss();
                String value = ((TextView)view.findViewById(R.id.check_list_item_label)).getText().toString();
                onItemSelected(value);
            }
        });
    }


    /**
     * offsetY is in pixels. The window spans from offsetY to the bottom of the screen: its height
     * is the screen height minus the offset minus the status bar, for example 1920 - 300 - 72 =
     * 1548 px, with top gravity and y = offsetY.
     */
    protected ListPickerDialog(Context context, View anchorView, String[] items, int offsetY) {
        super(context, R.style.FilterDialog);

        View rootView = View.inflate(context, R.layout.widget_list_picker, null);
        setContentView(rootView);

        this.anchorView = anchorView;
        listView = (ListView)rootView.findViewById(R.id.list_picker);

        // A tap on the edge area outside the list cancels the dialog.
        rootView.findViewById(R.id.list_picker_edge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });



        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = context.getResources().getDisplayMetrics().heightPixels - offsetY-getStatusBarHeight(context);
        lp.gravity = Gravity.TOP;
        lp.y = offsetY;

        if (this.anchorView != null) {
            // This replaces any click listener the anchor already had. Each click toggles the
            // dialog, and onPrepare runs just before it opens.
            this.anchorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ListPickerDialog.this.isShowing()) {
                        dismiss();
                    } else {
                        onPrepare();
                        show();
                    }
                }
            });
        }

        setCanceledOnTouchOutside(true);

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ListPickerDialog.this.setSelectedRecursive(ListPickerDialog.this.anchorView, false);
            }
        });

        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ListPickerDialog.this.selectedItem = ListPickerDialog.this.currentValue();

                int selectedIndex = ListPickerDialog.this.indexOfItem(ListPickerDialog.this.items, ListPickerDialog.this.selectedItem);
                // An unmatched value gives -1, which is clamped to 0 so the list scrolls to the
                // top instead of passing an invalid position.
                selectedIndex = Math.max(0, selectedIndex);

                ListPickerDialog.this.listView.setSelection(selectedIndex);
            }
        });
    }

    /**
     * A linear, case-insensitive scan that stops at the first null entry, so entries after a null
     * are never matched. For example, {"A", null, "B"} with "b" gives -1. It also returns -1 for a
     * null array or value.
     */
    public int indexOfItem(String[] items, String anItem) {
        if (items == null || anItem == null) return -1;

        int i = 0;
        while (i < items.length) {
            if (items[i] == null) break;

            if (anItem.equalsIgnoreCase(items[i])) {
                return i;
            }
            i ++;
        }
        return -1;
    }

    /**
     * Sets the state on the view and its direct children only; grandchildren and deeper views are
     * not changed. A null view is ignored.
     */
    public void setSelectedRecursive(View v, boolean value) {

        if (v != null) {
            v.setSelected(value);

            if (v instanceof ViewGroup) {
                int i = 0;
                while (i < ((ViewGroup)v).getChildCount()) {
                    View child = ((ViewGroup)v).getChildAt(i);
                    child.setSelected(value);
                    i ++;
                }
            }
        }

    }

    /**
     * An empty hook that subclasses may override to update state just before the anchor opens the
     * dialog.
     */
    public void onPrepare() {
    }

    public abstract String currentValue();

    public abstract void onItemSelected(String selectedItem);
}
