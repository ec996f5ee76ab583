/*
 * Shows a single picture full screen, as the only page of a pager, with the title fixed at "1/1".
 * The title bar hides and shows as the image view reports visibility changes. An exception
 * anywhere in setup shows a load-failed toast in place of the picture.
 */
package com.ralreno.oncon.activity.friendcircle.image;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.adapter.ViewPageAdapter;
import com.ralreno.oncon.widget.NetImageView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览一张图片: extras "filepath" 为本地路径, "fileid" 为本地没有时下载用的文件 id
 */
public class Fc_ImageBatchShowActivity extends BaseActivity {

	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isHideStatusBar = true;
		setContentView(R.layout.activity_image_batch_show);
		// Hides the status bar for this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		titleView = (TitleView) findViewById(R.id.title);
		ViewPagerFixed viewPager = (ViewPagerFixed) findViewById(R.id.content);
		String filePath = getIntent().getStringExtra("filepath");
		String fileId = getIntent().getStringExtra("fileid");
		try {
			titleView.setBG(R.color.transparent);
			titleView.setTitleShadow(1, 0, 3, R.color.title_center_text_color);
			titleView.setTitle("1/1");
			NetImageView imageView = new NetImageView(this);
			// The listener is attached before setImage and loadImage, so visibility changes made
			// during the load reach the title.
			imageView.visibilityListener = new NetImageView.VisibilityListener() {
				@Override
				public void onVisibilityChanged(int position, int visibility) {
					titleView.setVisibility(visibility);
				}
			};
			// Position 0 matches the only page.
			imageView.setImage(0, filePath, fileId);
			List<View> pageViews = new ArrayList<View>();
			pageViews.add(imageView);
			viewPager.setAdapter(new ViewPageAdapter(pageViews));
			// The load starts only after the view has been placed in the pager's adapter.
			imageView.loadImage();
		} catch (Exception e) {
			toastToMessage(R.string.pic_load_failed);
		}
	}
}
