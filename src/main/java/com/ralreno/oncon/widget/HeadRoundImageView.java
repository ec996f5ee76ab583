/*
 * Round avatar view for a contact that loads the head image through Glide with a round transform
 * and opens a conversation when tapped. loadHead picks a shared circle-cropped placeholder and
 * stores the number. It then registers the view as its own click listener and requests the image
 * keyed by number and signature. onClick routes numbers starting with "gz" to a public account
 * page and other non-AI numbers to a chat.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.glide.HeadCacheKey;
import com.ralreno.oncon.glide.RoundTransform;
import com.ralreno.oncon.glide.SignatureCache;

public class HeadRoundImageView extends ImageView implements View.OnClickListener {

	/**
	 * Decoded and cropped once per kind (ordinary or AI), then shared by every instance as the placeholder.
	 */
	private static BitmapDrawable defaultDrawable;
	/**
	 * Static like the ordinary one, so it is built on the first AI load and kept for the life of
	 * the class.
	 */
	private static BitmapDrawable aiDefaultDrawable;

	private String mobile;
    private int defaultImageRes;
	/**
	 * Kept from the constructor and used as the context for opening a chat.
	 */
	private Context context;
	private PublicAccountController publicAccountController;


	public HeadRoundImageView(Context context) {
		super(context);
		this.context = context;
	}

	public void loadHead(String mobile, boolean hasBorder) {
		BitmapDrawable placeholder;
		if (StringUtils.isAiAccount(mobile)) {
			if (aiDefaultDrawable == null) {
				aiDefaultDrawable = new BitmapDrawable(ImageMediaUtils.cropCircle(BitmapFactory.decodeResource(getResources(),
						R.drawable.head_ai_default)));
			}
			placeholder = aiDefaultDrawable;
		} else {
			if (defaultDrawable == null) {
				defaultDrawable = new BitmapDrawable(ImageMediaUtils.cropCircle(BitmapFactory.decodeResource(getResources(),
						AppSettings.defaultIconRes)));
			}
			placeholder = defaultDrawable;
		}
		this.mobile = mobile;
		setOnClickListener(this);
		// A changed signature makes Glide treat a cached image for this number as stale.
		String signature = SignatureCache.getInstance().getSignature(mobile);
		HeadCacheKey cacheKey = new HeadCacheKey(mobile);
		// hasBorder is passed on through the cache key's bigBitmap flag.
		cacheKey.bigBitmap = hasBorder;
		RequestOptions builderOptions = new RequestOptions()
				.placeholder(placeholder)
				.fitCenter()
				.signature(new ObjectKey(signature));
		RequestBuilder<Drawable> builder = Glide.with(MyApplication.getInstance()).load(cacheKey).apply(builderOptions.transform(new RoundTransform()));
		builder.into(this);
	}

	public String getMobile() {
		return mobile;
	}

	@Override
	public void onClick(View v) {
		// An empty number and AI accounts do nothing on tap.
		if (!TextUtils.isEmpty(getMobile())) {
			if (!StringUtils.isAiAccount(getMobile()))
				if (getMobile().startsWith("gz")) {
					// The controller is created on the first public-account tap and reused
					// afterwards.
					if (publicAccountController == null) {
						publicAccountController = new PublicAccountController(getContext());
					}
					publicAccountController.openPublicAccount(getMobile());
				} else {
					// The number passes through MessageUtils.formatPhoneNumber before the chat is
					// opened.
					ContactHelper.openChat(context, MessageUtils.formatPhoneNumber(getMobile()));
				}
		}
	}

	public void setDefaultImage(int defaultImageRes) {
		this.defaultImageRes = defaultImageRes;
	}

	public void setMobile(String mobile) {
		// Same as loadHead without a border.
		loadHead(mobile, false);
	}

	public HeadRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public HeadRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}
}
