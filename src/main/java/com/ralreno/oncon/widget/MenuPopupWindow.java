package com.ralreno.oncon.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A menu of white text rows, full width; closed by a touch outside. As built here it is the "new
 * collection" menu of the collections screen: text, picture or voice; rows go to the given listener.
 */
public class MenuPopupWindow extends PopupWindow {

    public MenuPopupWindow(Activity activity, View.OnClickListener listener) {
        this(activity);
        setRows(activity, new int[][]{{R.id.mycoll_textmenu, R.string.mycoll_text}, {R.id.mycoll_picmenu, R.string.mycoll_pic},
                {R.id.mycoll_voicemenu, R.string.mycoll_voice}}, listener);
    }

    /** A menu with no rows yet; setRows gives them. */
    protected MenuPopupWindow(Activity activity) {
        super(activity);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** One centred row per {view id, text}, each going to the listener. */
    protected void setRows(Activity activity, int[][] items, View.OnClickListener listener) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        for (int[] item : items) {
            TextView row = new TextView(activity);
            row.setId(item[0]);
            row.setText(item[1]);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(listener);
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
    }
}
