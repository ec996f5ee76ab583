/*
 * Shows a prompt from widget_install_dialog with a message, an optional checkbox and cancel and
 * confirm buttons. Because it is not cancelable, the back key and taps outside cannot close it;
 * only code can, usually a button listener. Callers set the texts, visibilities and listeners
 * after construction and read the checkbox through isCheckBoxChecked.
 */
package com.ralreno.oncon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.R;

public class InstallDialog extends Dialog {

    RelativeLayout root;

    TextView messageView;

    TextView cancelButton;

    TextView confirmButton;

    CheckBox checkBox;

    public InstallDialog(Context context) {
        this(context, R.style.CommentDialog);
    }

    public InstallDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public void initView() {
        // Consumes the first back-key event so the dialog never sees it. Repeated events fall
        // through, but setCancelable(false) still stops them from cancelling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    return true;
                }
                return false;
            }
        });
        setCancelable(false);

        root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_install_dialog, null);

        messageView = (TextView) root.findViewById(R.id.message);
        cancelButton = (TextView) root.findViewById(R.id.cancel);
        confirmButton = (TextView) root.findViewById(R.id.confirm);
        checkBox = (CheckBox) root.findViewById(R.id.check);
        setContentView(root);
    }

    /**
     * Is the checkbox checked.
     *
     * @return True if the checkbox is visible and checked.
     */
    public boolean isCheckBoxChecked() {
        // A hidden checkbox counts as unchecked even when its checked state is true.
        return checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked();
    }

    /**
     * Set the visibility of checkbox.
     *
     * @param visibility The visibility to set.
     */
    public void setCheckBoxVisibility(int visibility) {
        checkBox.setVisibility(visibility);
    }

    public void setMessage(int resID) {
        messageView.setText(resID);
    }

    /**
     * Calling toString drops any styling spans in the message.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message.toString());
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Sets fake bold on the paint, which affects the whole message text.
     */
    public void boldMessage() {
        messageView.getPaint().setFakeBoldText(true);

    }

    /**
     * The listener is called without a null check and receives BUTTON_NEGATIVE; nothing here
     * dismisses the dialog.
     */
    public void setCancelButton(int resID, final DialogInterface.OnClickListener listener) {
        cancelButton.setText(resID);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(InstallDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    /**
     * Set the visibility of cancel button.
     *
     * @param visibility The visibility to set.
     */
    public void setCancelVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    /**
     * Reports BUTTON_POSITIVE; as with cancel, the listener decides whether the dialog closes.
     */
    public void setConfirmButton(int resID, final DialogInterface.OnClickListener listener) {
        confirmButton.setText(resID);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(InstallDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    public void setConfirmVisibility(int visibility) {
        confirmButton.setVisibility(visibility);
    }

}
