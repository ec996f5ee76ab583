/*
 * Builds a dialog pinned to the top of the screen from widget_info_dialog, with a title, a
 * scrollable message, and cancel and confirm buttons. The constructor inflates the views, then
 * sizes the window. Callers fill in the texts and listeners through the setters and may hide the
 * title, the divider or the cancel button.
 */
package com.ralreno.oncon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.R;

public class InfoDialog extends Dialog {

    RelativeLayout root;

    TextView titleView;

    TextView messageView;

    TextView cancelButton;

    TextView confirmButton;

    View dividerView;

    public InfoDialog(Context context) {
        this(context, R.style.WidgetInfoDialog);
    }

    public InfoDialog(Context context, int theme) {
        super(context, theme);
        initViews();
        // Runs after initViews has set the content, so the window fills the full width and height
        // instead of keeping the size from the theme.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    public void hideDivider() {
        dividerView.setVisibility(View.GONE);
    }

    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * Must run before any setter or hide method, because each of them uses a view found here.
     */
    public void initViews() {
        root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_info_dialog, null);

        messageView = (TextView) root.findViewById(R.id.message);
        // Lets a long message scroll inside its own TextView.
        messageView.setMovementMethod(new ScrollingMovementMethod());


        titleView = (TextView) root.findViewById(R.id.title);
        titleView.getPaint().setFakeBoldText(true);

        cancelButton = (TextView) root.findViewById(R.id.cancel);
        confirmButton = (TextView) root.findViewById(R.id.confirm);
        // The confirm button starts in the selected state and the cancel button does not.
        confirmButton.setSelected(true);

        dividerView = root.findViewById(R.id.divider_v);

        setContentView(root);

    }

    public void setMessage(int resID) {
        messageView.setText(resID);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * The listener is called without a null check and receives BUTTON_NEGATIVE. Nothing here
     * dismisses the dialog, so the listener must call dismiss if it should close.
     */
    public void setCancelButton(int resID, final DialogInterface.OnClickListener listener) {
        cancelButton.setText(resID);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(InfoDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    /**
     * Follows the same contract as setCancelButton but reports BUTTON_POSITIVE.
     */
    public void setConfirmButton(int resID, final DialogInterface.OnClickListener listener) {
        confirmButton.setText(resID);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(InfoDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

}
