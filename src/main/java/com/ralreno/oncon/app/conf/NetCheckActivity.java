/*
 * Runs a five-step network diagnosis on a background thread and hands the outcome to a result
 * screen. Each step posts a progress message to the UI handler, pauses for a second, then runs its
 * check. A step runs only if every earlier step passed, and either the first failure or the end of
 * step five calls gotoResult. Step results are kept in a map keyed 1 to 5 that onCreate fills with
 * false, and the DNS and server timings are kept in fields. All three go to the result screen in
 * the Intent. The check starts from the button, or at once when the intent carries checknow.
 */
package com.ralreno.oncon.app.conf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.UserSession;

public class NetCheckActivity extends BaseActivity {

    TextView txtState, txtTips, startButton;
    ProgressBar progressBar;

    /**
     * Shared with checkServer, which opens and disconnects it on each run.
     */
    HttpURLConnection connection = null;

    int currentStep = 1;
    int totalSteps = 5;
    /**
     * Keys 1 to 5 match the step numbers and the handler message codes; a value becomes true only
     * when that step passes.
     */
    private Map<Integer, Boolean> stepResults = new HashMap<>();

    /**
     * Milliseconds; each stays 0 unless its step succeeds.
     */
    long dnsTime = 0;
    long serverTime = 0;

    boolean checkNow = false;// 立即检测

    URL url = null;

    private void startCheck() {
        new Thread() {
            public void run() {
                super.run();
                // Message codes 1 to 5 select the status texts in handler, so the UI thread, not
                // this worker, updates the views.
                handler.sendEmptyMessage(1);
                try {
                    // The sleep keeps each status on screen for at least a second before its check
                    // runs, so a full pass takes more than five seconds.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (hasNetworkInfo()) {// 有网络标志
                    // put overwrites the false that onCreate placed under this key.
                    stepResults.remove(1);
                    stepResults.put(1, true);
                    Log.print("123第一步有网络权限");
                    handler.sendEmptyMessage(2);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isNetworkAvailable()) {// 获取当前可用网络
                        stepResults.remove(2);
                        stepResults.put(2, true);
                        Log.print("123第二步有网络");
                        handler.sendEmptyMessage(3);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Example: if this returns false, the map holds true for steps 1 and 2 and
                        // false for steps 3 to 5, and both timings stay 0.
                        if (checkServer()) {// 服务器是否正常
                            stepResults.remove(3);
                            stepResults.put(3, true);
                            Log.print("123第三步连接服务器正常");
                            handler.sendEmptyMessage(4);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (checkDns()) {// 解析域名是否正常
                                stepResults.remove(4);
                                stepResults.put(4, true);
                                Log.print("123第四步域名解析正常" + dnsTime);
                                handler.sendEmptyMessage(5);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (checkServerConnect()) { // 服务器连接是否正常
                                    Log.print("123第五步服务器联通正常" + serverTime);
                                    stepResults.remove(5);
                                    stepResults.put(5, true);
                                    // Every branch ends in gotoResult, so each run calls it
                                    // exactly once, from this worker thread.
                                    gotoResult();
                                } else {
                                    gotoResult();
                                }
                            } else {
                                gotoResult();
                            }
                        } else {
                            gotoResult();
                        }

                    } else {
                        gotoResult();
                    }

                } else {
                    gotoResult();
                }

            }
        }.start();
    }

    /**
     * Created while the activity is constructed, so it runs on the main looper and can touch the
     * views; codes outside 1 to 5 are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    txtState.setText("正在检测(1/" + totalSteps + ")");
                    txtTips.setText("正在检测网络权限");
                    break;

                case 2:
                    txtState.setText("正在检测(2/" + totalSteps + ")");
                    txtTips.setText("正在检测网络是否可用");
                    break;

                case 3:
                    txtState.setText("正在检测(3/" + totalSteps + ")");
                    txtTips.setText("正在检测连接服务器是否正常");
                    break;

                case 4:
                    txtState.setText("正在检测(4/" + totalSteps + ")");
                    txtTips.setText("正在检测域名解析耗时");
                    break;

                case 5:
                    txtState.setText("正在检测(5/" + totalSteps + ")");
                    txtTips.setText("正在检测连接耗时");
                    break;
            }
        }
    };

    private boolean checkServer() {
        boolean flag = false;
        try {
            url = new URL("http://check.server.example");
            connection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; reading the response waits with the default read
            // timeout.
            connection.setConnectTimeout(5000);
            Log.print("服务器返回码" + connection.getResponseCode());
            // Any response code other than 200 gives false.
            if (connection.getResponseCode() == 200) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            flag = false;
        } catch (IOException e) {
            e.printStackTrace();
            flag = false;
        } finally {
            // Runs on both the success and the error paths, so the connection is released before
            // the method returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return flag;
    }

    private boolean checkServerConnect() {

        // Measures wall-clock time around one queryUser call; for example, a start of 1000 and an
        // end of 1180 give a serverTime of 180. A null result counts as failure and leaves
        // serverTime unchanged.
        long startTime = System.currentTimeMillis();
        ApiConstants apiConstants = new ApiConstants(NetCheckActivity.this);
        // 连接自己的服务器
        if (apiConstants.queryUser(UserSession.getInstance().getUsername()) != null) {
            long endTime = System.currentTimeMillis();
            serverTime = endTime - startTime;

            return true;
        } else {
            return false;
        }

    }

    private boolean hasNetworkInfo() {
        // Passes whenever any active network is reported, without checking whether it is
        // available; step 2 adds that check.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null;
    }

    private boolean checkDns() {
        InetAddress address;
        boolean flag = false;
        try {
            // The timer covers only the name lookup, and dnsTime is stored only when a non-empty
            // address string comes back.
            long startTime = System.currentTimeMillis();
            address = java.net.InetAddress.getByName("check.server.example");
            if (!TextUtils.isEmpty(address.getHostAddress())) {
                long endTime = System.currentTimeMillis();
                dnsTime = endTime - startTime;
                flag = true;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    private void initViews() {
        txtState = (TextView) findViewById(R.id.txt_state);
        txtTips = (TextView) findViewById(R.id.txt_check_tips);
        // The check button uses this activity as its click listener, and its clicks are handled in
        // onClick.
        findViewById(R.id.btn).setOnClickListener(this);
        startButton = (TextView) findViewById(R.id.start);
        progressBar = (ProgressBar) findViewById(R.id.mprogressBar);
    }

    private void gotoResult() {
        // Extras: map carries the step results, jxtime the DNS time and ljtime the server time.
        // finish removes this screen, so going back does not return to it.
        Intent intent = new Intent(this, com.ralreno.oncon.app.conf.NetCheckReslutActivity.class);
        intent.putExtra("map", (Serializable) stepResults);
        intent.putExtra("jxtime", dnsTime);
        intent.putExtra("ljtime", serverTime);
        startActivity(intent);
        finish();
    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager mgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = mgr.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return false;
        }
        return activeNetInfo.isAvailable();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.common_title_TV_left) {
            finish();
        } else if (viewId == R.id.btn) {
            // Disabling the button before starting keeps a second tap from launching another check
            // thread.
            findViewById(R.id.btn).setClickable(false);
            startButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            startCheck();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_check);
        // checknow is set by the result screen's retest action, so a retest starts without a tap
        // on the button.
        checkNow = getIntent().getBooleanExtra("checknow", false);
        // All five keys must exist before any check runs, because the result screen unboxes each
        // entry.
        stepResults.put(1, false);
        stepResults.put(2, false);
        stepResults.put(3, false);
        stepResults.put(4, false);
        stepResults.put(5, false);
        initViews();
        if (checkNow) {
            findViewById(R.id.btn).setClickable(false);
            startButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            startCheck();

        }
    }
}
