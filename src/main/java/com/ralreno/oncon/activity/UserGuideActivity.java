/*
 * Pages through the static guidePages images in a ViewPager whose adapter builds one full-size
 * ImageView per page. Only the last page takes clicks, and onClick uses the intent extras to
 * decide where to go before closing the guide.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.oncon.application.AppUtil;

/**
 * 引导页：依次显示guidePages中的图片，点最后一页进入nextActivity；从"关于"进入时（extra "about"）点最后一页返回
 */
public class UserGuideActivity extends BaseActivity {
	/** 引导图片（drawable id），为空时不显示引导页 */
	public static int[] guidePages = new int[] {};
	/** 新手指引的步骤图片 */
	public static int[] guideStepIds = new int[] {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base setup runs.
		isHideStatusBar = true;
		super.onCreate(savedInstanceState);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return guidePages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView page = new ImageView(UserGuideActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(guidePages[position]);
				// Only the last page is clickable; earlier pages can only be swiped.
				if (position == guidePages.length - 1) {
					page.setOnClickListener(UserGuideActivity.this);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
	}

	@Override
	public void onClick(View v) {
		// Otherwise the next screen is found by class name; an empty name, or one that does not
		// resolve to a class, falls back to the login intent.
		if (!"1".equals(getIntent().getStringExtra("about"))) {
			String next = getIntent().getStringExtra("nextActivity");
			try {
				startActivity(TextUtils.isEmpty(next) ? AppUtil.getLoginIntent(this) : new Intent(this, Class.forName(next)));
			} catch (ClassNotFoundException e) {
				startActivity(AppUtil.getLoginIntent(this));
			}
		}
		finish();
	}
}
