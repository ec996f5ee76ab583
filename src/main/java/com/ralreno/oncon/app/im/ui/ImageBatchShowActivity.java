/*
 * Shows chat images full screen in a ViewPager, one NetImageView per page. loadImages reads the
 * extras. With showOne it builds a single page from the serialized "Msg"; otherwise it builds a
 * page for every image message of the chat, sorted by time, and starts at the page whose id equals
 * msgId. Only the starting page loads at once. onPageSelected loads each newly selected page and
 * updates the "n/total" title. The shared listener shows or hides the title bar with the image at
 * currentIndex, and onDestroy releases every page.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.adapter.ViewPageAdapter;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.widget.NetImageView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

/**
 * 多张图片浏览
 */
public class ImageBatchShowActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private List<View> pageViews;
	private ViewPageAdapter pageAdapter;
	private ViewPagerFixed viewPager;
	private String chatId;
	private String msgId;
	private String localImgId;
	private int pageCount;
	private ArrayList<SIXmppMessage> messages;
	/**
	 * Created in onCreate before loadImages runs, so every page receives the same instance.
	 */
	private NetImageView.VisibilityListener imageLoadListener;
	/**
	 * Read by imageLoadListener and onPageSelected, so it must always name the page on screen.
	 */
	private int currentIndex;
	private boolean showOne = false;
	private SIXmppMessage singleMessage;
	private TitleView titleView;

	private void loadImages() {
		Bundle bundle = getIntent().getExtras();
		chatId = bundle.getString("onconId");
		msgId = bundle.getString("msgId");
		localImgId = bundle.getString("localImgId");
		showOne = bundle.getBoolean("showOne", false);
		if (showOne) {
			singleMessage = (SIXmppMessage) bundle.getSerializable("Msg");
		}

		try {
			titleView.setBG(R.color.transparent);
			titleView.setTitleShadow(1, 0, 3, R.color.title_center_text_color);
			// The chat's image list is fetched even in showOne mode, but pageCount is then set to
			// 1.
			messages = new ArrayList<SIXmppMessage>();
			messages.addAll(ImData.getInstance().getImageMessages(chatId));
			MessageUtils.sortMessagesByTime(messages);
			pageCount = messages.size();

			// 页面集合
			pageViews = new ArrayList<View>();
			// 展示单张图片
			if (showOne) {
				NetImageView imageView = new NetImageView(this);
				imageView.visibilityListener = imageLoadListener;
				// The local imagePath is used when present. Otherwise the path is built from
				// PathUtils.getImagePath() plus the file id.
				if (!StringUtils.isEmpty(singleMessage.imagePath)) {
					imageView.setImage(0, singleMessage.imagePath, singleMessage.imageFileId);
				} else {
					imageView.setImage(0, PathUtils.getImagePath() + singleMessage.imageFileId, singleMessage.imageFileId);
				}
				pageViews.add(imageView);
				currentIndex = 0;
				pageCount = 1; // 展示单张图片时，pageCount保持为1
			} else {
				// 展示多张图片
				for (int i = 0; i < pageCount; i++) {
					SIXmppMessage singleMessage = messages.get(i);
					// If no id matches, currentIndex keeps its default of 0, and with duplicate
					// ids the last match wins. For example, 5 images with msgId at index 3 start
					// on page 3 with the title "4/5".
					if (msgId.equals(singleMessage.id)) {
						currentIndex = i;
					}
					NetImageView imageView = new NetImageView(this);
					imageView.visibilityListener = imageLoadListener;
					if (!StringUtils.isEmpty(singleMessage.imagePath)) {
						imageView.setImage(i, singleMessage.imagePath, singleMessage.imageFileId);
					} else {
						imageView.setImage(i, PathUtils.getImagePath() + singleMessage.imageFileId, singleMessage.imageFileId);
					}
					pageViews.add(imageView);
				}
			}
			titleView.setTitle((currentIndex + 1) + "/" + pageCount);
			// 页面适配器
			pageAdapter = new ViewPageAdapter(pageViews);
			// 绑定适配器
			viewPager.setAdapter(pageAdapter);
			// 跳转到指定页
			viewPager.setCurrentItem(currentIndex);
			// 加载显示当前图片
			((NetImageView)pageViews.get(currentIndex)).loadImage();
		} catch (Exception e) {
			// Any failure here, such as a missing extra, ends in the pic_load_failed toast, with
			// the pager possibly only partly set up.
			e.getMessage();
			toastToMessage(R.string.pic_load_failed);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isHideStatusBar = true;
		setContentView(R.layout.activity_image_batch_show);
		// Hides the system bar together with isHideStatusBar, so the images fill the screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		titleView = (TitleView)findViewById(R.id.title);
		viewPager = (ViewPagerFixed)findViewById(R.id.content);
		imageLoadListener = new NetImageView.VisibilityListener() {
			@Override
			public void onVisibilityChanged(int position, int visibility) {
				// Visibility changes of off-screen pages are ignored, so only the shown image
				// drives the title bar.
				if (position == ImageBatchShowActivity.this.currentIndex) {
					ImageBatchShowActivity.this.titleView.setVisibility(visibility);
				}
			}
		};
		// 加载图片
		loadImages();
		// 设置监听
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs after super.onDestroy. An exception from any release stops the loop and is ignored.
		try {
			if (pageViews != null) {
				for (View netImageView : pageViews) {
					((NetImageView)netImageView).release();
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Out-of-range positions and reselecting the current page do nothing, so a page is not
		// reloaded needlessly. For example, with currentIndex 0, selecting page 2 loads it and
		// sets the title to "3/N".
		if ((position >= 0) && (position <= pageCount - 1) && (currentIndex != position)) {
			((NetImageView)pageViews.get(position)).loadImage();
			currentIndex = position;
			titleView.setTitle((currentIndex + 1) + "/" + pageCount);
		}
	}

}
