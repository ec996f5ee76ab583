/*
 * Builds its content in code: a white vertical panel with a four-column grid above a full-width
 * cancel row. The popup spans the screen's width and wraps its height. The grid starts empty;
 * callers fill it through getGridView, and tapping cancel dismisses the popup.
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** The share sheet: a grid of channels (filled by ShareMenu through getGridView) and cancel. */
public class SharePopup extends PopupWindow {

    private final GridView gridView;

    public SharePopup(Activity activity) {
        super(activity);
        // A 12 dp padding around the grid and the cancel row: 36 px at a density of 3.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        gridView = new GridView(activity);
        gridView.setNumColumns(4);
        gridView.setPadding(pad, pad, pad, pad);
        TextView cancel = new TextView(activity);
        cancel.setText(R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(gridView);
        // The cancel row is full width, so the whole bottom strip responds to a tap.
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a background drawable set, so a touch outside the
        // popup or the back key dismisses it; the background is transparent so only the panel
        // shows.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public GridView getGridView() {
        return gridView;
    }
}
