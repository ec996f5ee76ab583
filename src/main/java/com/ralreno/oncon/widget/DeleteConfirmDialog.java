/*
 * Builds a confirm dialog in code with no layout file: a white vertical column of icon, title,
 * tip, message and a row of two equal buttons, set as the dialog's content. Both buttons start
 * hidden. Each appears only once setPositiveButton or setNegativeButton gives it text and a click
 * handler, so a dialog with no button bound shows no button row.
 */
package com.ralreno.oncon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A question to confirm: an icon, a title, a tip line (hidden unless set), the message and two buttons. Each button
 * calls its listener with this dialog and the button's DialogInterface id; the listener closes
 * the dialog.
 */
public class DeleteConfirmDialog extends Dialog {

    protected final ImageView iconView;
    protected final TextView titleView, tipView, messageView;
    protected final Button positiveButton, negativeButton;

    public DeleteConfirmDialog(Context context) {
        super(context, R.style.Dialog);
        // 16 dp in pixels, for example 16 * 3 = 48 px of padding on each side on a density-3
        // screen.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xffffffff);
        iconView = new ImageView(context);
        iconView.setImageResource(android.R.drawable.ic_dialog_alert);
        titleView = text(context, 17);
        tipView = text(context, 13);
        tipView.setVisibility(View.GONE);
        messageView = text(context, 15);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        // Width 0 with weight 1 gives each visible button half the row. A GONE button takes no
        // share, so a single bound button fills the whole row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(negativeButton, lp);
        // A copy of the params, so the two buttons do not share one LayoutParams object.
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(lp));
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        root.addView(iconView);
        root.addView(titleView);
        root.addView(tipView);
        root.addView(messageView);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Shared builder for the three text lines. The size is in sp so it follows the user's font
     * scale, and the text is centred.
     */
    private static TextView text(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void setTitle(int res) {
        titleView.setText(res);
    }

    public void setMessage(int res) {
        messageView.setText(res);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setTipVisibility(int visibility) {
        tipView.setVisibility(visibility);
    }

    /**
     * Makes the button visible with its text and replaces any earlier handler. With a listener the
     * dialog stays open until the listener closes it. With null, a click only dismisses. which is
     * BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2).
     */
    private void bind(Button button, int res, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(res);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(DeleteConfirmDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setPositiveButton(int res, DialogInterface.OnClickListener listener) {
        bind(positiveButton, res, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(int res, DialogInterface.OnClickListener listener) {
        bind(negativeButton, res, listener, DialogInterface.BUTTON_NEGATIVE);
    }
}
