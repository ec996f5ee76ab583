package com.ralreno.oncon.activity.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

/**
 * Shown to an enterprise admin whose enterprise service is not open yet. Next goes on to the
 * enterprise validation form.
 */
public class EnterpriseBusiOpenActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_busi_open);
        findViewById(R.id.next).setOnClickListener(this);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.common_title_TV_left_ll) {
            finish();
        } else if (id == R.id.next) {
            startActivity(new Intent(this, EnterpriseValidateActivity.class));
            finish();
        }
    }
}
