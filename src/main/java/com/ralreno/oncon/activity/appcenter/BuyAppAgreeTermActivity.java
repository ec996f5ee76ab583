package com.ralreno.oncon.activity.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.PersonAppData;

/**
 * The terms step of opening an app: Next agrees and goes on to BuyAppGrantEmpActivity with the app
 * of the "data" extra. The grant screen closes this one when the app is opened.
 */
public class BuyAppAgreeTermActivity extends BaseActivity implements View.OnClickListener {

    private PersonAppData app;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_buy_app_agree_term);
        app = (PersonAppData) getIntent().getExtras().get("data");
        ((TextView) findViewById(R.id.app_name)).setText(app.app_name);
        findViewById(R.id.next).setOnClickListener(this);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.common_title_TV_left_ll) {
            finish();
        } else if (id == R.id.next) {
            Intent intent = new Intent(this, BuyAppGrantEmpActivity.class);
            intent.putExtra("data", app);
            startActivity(intent);
        }
    }
}
