/*
 * Shows one avatar on a screen of its own. It reads the "avatar" URL from the launching intent and
 * passes it, with the face_loading drawable, to ImageLoader, which fills the layout's PhotoView.
 */
package com.ralreno.oncon.activity.connections;

import android.app.Activity;
import android.os.Bundle;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.photoview.PhotoView;

import unnamed.ImageLoader;

public class AvatarViewerActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoview);

		// A missing extra gives a null URL, which is passed on unchanged.
		String avatarUrl = getIntent().getStringExtra("avatar");
		PhotoView photoView = (PhotoView) findViewById(R.id.iv_photo);
		ImageLoader.loadImage(this, avatarUrl, "", R.drawable.face_loading, photoView);
	}
}
