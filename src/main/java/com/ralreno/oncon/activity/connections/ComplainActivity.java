/*
 * Complaint form. It shows the reasons from a string array as checkable rows and keeps the checked
 * ones as 1-based numbers. On submit it joins them with commas and, on a worker thread, sends them
 * with the trimmed free-text reason and the mobile taken from the intent. The outcome goes to a
 * ComplainHandler created with the activity on the main thread, which holds it weakly. Success
 * shows a toast and finishes the screen. Failure clears the submitting flag and shows the server
 * message or a fallback text.
 */
package com.ralreno.oncon.activity.connections;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.ApiService;
import unnamed.CheckItem;
import unnamed.CheckListAdapter;
import unnamed.NetworkUtil;

/**
 * 投诉上报
 */

public class ComplainActivity extends BaseActivity {
    /**
     * ComplainHandler acts on TYPE_SUCCESS and TYPE_FAILURE; other what values are ignored.
     * TYPE_SUCCESS shares the value 1 with TYPE_ONE, and TYPE_TWO shares 2 with TYPE_FAILURE.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    public static final int TYPE_SUCCESS = 0x01;
    public static final int TYPE_THREE = 0x03;
    public static final int TYPE_FIVE = 0x05;
    public static final int TYPE_FAILURE = 0x02;
    private TitleBar titleBar;
    private String mobile;
    private ArrayList<Integer> selectedReasons;
    private EditText otherReasonEdit;
    /**
     * Set on the UI thread before the request starts and cleared only on failure; on success the
     * activity finishes instead.
     */
    private boolean submitting = false;
    private ComplainHandler handler = new ComplainHandler(this);

    /**
     * 使用指定的分割符连接一个集合，类似String.join()方法
     *
     * @param separator 分隔符
     * @return 连接后的字符串
     */
    private String joinReasons(List<?> list, String separator) {
        String result = "";
        if (list == null || list.size() == 0) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        String firstItem = String.valueOf(list.get(0));
        sb.append(firstItem);
        for (int i = 1; i < list.size(); i++) {
            Object itemObj = list.get(i);
            if (itemObj == null) {
                continue;
            }
            String itemStr = String.valueOf(itemObj).trim();
            if (itemStr.length() > 0) {
                sb.append(separator);
                sb.append(itemStr);
            }
        }
        result = sb.toString();
        return result;
    }

    private void submitComplaint(final String reasons, final String content) {
        // Offline, nothing happens: there is no request and no toast, and submitting stays false.
        if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
            // The submitting flag checked by the submit button is set here, on the UI thread.
            submitting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiService apiService = new ApiService(ComplainActivity.this);
                    // Only a status string of "0" counts as success. Any other status, including
                    // null, is treated as failure.
                    ApiResult result = apiService.reportComplaint(mobile, reasons, content);
                    if ("0".equals(result.getStatus())) {
                        Message message = Message.obtain();
                        message.obj = result;
                        message.what = TYPE_SUCCESS;
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.obj = result;
                        // TYPE_TWO reaches ComplainHandler as its failure case because its value
                        // equals TYPE_FAILURE.
                        message.what = TYPE_TWO;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    public void initViews() {
        titleBar = TitleBar.fromActivity(this);
        titleBar.setTitle(getString(R.string.report));
        titleBar.setRightButton(getString(R.string.submit), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one checked reason or non-blank free text is required. This check comes
                // before the submitting guard, so the toast can still appear while a request is in
                // flight.
                if (otherReasonEdit.getText().toString().trim().length() <= 0 && selectedReasons.size() == 0) {
                    Toast.makeText(ComplainActivity.this, getString(R.string.please_input_complain_reason), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (submitting) {
                    return;
                }

                hideKeyboard(ComplainActivity.this, otherReasonEdit);
                String reasons = "";
                if (selectedReasons.size() > 0) {
                    reasons += joinReasons(selectedReasons, ",");
                }
                submitComplaint(reasons, otherReasonEdit.getText().toString().trim());
            }
        });

        TextView titleView = (TextView) findViewById(R.id.section_1).findViewById(R.id.section_flag_txt);
        titleView.setText(R.string.complain_reason_section);
        final String[] complain_reason = getResources().getStringArray(R.array.complain_reason);
        final LinkedList<CheckItem> items = new LinkedList<CheckItem>();
        final ArrayList<String> reasonNames = new ArrayList<String>();
        for (String reason : complain_reason) {
            CheckItem item = new CheckItem(reason, false);
            items.add(item);
            reasonNames.add(reason);
        }
        selectedReasons = new ArrayList<>();
        final ListView listView = (ListView) findViewById(R.id.complain_reasons_listview);
        // Each report of a selected row toggles it, so tapping the third row twice first adds 3
        // and then removes it.
        listView.setAdapter(new CheckListAdapter(this, R.layout.check_list_item_view, items, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // 已选原因以序号（从1开始）保存
                if (selectedReasons.contains(position + 1)) {
                    items.get(position).checked = false;
                    // Boxed so that remove(Object) removes the value. remove(int) would treat position +
                    // 1 as a position.
                    selectedReasons.remove(Integer.valueOf(position + 1));
                } else {
                    items.get(position).checked = true;
                    selectedReasons.add(position + 1);
                }

                ((CheckListAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        }, TYPE_ONE));

        titleView = (TextView) findViewById(R.id.section_2).findViewById(R.id.section_flag_txt);
        titleView.setText(R.string.other_complain_reason);

        otherReasonEdit = (EditText) findViewById(R.id.other_complain_reason);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);

        Intent intent = getIntent();
        if (intent != null) {
            mobile = intent.getStringExtra("mobile");
        }
        // finish() does not end onCreate, so initViews still runs for a screen that is already
        // closing.
        if (TextUtils.isEmpty(mobile)) {
            finish();
        }

        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back button is wired again on every resume, each time replacing the previous
        // listener.
        titleBar.setLeftButton("", R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

    }

    /**
     * Holds the activity only weakly, so a reply that arrives after the activity is collected is
     * dropped.
     */
    static class ComplainHandler extends Handler {
        WeakReference<ComplainActivity> activityRef;

        ComplainHandler(ComplainActivity activity) {
            activityRef = new WeakReference<ComplainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ComplainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == TYPE_SUCCESS) {
                Toast.makeText(activity, R.string.complain_submit_success, Toast.LENGTH_SHORT).show();
                activity.finish();
            } else if (msg.what == TYPE_FAILURE) {
                // Clearing the flag lets the user submit again after a failure.
                activity.submitting = false;
                ApiResult result = (ApiResult) msg.obj;
                Toast.makeText(activity, TextUtils.isEmpty(result.getMessage())
                        ? activity.getString(R.string.enter_error_servernoresponse) : result.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
