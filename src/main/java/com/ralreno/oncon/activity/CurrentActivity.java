/*
 * Shows the user's current items as pages of icon grids inside a paging ScrollLayout, with a page
 * number and left and right arrows. Every onResume rebuilds it all: data comes from ContactLoader,
 * rows and columns are worked out from the screen and root layout size in dp, and one GridView
 * with its own CurrentGridAdapter is added per page. Page changes from ScrollLayout call
 * updatePageIndicator. A click on the scroll layout while pendingRefresh is set clears the flag
 * and rebuilds.
 */
package com.ralreno.oncon.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.CurrentGridAdapter;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.widget.ScrollLayout;

import java.util.ArrayList;

import unnamed.ContactLoader;
import unnamed.UserSession;

public class CurrentActivity extends BaseActivity implements View.OnClickListener,
		ScrollLayout.OnScrollPageListener {

	private RelativeLayout pageIndicator;
	private ImageView pageLeftArrow;
	private ImageView pageRightArrow;
	private TextView pageNumberText;
	private int currentPage;
	private int pageCount;

	/**
	 * Starting values only; setValues recomputes both from the display and root layout size.
	 */
	private int rowCount = 4;
	private int columnCount = 4;

	/**
	 * Cell size in dp, used as the divisor when fitting columns and rows.
	 */
	private int cellWidth = 70;
	private int cellHeight = 75;

	private GridView gridView;

	private ArrayList<CurrentData> currentData;

	private ContactLoader dataLoader;

	private TextView emptyText;

	LinearLayout rootLayout;

	DisplayMetrics metrics;

	ArrayList<CurrentGridAdapter> gridAdapters = new ArrayList<CurrentGridAdapter>();

	/**
	 * Copied into each new adapter's editMode on a rebuild; a click on the scroll layout clears it
	 * and rebuilds.
	 */
	public boolean pendingRefresh = false;

	private ScrollLayout scrollLayout;

	@Override
	public void onPageChanged(View view, int i) {
		switch (view.getId()) {
		case R.id.scrolayout:
			updatePageIndicator(i);
			break;
		}
	}

	/**
	 * pageNo is zero-based: the number shows pageNo + 1 and hides with one page or fewer, the left
	 * arrow hides on the first page and the right on the last, e.g. page 2 of 3 shows "3" with
	 * only the left arrow.
	 */
	public void updatePageIndicator(int pageNo) {

		this.currentPage = pageNo;

		if (pageCount <= 1) {
			pageNumberText.setVisibility(View.GONE);
		} else {
			pageNumberText.setVisibility(View.VISIBLE);
		}
		pageNumberText.setText("" + (currentPage + 1));

		if (currentPage + 1 == 1) {
			pageLeftArrow.setVisibility(View.GONE);
		} else {
			pageLeftArrow.setVisibility(View.VISIBLE);
		}

		if (currentPage + 1 == pageCount) {
			pageRightArrow.setVisibility(View.GONE);
		} else {
			pageRightArrow.setVisibility(View.VISIBLE);
		}
	}

	public void initContentView() {
		setContentView(R.layout.activity_current_attention);
	}

	public void initViews() {
		scrollLayout = (ScrollLayout) findViewById(R.id.scrolayout);
		emptyText = (TextView) findViewById(R.id.no_data);
		pageIndicator = (RelativeLayout) findViewById(R.id.scrolllayout_pageno_indicator);
		pageLeftArrow = (ImageView) findViewById(R.id.scrolllayout_pageno_indicator_left);
		pageRightArrow = (ImageView) findViewById(R.id.scrolllayout_pageno_indicator_right);
		pageNumberText = (TextView) findViewById(R.id.scrolllayout_pageno_indicator_center);
		rootLayout = (LinearLayout) findViewById(R.id.activity_current_root);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scrolayout: {
			if (pendingRefresh) {
				pendingRefresh = false;
				setValues();
			}

		}
			break;
		case R.id.common_title_TV_left: {
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		initContentView();
		initViews();
		setListeners();

	}

	@Override
	protected void onResume() {
		super.onResume();
		setValues();
	}

	public void setListeners() {
		scrollLayout.setPageListener(this);
	}

	public void setValues() {
		// Drops the previous list before reloading so each resume starts fresh.
		if (currentData != null) {
			currentData.clear();
			currentData = null;
		}
		// The loader is made once with the username current at the first call and reused
		// afterwards.
		if (dataLoader == null) {
			dataLoader = new ContactLoader(UserSession.getInstance().getUsername());
		}
		if (!StringUtils.isEmpty(UserSession.getInstance().getUsername())) {
			currentData = dataLoader.getCurrentData();

			// Only a null list shows the empty text; an empty non-null list gives pageCount 0, so
			// no grid is added.
			if (currentData == null) {
				scrollLayout.setVisibility(View.GONE);
				pageIndicator.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				return;
			} else {
				scrollLayout.setVisibility(View.VISIBLE);
				pageIndicator.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
			}

			// E.g. a 360 dp wide screen gives (360 - 20) / 70 = 4 columns.
			columnCount = (ImageMediaUtils.pxToDp(this, metrics.widthPixels) - 20)
					/ cellWidth;

			// Root height is 0 before the first layout pass, giving 0 rows, which the next line
			// replaces with 4; a 424 dp root gives (424 - 24) / 75 = 5.
			rowCount = (ImageMediaUtils.pxToDp(CurrentActivity.this,
					rootLayout.getHeight()) - 24) / cellHeight;
			rowCount = rowCount == 0 ? 4 : rowCount;

			// Rounds up so a partial last page still gets a grid, e.g. 21 items in 4 x 4 cells
			// give 2 pages.
			pageCount = (int) Math.ceil(1f * currentData.size()
					/ (rowCount * columnCount));

			// Old page grids are removed only when an earlier build added some.
			if (gridView != null) {
				gridView = null;
				scrollLayout.removeAllViews();
			}

			gridAdapters.clear();
			for (int i = 0; i < pageCount; i++) {

				// Each adapter gets the whole list together with its page index and the row and
				// column counts.
				gridView = new GridView(CurrentActivity.this);
				CurrentGridAdapter gridAdapter = new CurrentGridAdapter(
						CurrentActivity.this, currentData, i, rowCount,
						columnCount);

				gridAdapter.editMode = pendingRefresh;

				gridAdapters.add(gridAdapter);
				gridView.setAdapter(gridAdapter);
				gridView.setNumColumns(columnCount);
				gridView.setHorizontalSpacing(10);
				gridView.setVerticalSpacing(10);
				gridView.setFocusable(true);
				// Color 0 is fully transparent, so a selected cell shows no highlight.
				gridView.setSelector(new ColorDrawable(0));
				scrollLayout.addView(gridView);
			}

			// Refreshes the indicator for whatever page ScrollLayout currently shows, since
			// pageCount may have changed.
			updatePageIndicator(scrollLayout.getCurScreen());

		} else {
			// With no logged-in username, the grid, the indicator and the empty text are all
			// hidden.
			scrollLayout.setVisibility(View.GONE);
			pageIndicator.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
	}

}
