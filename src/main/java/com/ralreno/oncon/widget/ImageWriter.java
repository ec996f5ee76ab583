/*
 * A popup half the screen wide that lists the name of each TitleTopCenterData item in a white
 * ListView. Clicks go to the listener set by setOnItemClickListener, and the row position matches
 * the item's index in the list given to setItems.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralreno.oncon.data.TitleTopCenterData;

import java.util.ArrayList;
import java.util.List;

/** The menu that drops below the title's centre: one row per item name. */
public class ImageWriter extends PopupWindow {

    private final Context context;
    private final ListView listView;

    public ImageWriter(Context context) {
        super(context);
        this.context = context;
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        setContentView(listView);
        setWidth(context.getResources().getDisplayMetrics().widthPixels / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable and outside-touchable with a background set, so a tap outside or the back key
        // closes it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setItems(List<TitleTopCenterData> items) {
        List<String> names = new ArrayList<String>();
        for (TitleTopCenterData item : items) {
            names.add(item.name);
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /** Drops the menu centred below the anchor. */
    public void show(View anchor) {
        // A negative x offset centres it under the anchor: an anchor 300 px wide and a popup 540
        // px wide give (300 - 540) / 2 = -120 px.
        showAsDropDown(anchor, (anchor.getWidth() - getWidth()) / 2, 0);
    }
}
