/*
 * Compound view of an image, a title and a content line, inflated from one layout. Each setter
 * writes to one child, switches that child to VISIBLE and returns this, so calls can be chained.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class HasImageTextView extends RelativeLayout {

	protected ImageView image;
	protected TextView titleText;
	protected TextView contentText;
	
	public HasImageTextView(Context context) {
		super(context);
		initView();
	}

	
	/**
	 * Every constructor calls this, so the three child fields are set before any setter runs.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.hasimage_textview, this);
		image = (ImageView) findViewById(R.id.itv_image);
		titleText = (TextView) findViewById(R.id.itv_title);
		contentText = (TextView) findViewById(R.id.itv_content);
	}
	
	public HasImageTextView setContentTextRes(int res){
		contentText.setVisibility(View.VISIBLE);
		contentText.setText(res);
		return this;
	}
	
	public HasImageTextView setContentText(String text){
		contentText.setVisibility(View.VISIBLE);
		contentText.setText(text);
		return this;
	}
	
	/**
	 * Styling calls also reveal the content line, even when no text has been set.
	 */
	public HasImageTextView setContentBold(boolean bold){
		contentText.setVisibility(View.VISIBLE);
		// Fake bold is drawn by the paint, so it applies whatever typeface the text uses.
		contentText.getPaint().setFakeBoldText(bold);
		return this;
	}
	
	public HasImageTextView setContentColor(int color){
		contentText.setVisibility(View.VISIBLE);
		contentText.setTextColor(color);
		return this;
	}
	
	public HasImageTextView setImageRes(int res){
		image.setVisibility(View.VISIBLE);
		image.setImageResource(res);
		return this;
	}
	
	public HasImageTextView setTitleRes(int res){
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(res);
		return this;
	}
	
	public HasImageTextView setTitle(String title){
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(title);
		return this;
	}

    public HasImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HasImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
