/*
 * Shows the details of one app, which the launching intent passes as a PersonAppData under "data".
 * The header holds the icon, name and rating, and below it is a two-tab pager with a detail page
 * and a comment page. onCreate creates the controller, sets the layout, reads the intent and wires
 * the views in initViews, then fills the header in setValues; setValues depends on the appData and
 * views that initViews set. The detail fragment is given the activity's region, rating and
 * progress views so it can update the header itself. Leaving returns RESULT_OK with the app data
 * and the install status it had on entry.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.fragment.AppCommentFragment;
import com.ralreno.oncon.app.fragment.AppDetailFragment;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * [更多]-应用中心应用详情页.
 */
public class MoreAppDetailActivity extends FragmentBaseActivity implements View.OnClickListener {




	private PersonAppData appData;
	private AppController controller;
	/**
	 * Built from application resources when the activity is created. The length sets the page
	 * count, index 0 is the detail tab and index 1 is the comment tab.
	 */
	private String[] tabTitles = new String[] {
			MyApplication.getInstance().getResources().getString(R.string.brief),
			MyApplication.getInstance().getResources().getString(R.string.merchant_comment) };


	private ViewPager viewPager;
	private DetailPagerAdapter pagerAdapter;

	private ImageView iconView;
	private TextView nameView,regionView;
	private RatingBar ratingBar;
	/**
	 * Captured in initViews before any fragment runs, and handed back as "oldInstallStatus" next
	 * to the app data when the page finishes.
	 */
	private String installStatus;
	private ProgressBar progressBar;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		controller = new AppController(this);

		initContentView();
		initViews();

		setValues();
	}

	public void initContentView() {
		setContentView(R.layout.activity_more_app_detail);

	}

	public void initViews() {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the intent must carry extras with a PersonAppData under "data", because
		// the next line dereferences it at once.
		appData = (PersonAppData) bundle.get("data");

		installStatus = appData.install_status;

		ratingBar = (RatingBar) findViewById(R.id.appcenter_more_app_rating);
		iconView = (ImageView) findViewById(R.id.appcenter_more_app_detail_icon);
		nameView = (TextView) findViewById(R.id.appcenter_more_app_detail_name);
		regionView=(TextView)findViewById(R.id.appcenter_detail_region);
		progressBar = (ProgressBar) findViewById(R.id.downloadPB);

		pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());

		// A detail page restored by the fragment manager is not built by getItem, so it gets the
		// header views here.
		for (Fragment restored : getSupportFragmentManager().getFragments()) {
			if (restored instanceof AppDetailFragment) {
				AppDetailFragment temp = (AppDetailFragment) restored;
				temp.regionView = regionView;
				temp.ratingBar = ratingBar;
				temp.progressBar = progressBar;
			}
		}

		viewPager = (ViewPager)findViewById(R.id.pager);

		// With only two pages, a limit of 2 keeps both fragments alive, so switching tabs never
		// destroys the other page.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);

		final TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	public void setValues() {

		// Prefers a bitmap the controller already has. Otherwise Glide loads app_logo_url into the
		// icon and shows the default app image until the load finishes.
		Bitmap appLogoBitmap = controller.getLogoBitmap(appData);
		if (appLogoBitmap == null) {
			RequestOptions options = new RequestOptions()
					.placeholder(R.drawable.app_default);
			Glide.with(MoreAppDetailActivity.this).load(appData.app_logo_url).apply(options).into(iconView);
		} else {
			iconView.setImageBitmap(appLogoBitmap);
		}
		nameView.setText(appData.app_name);

		if (!TextUtils.isEmpty(appData.download_times)) {
			String downloadTimes = appData.download_times;
		}
		if (!TextUtils.isEmpty(appData.app_size)) {
			String appSize = appData.app_size;
		}
		// The grade must parse as a float. For example, "3.5" shows three and a half stars, while
		// a non-numeric grade throws NumberFormatException here.
		if (!TextUtils.isEmpty(appData.grade))
			ratingBar.setRating(Float.parseFloat(appData.grade));
	}

	class DetailPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Maps page position to fragment, so repeated getItem calls for the same position return
		 * one instance.
		 */
		private HashMap<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>();

		private FragmentManager fragmentManager;

		public DetailPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		 public Fragment getCachedFragment(int position) {

			 return fragmentCache.get(position);
		 }

		 /**
		  * Removes the given fragments in one transaction and executes it at once, so the
		  * manager's state is updated before this returns. A null list does nothing.
		  */
		 public void removeFragments(ArrayList<Fragment> fragments) {

		 	if (fragments != null) {
		        FragmentTransaction trans = fragmentManager.beginTransaction();
		        for (Fragment fragment : fragments) {
		            trans.remove(fragment);
		        }
		        trans.commit();
		        fragmentManager.executePendingTransactions();
			}
		 }

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the title array. For example, position 2 maps
			// back to title 0.
			return tabTitles[position % tabTitles.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// On a cache miss, position 0 builds a detail fragment wired to the header views and
			// any other position builds a comment fragment. Both get appData under "data" and are
			// cached.
			Fragment fragment = fragmentCache.get(position);
			if (fragment == null) {
				if (position == 0) { // 详情
					AppDetailFragment temp = new AppDetailFragment();
					temp.regionView = regionView;
					temp.ratingBar = ratingBar;
					temp.progressBar = progressBar;
					fragment = temp;
				} else { // 评价页面
					fragment = new AppCommentFragment();
				}

				Bundle args = new Bundle();
				args.putSerializable("data", appData);
				fragment.setArguments(args);

				fragmentCache.put(position, fragment);
			}

			return fragment;
		}

	}

	@Override
	public void onClick(View v) {
		final int id =v.getId();
		if (id == R.id.common_title_TV_left_ll) {
			finishWithResult();
		}
	}

	/**
	 * The title's left control and the back key both end here, so the caller always gets RESULT_OK
	 * along with the entry install status and the current appData.
	 */
	private void finishWithResult() {
		Bundle bundle = new Bundle();
		bundle.putString("oldInstallStatus", installStatus);
		bundle.putSerializable("data", appData);

		Intent intent = new Intent();
		intent.putExtras(bundle);

		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so that finishing goes through finishWithResult and the result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}

		return false;
	}

}
