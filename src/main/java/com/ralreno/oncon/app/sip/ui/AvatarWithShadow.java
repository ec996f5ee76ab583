/*
 * Shows a head picture over a shadow image whose animation starts as soon as the view is built.
 * The picture comes from the custom `picture` attribute in XML. Callers use getView to change the
 * head image, and stopShadowAnimation to end the shadow effect.
 */
package com.ralreno.oncon.app.sip.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

public class AvatarWithShadow extends LinearLayout {

	private HeadImageView headView;
	private ImageView shadowView;

	public AvatarWithShadow(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray arrayAvatar = context.obtainStyledAttributes(attrs,
				R.styleable.AvatarWithShadow);
		// A missing attribute yields resource id 0, which is then passed to setImageResource.
		int pictureResId = arrayAvatar.getResourceId(
				R.styleable.AvatarWithShadow_picture, 0);
		// The TypedArray is recycled right after the one value is read, before the layout is
		// inflated.
		arrayAvatar.recycle();

		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflating with this as the root attaches the avatar layout's children directly to this
		// LinearLayout.
		View root = mInflater.inflate(R.layout.avatar, this);
		headView = (HeadImageView)root.findViewById(R.id.picture);
		headView.setImageResource(pictureResId);
		shadowView = (ImageView) root.findViewById(R.id.pictureBg);

		startShadowAnimation();
	}

	private void startShadowAnimation(){
		// 开启动画
		Animation myAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sip_calling_headbg);
		// A linear interpolator gives the shadow animation a constant rate instead of the default
		// easing.
		myAnimation.setInterpolator(new LinearInterpolator());
		shadowView.startAnimation(myAnimation);
	}
	
	public void stopShadowAnimation(){
		// Clearing the animation cancels it on the shadow view only; the head image is unaffected.
		shadowView.clearAnimation();
	}
	
	public HeadImageView getView(){
		return headView;
	}

}
