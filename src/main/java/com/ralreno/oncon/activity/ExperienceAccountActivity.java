/*
 * Shows a popup of experience accounts. Choosing one tears down the current session on a worker
 * thread and then opens the login screen with the chosen account's name and password as extras.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.data.ExperienceAccountData;
import com.ralreno.oncon.widget.AccountPopup;

import java.util.ArrayList;

import unnamed.UserSession;

public class ExperienceAccountActivity extends BaseActivity {

  private AccountPopup accountPopup;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initContentView();
  }

  public void initContentView() {
    setContentView(R.layout.activity_experience_account);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    if (v.getId() == R.id.experience_account_btn) {
      // The popup and its listener are created on the first click only, then reused on later
      // clicks.
      if (accountPopup == null) {
        accountPopup = new AccountPopup(this);
        accountPopup.setOnAccountSelectListener(new AccountPopup.OnAccountSelectListener() {
          @Override
          public void onSelect(int position) {
            accountPopup.dismiss();
            // position indexes the popup's own account list, and the name and password come from
            // that same entry.
            ArrayList<ExperienceAccountData> accountList = accountPopup.getAccounts();
            String username = accountList.get(position).accountName;
            String password = accountList.get(position).accountPassword;
            // Shown before the thread starts; the thread's finally block hides it.
            showProgressDialog(R.string.wait, false);
            loginExperienceAccount(username, password);
          }
        });
      }
      accountPopup.showAt(findViewById(R.id.experience_account_btn));
    }
  }

  private void loginExperienceAccount(final String username, final String password) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // If any teardown step throws, the remaining steps are skipped and the error is logged,
          // but the finally block still opens login.
          AppUtil.stopBackgroundServices();
          AppUtil.clearImConnection(true, false);
          AppUtil.startNvService();
          AppUtil.cancelNotifications();
          AppUtil.stopChatServiceIfNeeded();
          UserSession.getInstance().clearSession();
          UserSession.getInstance().clearCache();
          ImCoreManager.release();
          if (ImData.isInitialized()) {
            ImData.getInstance().clearAll();
          }
          AppUtil.stopMyServiceIfNeeded(MyApplication.getInstance());
          removeWeiboAuthors();
          MyApplication.getInstance().settings.setLogined(Boolean.FALSE);
        } catch (Exception e) {
          Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        } finally {
          Looper.prepare();
          hideProgressDialog();
          Intent intent = AppUtil.getLoginIntent(ExperienceAccountActivity.this);
          // The chosen credentials travel to the login screen as the extras "username" and
          // "password".
          intent.putExtra("username", username);
          intent.putExtra("password", password);
          startActivity(intent);
        }
      }
    }).start();
  }
}
