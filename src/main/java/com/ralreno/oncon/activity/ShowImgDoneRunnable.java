/*
 * Once an image has finished loading, hides the progress dialog, removes the loading placeholder
 * and shows the image view on the given activity.
 */
package com.ralreno.oncon.activity;

import android.view.View;

class ShowImgDoneRunnable implements Runnable {
	final ShowImgActivity activity;

	ShowImgDoneRunnable(ShowImgActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.hideProgressDialog();
		activity.loadingView.setVisibility(View.GONE);
		activity.imageView.setVisibility(View.VISIBLE);
	}
}
