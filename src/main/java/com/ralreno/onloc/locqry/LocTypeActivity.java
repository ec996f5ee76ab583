package com.ralreno.onloc.locqry;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

/**
 * 定位方式说明：列出LocInfo.getLocDesc用到的定位类型和位置来源
 */
public class LocTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int[] types = {R.string.location_type1, R.string.location_type2, R.string.position_type1, R.string.position_type2,
                R.string.position_type3, R.string.position_type4, R.string.position_type5, R.string.position_type6, R.string.position_type7};
        for (int type : types) {
            TextView view = new TextView(this);
            view.setText(type);
            root.addView(view);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
    }
}
