/*
 * Builds a dialog from widget_userauth_dialog with a message and cancel and confirm buttons, which
 * callers fill through the setters. Each button forwards its click to the given
 * DialogInterface.OnClickListener with BUTTON_NEGATIVE or BUTTON_POSITIVE; the dialog does not
 * dismiss itself on a click, so the listener must.
 */
package com.ralreno.oncon.app.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralreno.oncon.R;

/**
 * 授权登录
 */
public class UserAuthDialog extends Dialog {
	RelativeLayout contentLayout;
	TextView messageView;


	public UserAuthDialog(@NonNull Context context) {
		// Uses the CommentDialog style when no theme is given.
		this(context, R.style.CommentDialog);
	}



	public UserAuthDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		// Views are inflated and set as content here, so the setters can be called right after
		// construction.
		initView();
	}

	TextView cancelButton;
	TextView confirmButton;

	public void initView() {
		contentLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_userauth_dialog, null);
		messageView = contentLayout.findViewById(R.id.message);
		cancelButton = contentLayout.findViewById(R.id.cancel);
		confirmButton = contentLayout.findViewById(R.id.confirm);
		setContentView(contentLayout);
	}

	public void setMessageRes(int resId) {
		messageView.setText(resId);
	}



	public void setMessage(CharSequence message) {
		// toString() drops any spans, so styled text shows as plain text.
		messageView.setText(message.toString());
	}

	public void setMessageText(String res){
		messageView.setText(res);
	}
	public void makeMessageBold() {
		// Fake bold draws a synthetic bold on the TextView's paint, independent of the typeface.
		messageView.getPaint().setFakeBoldText(true);
	}

	public void setCancelButton(int textId, final OnClickListener listener) {
		this.cancelButton.setText(textId);
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(UserAuthDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}
		});
	}


	public void setConfirmButton(int textId, final OnClickListener listener){
		this.confirmButton.setText(textId);
		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(UserAuthDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}

	public void setConfirmVisibility(int visibility){
		this.confirmButton.setVisibility(visibility);
	}
}
