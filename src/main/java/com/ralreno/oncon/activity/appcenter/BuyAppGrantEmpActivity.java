/*
 * Lets the user choose who an app is granted to before it is opened, then submits that choice. The
 * three radio buttons set grantType to "1", "2" or "3". The third button also starts a contact
 * picker, passing the current member map and launch code 21. When the picker sends a new intent
 * back, onNewIntent stores it and onResume passes its extras to restoreMembers, which rebuilds
 * memberIds. The next button calls ContactApi.setOpenGrant on a worker thread, then returns to the
 * UI thread to open BuyAppImmeOpenActivity and close the earlier purchase screens.
 */
package com.ralreno.oncon.activity.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppDataSync;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import unnamed.ApiResult;
import unnamed.ContactApi;

public class BuyAppGrantEmpActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton radioFirst;
    private RadioButton radioSecond;
    private RadioButton radioMembers;
    private com.ralreno.oncon.data.PersonAppData appData;
    /**
     * Sent as the first argument of setOpenGrant. It starts as "2", which is also the fallback
     * restoreMembers uses when the picker returns no members.
     */
    private String grantType = "2";
    /**
     * Comma-joined normalized member ids. It is filled only by restoreMembers and reset to empty
     * by the first two radio buttons.
     */
    private String memberIds = "";
    /**
     * Current picker selection, handed back to the picker as its starting state. A LinkedHashMap
     * keeps the order of putAll, so memberIds follows the map's iteration order.
     */
    private LinkedHashMap<String, Object> members = new LinkedHashMap<String, Object>();

    private void closeActivity() {
        finish();
    }

    /**
     * Called on every onResume with the current intent's extras. It acts only when the extras
     * carry launch 21, so the original launching intent is ignored.
     */
    private void restoreMembers(Bundle bundle) {
		// 21: returning from the member picker
		if (bundle.containsKey("launch")
				&& bundle.getInt("launch") == 21) {
			// Cleared first so the picker's result replaces the old selection instead of merging
			// with it.
			members.clear();
			if (bundle.containsKey("members")) {
				// 返回添加的成员
				members.putAll((HashMap<String, Object>) bundle
						.getSerializable("members"));
				
				// Joins the keys with commas, using i to skip the comma before the first key; for
				// example, keys "a" and "b" become normalizeId("a") + "," + normalizeId("b").
				Iterator<String> iterator = members.keySet().iterator();
				StringBuffer buffer = new StringBuffer();
				int i = 0;
				while (iterator.hasNext()) {
					if (i > 0) {
						buffer.append(",");
					}
					buffer.append(StringUtils.normalizeId(iterator.next()));
					i++;
				}
				memberIds = buffer.toString();
				// Label becomes the part_emp text followed by the member count in parentheses,
				// built from the mem_number string.
				radioMembers
						.setText(getString(R.string.part_emp)
								+ "("
								+ getString(R.string.mem_number, ""
										+ members.size()) + ")");
			} else {
				// No members key means nothing was picked, so the screen drops back to option 2
				// and re-checks the second radio button.
				grantType = "2";
				memberIds = "";

				radioFirst.setChecked(false);
				radioSecond.setChecked(true);
				radioMembers.setChecked(false);
				radioMembers.setText(R.string.part_emp);
			}
			// Clears the shared DataCenter once the picker's result has been read.
			DataCenter.getInstance().clearAll();
		}
		}
    
    public void initViews() {
        // Precondition: the launching intent must carry extras with a "data" PersonAppData,
        // because appData.app_id and app_type are read on submit.
        appData = (com.ralreno.oncon.data.PersonAppData)getIntent().getExtras().get("data");
        radioFirst = (RadioButton)findViewById(R.id.radioa);
        radioFirst.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Option 1 discards memberIds and resets the label but keeps the members map, so
                // reopening the picker still shows the earlier selection.
                grantType = "1";
                memberIds = "";
                radioMembers.setText(R.string.part_emp);
                radioFirst.setChecked(true);
                radioSecond.setChecked(false);
                radioMembers.setChecked(false);
            }
        });
        radioSecond = (RadioButton)findViewById(R.id.radiob);
        radioSecond.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                grantType = "2";
                memberIds = "";
                radioMembers.setText(R.string.part_emp);
                radioFirst.setChecked(false);
                radioSecond.setChecked(true);
                radioMembers.setChecked(false);
            }
        });
        radioMembers = (RadioButton)findViewById(R.id.radioc);
        radioMembers.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // memberIds is left as it is here; it is only replaced when the picker returns.
                grantType = "3";
                radioFirst.setChecked(false);
                radioSecond.setChecked(false);
                radioMembers.setChecked(true);
                
				Intent intent = new Intent(BuyAppGrantEmpActivity.this,
						ContactMsgCenterActivity2.class);
				// Same launch code that restoreMembers checks when this activity resumes with the
				// picker's intent.
				intent.putExtra("launch", 21);
				intent.putExtra("members", members);
				startActivity(intent);
            }
        });
    }

    public void onClick(View view) {
        int id = view.getId();
		if (id == R.id.common_title_TV_left_ll) {
			closeActivity();
		} else if (id == R.id.next) {
            showProgressDialog(R.string.wait, false);
            new Thread() {
                public void run() {
                    
                    // Blocking network call, so it runs on this worker thread.
                    final ApiResult result = new ContactApi(BuyAppGrantEmpActivity.this).setOpenGrant(grantType, MyApplication.getInstance().settings.getEnterCode(), memberIds, appData.app_id, appData.app_type);
                    
                    // The app data sync is started from the worker thread before the UI is
                    // updated.
                    if (result.isSuccess()) {
                        
                        // 开通成功后同步应用信息
                        AppDataSync.startSync();
                    }
                    // Dialog and navigation changes must run on the main thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideProgressDialog();
                            if (result.isSuccess()) {
                                Intent intent = new Intent(BuyAppGrantEmpActivity.this, BuyAppImmeOpenActivity.class);
                                intent.putExtra("data", appData);
                                startActivity(intent);
                                // Finishes the earlier screens of the purchase flow so that going
                                // back from the success screen does not return to them.
                                MyApplication.getInstance().activityStack.finishActivity(BuyAppAgreeTermActivity.class);
                                MyApplication.getInstance().activityStack.finishActivity(MoreAppDetailActivity.class);
                                MyApplication.getInstance().activityStack.finishActivity(MoreAppByClassActivity.class);
                                BuyAppGrantEmpActivity.this.finish();
                            } else {
                                toastToMessage(R.string.app_open_fail);
                            }
                        }
                    });
                    
                }
            }.start();
        }
    }
    
	/**
	 * Reads getIntent(), which onNewIntent may have replaced with the picker's result.
	 */
	protected void onResume() {
		super.onResume();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			restoreMembers(bundle);
		}
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // Without setIntent, onResume would keep seeing the original intent, and the picked
        // members would never be applied.
        setIntent(intent);
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_buy_app_grant_emp);
        initViews();
        setValues();
    }
    
    
    public void setValues() {
        
    }

    /**
     * Back closes the screen and consumes the event; every other key returns false without calling
     * super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		} else {
			return false;
		}
	}


}
