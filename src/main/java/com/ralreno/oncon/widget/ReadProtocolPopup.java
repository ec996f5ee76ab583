/*
 * Shows a full-screen popup asking the user to accept an agreement, with a tappable link: the
 * privacy policy when AppSettings.protocolMode is 2, and the service protocol otherwise. It
 * dismisses itself on a touch released above the inner panel or on the back key. The caller
 * attaches the cancel and confirm actions through the two setters, which also do not dismiss the
 * popup.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;

public class ReadProtocolPopup extends PopupWindow{
	RelativeLayout rootLayout;
	TextView cancelText;
	TextView confirmText;
	TextView protocolText;
	Context context;
	/**
	 * The whole view is built here, so the listener setters can be called right after
	 * construction.
	 */
	public ReadProtocolPopup(Context context){
		this.context = context;
		initView();
	}
	
	public void initView(){
		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.widget_read_protocol_popwindow, null);
		protocolText = (TextView) rootLayout.findViewById(R.id.protocol);
		cancelText = rootLayout.findViewById(R.id.cancel);
		confirmText = rootLayout.findViewById(R.id.confirm);
		setContentView(rootLayout);
		// The span covers the whole string and is appended after any text the layout already holds
		// in that view.
		if (AppSettings.protocolMode == 2) {
			SpannableString text = new SpannableString(context.getString(R.string.privacy_policy));
			text.setSpan(new AgreementURLSpan(context.getString(R.string.privacy_policy)), 0, context.getString(R.string.privacy_policy).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			protocolText.append(text);
		} else {
			SpannableString text = new SpannableString(context.getString(R.string.service_protocol));
			text.setSpan(new AgreementURLSpan(context.getString(R.string.service_protocol)), 0, context.getString(R.string.service_protocol).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			protocolText.append(text);
		}
		// LinkMovementMethod is needed for the span to receive clicks; the transparent highlight
		// hides the pressed-link background.
		protocolText.setMovementMethod(LinkMovementMethod.getInstance());
		protocolText.setHighlightColor(Color.TRANSPARENT);
		
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup takes focus, and the root is focusable in touch mode, so its key listener
		// receives the back key.
		setFocusable(true);

		rootLayout.setFocusable(true);
		rootLayout.setFocusableInTouchMode(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(null);
		
		// Touches released above the popup content dismiss the popup
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			
				// The panel's top and the event's y are both measured in the root's coordinates.
				// For example, with the panel top at 600, a release at y 400 dismisses and a
				// release at 700 does not. Returning true consumes every touch that reaches the
				// root.
				int height = rootLayout.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		rootLayout.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dismiss();
				}
				return false;
			}
			
		});
	}
	
	/**
	 * The wrapper always passes cancelText as the clicked view.
	 */
	public void setCancelListener(final android.view.View.OnClickListener listener){
		cancelText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onClick(cancelText);
			}
		});
	}
	
	public void setConfirmListener(final android.view.View.OnClickListener listener){
		confirmText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onClick(confirmText);
			}
		});
	}

}
