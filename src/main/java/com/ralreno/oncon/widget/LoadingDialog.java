/*
 * Shows a progress dialog from normalprogressdialog, half as wide as the screen, whose only
 * changeable part is a title line. The setMessage, setLoadingText and setTip methods all forward
 * to setProgressTitle.
 */
package com.ralreno.oncon.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.R;

public class LoadingDialog extends Dialog {

    RelativeLayout root;

    TextView titleView;

    public LoadingDialog(Context context) {
        this(context, R.style.NormalProgressDialog);

    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // Assigned before initView runs, because initView inflates the layout with this field.
        this.context = context;
        initView();

    }

    public Context context;

    public void initView(){
        //normalprogressdialog.xml
        root = (RelativeLayout)
                LayoutInflater.from(context).inflate(R.layout.normalprogressdialog, null);
        titleView = (TextView) root.findViewById(R.id.pdtitle);
        setContentView(root);
        Display display  = getWindow().getWindowManager().getDefaultDisplay();
        // The width is half the display width, for example 540 px on a 1080 px display; the height
        // wraps the content.
        getWindow().setLayout((int)(display.getWidth()*0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setProgressTitle(int resID) {
        titleView.setText(resID);
    }

    /**
     * Calling toString drops styling spans, so setMessage, setLoadingText and setTip with styled
     * text lose them too.
     */
    public void setProgressTitle(CharSequence message) {
        titleView.setText(message.toString());
    }

    public void setProgressTitle(String message) {
        titleView.setText(message);
    }

    public void setMessage(int resID) {
        setProgressTitle(resID);
    }

    public void setMessage(CharSequence message) {
        setProgressTitle(message);
    }

    public void setLoadingText(CharSequence text) {
        setProgressTitle(text);
    }

    public void setTip(CharSequence text) {
        setProgressTitle(text);
    }

}
