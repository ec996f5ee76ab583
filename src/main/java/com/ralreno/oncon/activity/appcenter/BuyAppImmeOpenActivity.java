/*
 * Shows the result after an app has been opened for the organization, then lets the user launch
 * it. setValues formats the app's name into a success message and looks the app up by id through
 * AppController. If the app is found, the next button builds a MemberData for the current user and
 * opens the app with it. Otherwise the button is relabeled "finish" and only closes the screen.
 */
package com.ralreno.oncon.activity.appcenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.MemberData;

import unnamed.MemberHelper;
import unnamed.UserSession;

public class BuyAppImmeOpenActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView appNameView;
    private com.ralreno.oncon.data.PersonAppData app;
    /**
     * Null when AppController cannot find the app by id. This value decides what the next button
     * does.
     */
    private com.ralreno.oncon.data.PersonAppData openedApp;
    private AppController appController;

    private void closeActivity() {
        finish();
    }

    public void initViews() {
        app = (com.ralreno.oncon.data.PersonAppData)getIntent().getExtras().get("data");
        appNameView = findViewById(R.id.app_name);
    }

    public void onClick(View view) {
        int id = view.getId();
		if (id == R.id.common_title_TV_left_ll) {
			closeActivity();
		} else if (id == R.id.next) {
            // Listeners are refreshed on every next click, before either branch runs.
            appController.notifyListenersRefresh();
            if (openedApp != null) {
                String enterCode = StringUtils.nullToEmpty(MyApplication.getInstance().settings.getEnterCode());
                MemberHelper mhelper = new MemberHelper(UserSession.getInstance().getUsername());
                // Looks up the user's member record by enterprise code and mobile number. If there
                // is no record, empid, enterid and name stay as empty strings.
                MemberData memberData = mhelper.findByEnterCodeAndMobile(enterCode, UserSession.getInstance().getMobile());
                String empid = "";
                String enterid = "";
                String name = "";
                if (memberData != null) {
                    empid = memberData.empid;
                    enterid = memberData.enterid;
                    name = memberData.name;
                }
                // A new MemberData carrying only these five fields is what openAppByType receives.
                memberData = new MemberData();
                memberData.name = name;
                memberData.mobile = UserSession.getInstance().getMobile();
                memberData.enter_code = enterCode;
                memberData.empid = empid;
                memberData.enterid = enterid;
                appController.openAppByType(openedApp, memberData, true, null);
            } else {
                finish();
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created before setValues, which calls findAppById on it.
        appController = new AppController(this);
        setContentView(R.layout.activity_buy_app_imme_open);
        initViews();
        setValues();
    }
    
    public void setValues() {
        // The app name from the "data" extra is inserted into the open_app_success message.
        appNameView.setText(getString(R.string.open_app_success, new StringBuilder().append(app.app_name).toString()));
         openedApp = appController.findAppById(app.app_id);
        if (openedApp == null) {
            ((TextView)findViewById(R.id.next)).setText(R.string.finish);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		} else {
			return false;
		}
	}


}
