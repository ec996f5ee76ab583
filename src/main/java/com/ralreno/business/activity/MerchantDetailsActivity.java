/*
 * onCreate finds the views and passes the intent's "enter_code" to loadEnter. loadEnter shows a
 * progress dialog and runs the query on a new thread, which posts the ApiResult to ResultHandler.
 * The handler hides the dialog and either fills the views from the first entry or shows a toast.
 * It holds the activity weakly, so an activity that is gone gets no update.
 */
package com.ralreno.business.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.EnterData;
import com.ralreno.oncon.glide.ImageLoader;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.ApiService;

/**
 * 商户详情：按 "enter_code" 查询商户，显示其标志、名称、电话、地址和简介
 */
public class MerchantDetailsActivity extends BaseActivity {
    private static final int MSG_LOADED = 1;

    private TitleView titleView;
    private ImageView logoImage;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private TextView descriptionText;

    /**
     * Created along with the activity on the main thread, so it uses that thread's looper and
     * handleMessage runs there.
     */
    private ResultHandler handler = new ResultHandler(this);

    private static class ResultHandler extends Handler {
        /**
         * Weak so that a pending message does not keep a closed activity in memory.
         */
        WeakReference<MerchantDetailsActivity> activityRef;

        ResultHandler(MerchantDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MerchantDetailsActivity activity = activityRef.get();
            if (activity == null || msg.what != MSG_LOADED) {
                return;
            }
            activity.hideProgressDialog();
            ApiResult result = (ApiResult) msg.obj;
            // Only a successful result with a non-empty list counts. A failure, an empty list or
            // null data all lead to the toast.
            ArrayList<EnterData> list = result.isSuccess() ? (ArrayList<EnterData>) result.getData() : null;
            if (list != null && list.size() > 0) {
                // Only the first match is shown, even when the query returns more.
                activity.showEnter(list.get(0));
            } else {
                activity.toastToMessage(R.string.no_busi);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_details);
        titleView = (TitleView) findViewById(R.id.merchant_details_title);
        logoImage = (ImageView) findViewById(R.id.merchant_logo);
        nameText = (TextView) findViewById(R.id.merchant_name);
        phoneText = (TextView) findViewById(R.id.merchant_phone);
        addressText = (TextView) findViewById(R.id.merchant_address);
        descriptionText = (TextView) findViewById(R.id.merchant_description);
        // A missing extra passes null as the code to the query.
        loadEnter(getIntent().getStringExtra("enter_code"));
    }

    private void loadEnter(final String enterCode) {
        showProgressDialog(R.string.wait, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The code is the only filter given; the other arguments are empty strings and the
                // last is "1".
                ApiResult result = new ApiService(MerchantDetailsActivity.this)
                        .queryEnterList(enterCode, "", "", "", "", "", "", "", "1");
                // Hands the result to the handler; the network call itself never runs on the main
                // thread.
                handler.obtainMessage(MSG_LOADED, result).sendToTarget();
            }
        }).start();
    }

    private void showEnter(EnterData enter) {
        titleView.setTitle(enter.enter_name);
        ImageLoader.loadImage(this, enter.enter_logo, "", R.drawable.avatar_img_loading, logoImage);
        nameText.setText(enter.enter_name);
        phoneText.setText(enter.enter_phone);
        addressText.setText(enter.enter_address);
        descriptionText.setText(enter.enter_description);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Either part of the title's left button closes the screen.
        if (v.getId() == R.id.common_title_TV_left || v.getId() == R.id.common_title_TV_left_ll) {
            finish();
        }
    }
}
