/*
 * Builds a themed dialog whose content is a message text plus confirm and cancel views inflated
 * from one layout; callers use the public button fields to set their text and click handling.
 */
package com.ralreno.oncon.app.conf;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class ConfAlertDialog extends Dialog {

    public TextView confirmButton, cancelButton;
    TextView messageView;
    RelativeLayout rootView;

    public ConfAlertDialog(Context context) {
        this(context, R.style.CommentDialog);
    }

    public ConfAlertDialog(Context context, int theme) {
        super(context, theme);
        // The views are inflated here, so the button and message fields are set as soon as the
        // constructor returns, before show().
        initViews();
    }

    public void initViews() {
        // Inflating with a null parent means the layout parameters on the root element in XML are
        // not applied.
        rootView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.app_conf_alert_activity, null);
        messageView = (TextView) rootView.findViewById(R.id.message);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel);
        confirmButton = (TextView) rootView.findViewById(R.id.confirm);
        setContentView(rootView);
    }

}
