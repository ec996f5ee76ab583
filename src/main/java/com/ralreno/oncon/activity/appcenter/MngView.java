/*
 * Provides a LinearLayout tile that opens app management. It inflates its item layout and attaches
 * a click listener to the inner app_manage view. That listener opens WebViewActivity with the app
 * store URL from AppController. Every constructor chains to the four-argument form, passing -1 as
 * the default style values.
 */
package com.ralreno.oncon.activity.appcenter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.controller.AppController;

/**
 * 应用中心，管理入口
 */
public class MngView extends LinearLayout {

    View manageView;
    /**
     * When false, clicks on the manage view do nothing.
     */
    public boolean enabled = true;

    public MngView(Context context) {
        this(context, null);
    }

    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_app_centre_item_mng, this);
       manageView = findViewById(R.id.app_manage);
        // Only the inner view is clickable, not the whole tile. clickListener is a field
        // initializer, so it is already set when the constructor calls initLayout.
        manageView.setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!enabled) {
                return;
            }
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            // A new AppController is created on each click just to read the store URL.
            intent.putExtra("url", new AppController(getContext()).getAppStoreUrl());
            getContext().startActivity(intent);
        }
    };

    public MngView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MngView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public MngView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The four-argument LinearLayout constructor requires API level 21 or higher.
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }
}
