/*
 * Builds the dialog in code: a message above a right-aligned button row. Mode 1 adds a cancel
 * button before confirm that only dismisses, and its confirm dismisses, then opens
 * CreateGroupActivity; any other mode shows confirm alone, which only dismisses.
 */
package com.ralreno.oncon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.group.CreateGroupActivity;

/**
 * Tells the user about a department's circle (its group chat). Mode 0 only informs; mode 1 offers
 * to create the circle, and its confirm button opens group creation.
 */
public class CircleSpaceAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Mode is fixed at construction, so one dialog always acts the same on confirm.
     */
    private final int mode;
    private final TextView confirmButton;

    public CircleSpaceAlertDialog(Context context, String message, int mode, int theme, String roomId, String account) {
        super(context, theme);
        this.mode = mode;
        // Sixteen dp padding for the message and each button; at density 2.0, 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView messageView = new TextView(context);
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setText(message);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        // END gravity pushes the buttons to the trailing edge, so with mode 1 cancel sits just
        // before confirm.
        buttons.setGravity(Gravity.END);
        if (mode == 1) {
            TextView cancelButton = new TextView(context);
            cancelButton.setPadding(pad, pad, pad, pad);
            cancelButton.setText(R.string.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            buttons.addView(cancelButton);
        }
        confirmButton = new TextView(context);
        confirmButton.setPadding(pad, pad, pad, pad);
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(this);
        buttons.addView(confirmButton);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then starts the activity from the dialog's context; the same click
        // handles every mode.
        dismiss();
        if (mode == 1) {
            getContext().startActivity(new Intent(getContext(), CreateGroupActivity.class));
        }
    }
}
