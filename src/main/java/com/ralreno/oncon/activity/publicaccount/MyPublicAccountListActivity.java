/*
 * Lays out the user's followed public accounts as horizontally scrolling pages, with one grid per
 * page and a page indicator below. Each MSG_REFRESH runs setValues on the main thread. setValues
 * reads the list from the controller, works out the page count, rebuilds one grid per page and
 * loads the current page. The grid of each later page is filled when ScrollLayout asks for it
 * through onPageDataLoad. Adapters are built on a background thread by PageLoadTask and attached
 * on the UI thread. Controller results, the application sync listener and onCreate all request a
 * refresh through the weak-reference handler.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.adapter.PublicAccountAdapter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.ScrollLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.PublicAccountCallback;

public class MyPublicAccountListActivity extends BaseActivity implements ScrollLayout.OnScrollPageListener,ScrollLayout.OnPageDataListener,PublicAccountCallback,View.OnTouchListener{
    private PublicAccountController controller;
    PublicAccountGridView currentGridView ;
    private ScrollLayout scrollLayout;
    private static final int MSG_REFRESH = 1;
    private ImageView leftIndicator,rightIndicator;
    private TextView pageNoIndicator;
    private TextView noDataView;
    private RelativeLayout indicatorLayout;
    /**
     * Zero-based index of the page the indicator shows; updatePageIndicator is its only writer.
     */
    private int currentPage;
    /**
     * Set to ceil(accounts / pageSize) by setValues, only when there are accounts; an empty
     * refresh leaves the previous value in place.
     */
    private int pageCount;
    /**
     * adapters holds the adapters built so far, publicAccounts the controller's list, and
     * gridViews one grid per page in page order; setValues clears adapters and gridViews on every
     * non-empty refresh.
     */
    ArrayList<PublicAccountAdapter> adapters = new ArrayList<PublicAccountAdapter>();
    ArrayList<PublicAccountData> publicAccounts = new ArrayList<PublicAccountData>();
    ArrayList<PublicAccountGridView> gridViews = new ArrayList<PublicAccountGridView>(); 
    /**
     * Shows a 1-based page number and hides the arrow at each end. With 3 pages, index 0 shows
     * "1", hides the left arrow and shows the right one, and index 2 shows "3" and hides the right
     * one. With a single page the number and both arrows are hidden.
     */
    private void updatePageIndicator(int page){
        currentPage = page;
        if(pageCount<=1){
            pageNoIndicator.setVisibility(View.GONE);
        } else {
            pageNoIndicator.setVisibility(View.VISIBLE);
        }
        pageNoIndicator.setText(currentPage + 1+""  );
        if(currentPage+1 ==1){
            leftIndicator.setVisibility(View.GONE);
        }else{
            leftIndicator.setVisibility(View.VISIBLE);
        }
        if(currentPage +1 == pageCount){
            rightIndicator.setVisibility(View.GONE);
        }else{
            rightIndicator.setVisibility(View.VISIBLE);
        }
    }
    
    private void loadGridPage(final int pageIndex, final PublicAccountGridView grid){
        // A grid that already has an adapter is only given the same adapter again on the UI
        // thread. Otherwise a progress dialog is shown, unless the activity is finishing, and
        // PageLoadTask builds the adapter off the UI thread.
        if(grid.getAdapter() !=null){
        	new Thread(new Runnable() {
				@Override
				public void run() {
					MyPublicAccountListActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							grid.setAdapter(grid.getAdapter());
						}
					});
				}
			}).start();
        }else{
            if(!isFinishing())
            {
                showProgressDialog(R.string.wait, false);
            }
            new Thread(new PageLoadTask(pageIndex, grid)).start() ;
        }

    }
    
    // Builds the adapter of one page in the background and attaches it to the page's grid
    private class PageLoadTask implements Runnable {
    	int pageIndex;
    	PublicAccountGridView grid;
    	
    	public PageLoadTask(int pageIndex, PublicAccountGridView grid) {
    		this.pageIndex = pageIndex;
    		this.grid = grid;
		}
    	
    	@Override
    	public void run() {
    		// index ends up as the total account count; a null list is replaced by an empty one,
    		// so no adapter is built.
    		int index = 0 ;
            ArrayList<PublicAccountData> accounts = publicAccounts;
            if(accounts!=null)
            {
                index = accounts.size();
            }else{
                accounts = new ArrayList<PublicAccountData>();
            }
            // Stamps each account on this page with its slot within the page. With pageSize 8 and
            // page 1, accounts 8 to 15 get positions 0 to 7, and the loop stops early at the end
            // of the list.
            for(int i = 0; i<grid.pageSize; i++){
                if(pageIndex * grid.pageSize + i < index){
                    accounts.get(pageIndex * grid.pageSize + i).position = i;
                } else {
                    break;
                }
            }
            // An adapter is made only when the page starts inside the list; it gets the whole list
            // plus the page index, not a sublist.
            if (pageIndex*grid.pageSize < index) {
            	final PublicAccountAdapter adapter = new PublicAccountAdapter(MyPublicAccountListActivity.this, 
            			accounts, pageIndex);
            	// setAdapter and the shared adapters list are only touched on the UI thread.
            	runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			grid.setAdapter(adapter);
                        // The insert position is capped at the current number of adapters.
                        adapters.add(Math.min(pageIndex, adapters.size()), adapter);
            		}
            	});
            }
            // The dialog is hidden whether or not an adapter was made.
            hideProgressDialog();
    	}
    }
    
    
    @Override
    public void onPageChanged(View view,int page) {
        if(view.getId() == R.id.scrolayout){
            updatePageIndicator(page);
        }
    }

    @Override
    public void onAccountLoaded(final PublicAccountData result)
    {
        // All result callbacks funnel into MSG_REFRESH, so setValues always runs on the main
        // thread that created the handler.
        handler.sendEmptyMessage(MSG_REFRESH);
    }
    
    @Override
    public void onPageDataLoad(View view, int page) {
        if(view.getId() == R.id.scrolayout){
            // page must be a valid index into gridViews, which setValues fills with one grid per
            // page.
            loadGridPage(page,gridViews.get(page));
        }
    }

    public void initContentView() {
        setContentView(R.layout.public_account_list);
    }

    public void initController() {
        controller = new PublicAccountController(this);
    }

    public void initViews() {
        scrollLayout = (ScrollLayout)findViewById(R.id.scrolayout);
        leftIndicator =(ImageView)findViewById(R.id.scrolllayout_pageno_indicator_left);
        rightIndicator =(ImageView)findViewById(R.id.scrolllayout_pageno_indicator_right);
        pageNoIndicator =(TextView)findViewById(R.id.scrolllayout_pageno_indicator_center);
        noDataView = (TextView)findViewById(R.id.no_data);
        indicatorLayout = (RelativeLayout)findViewById(R.id.scrolllayout_pageno_indicator);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.common_title_TV_left){//返回按钮

            AnalyticsAgent.onEvent(getApplicationContext(),AnalyticsEvent.MY_PUBLIC_ACCOUNT_BACK, null, null);
            finish();
        }else if(v.getId() == R.id.common_title_TV_right){
            AnalyticsAgent.onEvent(getApplicationContext(),AnalyticsEvent.MY_PUBLIC_ACCOUNT_ADD, null, null);
            Intent intent = new Intent(MyPublicAccountListActivity.this, PublicAccountListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller must exist before setValues reads from it, and views must be found before
        // listeners are set. The refresh is queued, so setValues runs after onCreate returns.
        initController();
        initContentView();
        initViews();
        setListeners();
        handler.sendEmptyMessage(MSG_REFRESH);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in setListeners, so the application stops calling back into this
        // activity.
        MyApplication.getInstance().removeListener("LISTENER_PUBLIC_ACCOUNT_SYN",this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.setCurrentPage(AnalyticsEvent.MY_PUBLIC_ACCOUNT_PAGE);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        // Any touch on a grid refreshes every adapter built so far; returning false leaves the
        // event to the grid.
        if(adapters!=null && adapters.size()>0)
        {
            for (PublicAccountAdapter accountAdapter : adapters) {
                accountAdapter.refresh();
            }
        }
        return false;
    }
    
    public void setListeners() {
        scrollLayout.setPageListener(this);
        scrollLayout.setPageDataListener(this);
        MyApplication.getInstance().addListener("LISTENER_PUBLIC_ACCOUNT_SYN",this);
    }

    public void setValues() {
        // An empty or null list shows only the no-data text and keeps the old grids.
        publicAccounts = controller.getAccounts();
        if(publicAccounts == null || publicAccounts.size() == 0){
            noDataView.setVisibility(View.VISIBLE);
            scrollLayout.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            scrollLayout.setVisibility(View.VISIBLE);
            indicatorLayout.setVisibility(View.VISIBLE);
            currentGridView = new PublicAccountGridView(this);
            // Ceiling division: 10 accounts with pageSize 8 give 1 + 1 = 2 pages, and 16 give
            // exactly 2. pageSize comes from a fresh grid and must be positive for the division.
            pageCount = (publicAccounts.size() / currentGridView.pageSize )+ (publicAccounts.size() % currentGridView.pageSize >0 ? 1 : 0);
            if(currentGridView!=null)
            {
                // Old pages are removed, so a refresh never appends to the previous set.
                scrollLayout.removeAllViews() ;
            }
            adapters.clear();
            gridViews.clear();
            for(int i = 0; i<pageCount; i++){
            	currentGridView = new PublicAccountGridView(this);
            	currentGridView.setOnTouchListener(this);
            	gridViews.add(currentGridView);
            	scrollLayout.addView(currentGridView);
            }
            // The current screen is clamped to the last page. If the user was on index 3 and the
            // list now fits in 2 pages, page 1 is loaded and the layout snaps back to it.
            loadGridPage(scrollLayout.getCurScreen()<= pageCount-1 ? scrollLayout.getCurScreen() : pageCount -1,
                    gridViews.get(scrollLayout.getCurScreen()<= pageCount-1 ? scrollLayout.getCurScreen() : pageCount -1));
            if(scrollLayout.getCurScreen()>= pageCount -1){
                scrollLayout.snapToScreen(pageCount -1);
            }
            updatePageIndicator(scrollLayout.getCurScreen());
        }

    }

    @Override
    public void onResult(final ApiResult result)
    {
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    private MessageHandler handler = new MessageHandler(this) ;

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive; a
     * message that arrives after it is collected is dropped.
     */
    private static class MessageHandler extends Handler {

        WeakReference<MyPublicAccountListActivity> activityWeakReference = null ;

        MessageHandler(MyPublicAccountListActivity activity) {
            activityWeakReference = new WeakReference<MyPublicAccountListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MyPublicAccountListActivity activity =activityWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what)
            {

                case MSG_REFRESH :{
                    activity.setValues();
                    break;
                }
            }
        }
    } ;

	@Override
	public void onError(String error) {
	    handler.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * Unlike onError, a failure triggers no refresh.
	 */
	@Override
	public void onFailure(String error) {
	}
}
