/*
 * Shows a searchable list of country entries loaded from a string array resource, with a letter
 * strip that jumps the list and briefly shows the touched letter in a floating overlay. onCreate
 * adds the overlay window, builds the views and starts a loading dialog. One second later the
 * array is copied into allCountries and message 3021 makes the handler bind it and close the
 * dialog. Search and clear rebuild filteredCountries and post 3022 so the adapter switches to it.
 * onDestroy drops pending handler work and removes the overlay window.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.CountryCodeAdapter;
import com.ralreno.oncon.widget.LoadingDialog;
import com.ralreno.oncon.widget.MyLetterListView;
import com.ralreno.oncon.widget.SearchBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CountryCodeActivity extends BaseActivity implements
		View.OnClickListener, MyLetterListView.OnTouchingLetterChangedListener {
	ListView countryListView;
	MyLetterListView letterIndexView;

	SearchBar searchBar;

	CountryCodeAdapter countryAdapter;
	TextView overlayView;
	HideOverlayTask hideOverlayTask;

	String[] countryCodes;

	/**
	 * allCountries keeps every loaded entry and filteredCountries keeps the current search result;
	 * the adapter is pointed at one or the other through setList.
	 */
	ArrayList<String> allCountries = new ArrayList<String>();
	ArrayList<String> filteredCountries = new ArrayList<String>();

	/**
	 * Created with the activity, so it runs on the thread that builds the activity; it carries
	 * both list messages, the delayed load and the overlay hide task.
	 */
	CountryCodeHandler messageHandler = new CountryCodeHandler(this);

	String searchKeyword = "";

	private LoadingDialog loadingDialog;

	/**
	 * Static and holding only a weak reference, so the one-second delayed load and queued messages
	 * do not keep a destroyed activity reachable; messages that arrive after it is collected are
	 * dropped.
	 */
	static class CountryCodeHandler extends Handler {
		WeakReference<CountryCodeActivity> activityRef;

		CountryCodeHandler(CountryCodeActivity activity) {
			this.activityRef = new WeakReference<CountryCodeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CountryCodeActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}

			super.handleMessage(msg);

			switch (msg.what) {

			// country list loaded
			case 3021: {
				activity.countryAdapter.setList(activity.allCountries);
				activity.countryAdapter.notifyDataSetChanged();

				// loadingDialog is created and shown in initViews before the load that posts 3021
				// is scheduled, so it is set by the time this runs.
				if (activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
			}
				break;
			// country list filtered
			case 3022: {
				activity.countryAdapter.setList(activity.filteredCountries);
				activity.countryAdapter.notifyDataSetChanged();

			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Copies every loaded entry into filteredCountries instead of pointing the adapter at
	 * allCountries, so the adapter keeps using the filtered list after a clear.
	 */
	private void clearSearch() {

		// reset input
		filteredCountries.clear();
		filteredCountries.addAll(allCountries);

		messageHandler.sendEmptyMessage(3022);

	}

	private void doSearch() {
		String keyword = searchBar.searchEdit.getText().toString();
		String keyword_lowercase = null;
		String applicant_lowercase = null;
		if (keyword == null)
			return;
		// init some variables
		keyword_lowercase = keyword.toLowerCase();
		filteredCountries.clear();

		// countryCodes stays null until the delayed load runs, so a search typed before then shows
		// an empty list.
		if (countryCodes != null && countryCodes.length > 0) {
			for (String applicant : countryCodes) {
				// apply filter
				applicant_lowercase = applicant.toLowerCase();
				// Case-insensitive substring match, e.g. keyword "CH" becomes "ch" and keeps any
				// entry containing "ch" anywhere; an empty keyword keeps every entry because
				// contains("") is true.
				if (applicant_lowercase.contains(keyword_lowercase)) {
					filteredCountries.add(applicant);
				}
			}
		}

		messageHandler.sendEmptyMessage(3022);

	}

	private class HideOverlayTask implements Runnable {

		@Override
		public void run() {
			overlayView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.country_code);

		initOverlay();
		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A null token removes every pending message and runnable, including the delayed load and
		// the hide task, so none of them touch views after destruction.
		messageHandler.removeCallbacksAndMessages(null);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The overlay was added straight to the WindowManager in initOverlay and must be removed
		// here; any failure is only printed so destruction still completes.
		try {
			windowManager.removeViewImmediate(overlayView);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// The adapter's letter map gives the first list position for a letter; a letter with no
		// entry leaves the list where it is but still shows the overlay.
		if (countryAdapter.getLetterIndexMap().get(s) != null) {

			int position = countryAdapter.getLetterIndexMap().get(s);
			countryListView.setSelection(position);

		}
		overlayView.setText(s);
		overlayView.setVisibility(View.VISIBLE);
		// Cancelling the earlier hide before posting a new one keeps the overlay up until 1500 ms
		// after the last letter change, not the first.
		messageHandler.removeCallbacks(hideOverlayTask);
		messageHandler.postDelayed(hideOverlayTask, 1500);
	}

	public void initOverlay() {
		hideOverlayTask = new HideOverlayTask();
		overlayView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlayView.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the overlay never takes key or touch input from the
		// list below it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		windowManager.addView(overlayView, lp);
	}

	public void initViews() {
		countryListView = (ListView) findViewById(R.id.countryLV);
		letterIndexView = (MyLetterListView) findViewById(R.id.countryMLLV);
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.searchEdit.setHint(R.string.search);

		// The adapter starts on allCountries, which stays empty until the delayed load fills it.
		countryAdapter = new CountryCodeAdapter(this, allCountries);
		countryListView.setAdapter(countryAdapter);

		loadingDialog = new LoadingDialog(this,
				R.style.NormalProgressDialog);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.show();

		// The resource array is read 1000 ms later on the handler's thread while the loading
		// dialog is on screen.
		messageHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				countryCodes = getResources().getStringArray(
						R.array.country_code);

				for (String code : countryCodes) {
					allCountries.add(code);
				}

				messageHandler
						.sendEmptyMessage(3021);
			}
		}, 1000);

	}

	public void setListeners() {
		letterIndexView.setOnTouchingLetterChangedListener(this);

		// SearchBar calls search or clear; both paths update the list only through message 3022.
		searchBar.searchListener = new SearchBar.SearchListener() {

			@Override
			public void search() {
				doSearch();
			}

			@Override
			public void clear() {
				clearSearch();
			}
		};

	}

}
