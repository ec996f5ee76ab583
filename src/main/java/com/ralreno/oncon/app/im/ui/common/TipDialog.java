/*
 * Shows a singleton tip dialog with a fixed message and an OK button. Any dismissal resets
 * MsgNotifier.mediaMsgCount to 0 and clears the singleton, so the next getInstance builds a new
 * dialog.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.MsgNotifier;

public class TipDialog extends Dialog {
    private static TipDialog instance = null;
    private static final Object lock = new Object();


    private View contentView;
    TextView tipText;
    TextView okButton;

    public TipDialog(@NonNull Context context) {
        super(context,R.style.TipDialog);
        initView();
    }

    /**
     * Double-checked creation: the first caller's context is kept until a dismissal clears the
     * instance.
     */
    public static TipDialog getInstance(Context context){
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TipDialog(context);
                }
            }
        }
        return instance;
    }

    private void initView(){
        //从布局文件得到contentView（View对象）
        contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ext_50_morepop, null);
        tipText = contentView.findViewById(R.id.dialog_tip);
        okButton = contentView.findViewById(R.id.ok);

        // The OK button clears the singleton. Other dismissals clear it in the dismiss listener.
        okButton.setOnClickListener(v -> {
            dismiss();
            instance = null;
        });

        setContentView(contentView);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        // Runs on every dismissal. It clears the instance only while it still points to this
        // dialog, so a newer instance is left alone.
        setOnDismissListener(dialog -> {
            MsgNotifier.mediaMsgCount = 0;
            if (instance == TipDialog.this) {
                instance = null;
            }
        });
    }

    /**
     * Only sets the fixed tip text from resources; showing the dialog is left to the caller.
     */
    public void showTip(int count){
        tipText.setText(getContext().getString(R.string.ex50_more_tips));
    }
}
