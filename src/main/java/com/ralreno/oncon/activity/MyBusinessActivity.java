package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.business.activity.MerchantDetailsActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.EnterAdapter;
import com.ralreno.oncon.data.EnterData;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.ApiService;

/**
 * 我的商家：商户广场里我关注的商户（is_attention 为 "1"），点击进入商户详情
 */
public class MyBusinessActivity extends BaseActivity {
    private static final int MSG_LOADED = 1;

    private ListView listView;
    private ArrayList<EnterData> enterList = new ArrayList<>();

    private ResultHandler handler = new ResultHandler(this);

    private static class ResultHandler extends Handler {
        WeakReference<MyBusinessActivity> activityRef;

        ResultHandler(MyBusinessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyBusinessActivity activity = activityRef.get();
            if (activity == null || msg.what != MSG_LOADED) {
                return;
            }
            activity.hideProgressDialog();
            activity.enterList = (ArrayList<EnterData>) msg.obj;
            activity.listView.setAdapter(new EnterAdapter(activity, activity.enterList, false));
            if (activity.enterList.isEmpty()) {
                activity.toastToMessage(R.string.no_busi);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_business);
        TitleView titleView = (TitleView) findViewById(R.id.my_business_title);
        titleView.setTitle(getString(R.string.my_business_title));
        listView = (ListView) findViewById(R.id.my_business_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyBusinessActivity.this, MerchantDetailsActivity.class);
                intent.putExtra("enter_code", enterList.get(position).enter_code);
                startActivity(intent);
            }
        });
        loadFollowedEnters();
    }

    /** Reads the merchant list page by page until an empty or failed page, keeping the followed ones. */
    private void loadFollowedEnters() {
        showProgressDialog(R.string.wait, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiService apiService = new ApiService(MyBusinessActivity.this);
                ArrayList<EnterData> followed = new ArrayList<>();
                for (int page = 1; ; page++) {
                    ApiResult result = apiService.queryEnterList("", "", "", "", "", "", "", "", page + "");
                    ArrayList<EnterData> list = result.isSuccess() ? (ArrayList<EnterData>) result.getData() : null;
                    if (list == null || list.isEmpty()) {
                        break;
                    }
                    for (EnterData enter : list) {
                        if ("1".equals(enter.is_attention)) {
                            followed.add(enter);
                        }
                    }
                }
                handler.obtainMessage(MSG_LOADED, followed).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left || v.getId() == R.id.common_title_TV_left_ll) {
            finish();
        }
    }
}
