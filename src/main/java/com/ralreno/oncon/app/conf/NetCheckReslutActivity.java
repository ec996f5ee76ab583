/*
 * Shows the outcome of the network check passed in by the Intent. Each step gets one row that
 * shows the normal label, a millisecond timing, or the failed label in red. When all five steps
 * failed, the two header texts and the icon are set to an error state. Retest reopens the check
 * screen with checknow set, so the diagnosis restarts at once.
 */
package com.ralreno.oncon.app.conf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.Map;

public class NetCheckReslutActivity extends BaseActivity {

    TextView txt, txt2;
    TextView t1, t2, t3, t4, t5;
    ImageView icon;
    private Map<Integer, Boolean> stepResults = null;

    long dnsTime = 0;
    long serverTime = 0;

    private void readIntent() {
        Intent intent = getIntent();
        // The map comes from NetCheckActivity; if a timing is missing, it defaults to 0.
        stepResults = (Map<Integer, Boolean>) intent.getSerializableExtra("map");
        dnsTime = intent.getLongExtra("jxtime", 0);
        serverTime = intent.getLongExtra("ljtime", 0);

    }

    private void initViews() {
        t1 = (TextView) findViewById(R.id.t1);
        t2 = (TextView) findViewById(R.id.t2);
        t3 = (TextView) findViewById(R.id.t3);
        t4 = (TextView) findViewById(R.id.t4);
        t5 = (TextView) findViewById(R.id.t5);
        txt = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        icon = (ImageView) findViewById(R.id.img);
    }

    private void showResults() {
        // Each get is unboxed, so keys 1 to 5 must all be present; the sender fills them with
        // false before any check.
        t1.setText(stepResults.get(1) ? "正常" : "失败");
        if (!stepResults.get(1)) {
            t1.setTextColor(Color.parseColor("#ff0000"));
        }

        t2.setText(stepResults.get(2) ? "正常" : "失败");
        if (!stepResults.get(2)) {
            t2.setTextColor(Color.parseColor("#ff0000"));
        }

        t3.setText(stepResults.get(3) ? "正常" : "失败");
        if (!stepResults.get(3)) {
            t3.setTextColor(Color.parseColor("#ff0000"));
        }

        // Steps 4 and 5 show their timing instead of a label; for example, a 42 ms lookup reads
        // "42ms".
        t4.setText(stepResults.get(4) ? (dnsTime + "ms") : "失败");
        if (!stepResults.get(4)) {
            t4.setTextColor(Color.parseColor("#ff0000"));
        }

        t5.setText(stepResults.get(5) ? (serverTime + "ms") : "失败");
        if (!stepResults.get(5)) {
            t5.setTextColor(Color.parseColor("#ff0000"));
        }

        // Because the checks stop at the first failure, this all-false case means step 1 itself
        // failed; a later failure keeps the default header.
        if (stepResults.get(1) == false && stepResults.get(2) == false
                && stepResults.get(3) == false && stepResults.get(4) == false
                && stepResults.get(5) == false) {
            txt.setText("网络状况异常");
            txt2.setText("请检查网络设置 并重试");
            icon.setImageResource(R.drawable.check_error);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.common_title_TV_left) {
            finish();
        } else if (viewId == R.id.Retest) {
            Intent intent = new Intent(this, NetCheckActivity.class);
            intent.putExtra("checknow", true);
            startActivity(intent);
            // This screen closes so that the new check screen replaces it.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_check_reslut);
        // The map and the views must both be ready before showResults reads them.
        readIntent();
        initViews();
        showResults();


    }
}
