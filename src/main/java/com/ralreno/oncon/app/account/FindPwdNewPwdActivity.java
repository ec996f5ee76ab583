/*
 * Final step of password recovery: shows the account taken from the intent, collects a new
 * password twice, and submits it with the verify code through AccountApi.findPassword on a
 * background task. Any edit in either field clears the error line, and an empty or mismatched
 * password shows a red error instead of submitting. On success a non-cancelable dialog leads to
 * the login screen; on failure the server message appears in the error line.
 */
package com.ralreno.oncon.app.account;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralreno.core.util.ClickUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.BaseController;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ApiResult;

public class FindPwdNewPwdActivity extends BaseActivity{

    public BaseController controller;
    TitleView titleView;
    TextView usernameView;
    TextView memoView;
    PasswordView newPwdView;
    PasswordView confirmPwdView;
    String username;
    String verifyCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews because findViewById finds views only after
        // setContentView; setValues then fills the username view that initViews found.
        initController();
        initContentView();
        initViews();
        setValues();
        setListeners();
    }

    public void initContentView() {
        setContentView(R.layout.app_account_findpwdnewpwd);
    }

    public void initController() {
        controller = new AccountController(this);
    }

    public void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        usernameView = (TextView) findViewById(R.id.username_value);
        memoView = (TextView) findViewById(R.id.memo);
        newPwdView = (PasswordView) findViewById(R.id.newpwd);
        confirmPwdView = (PasswordView) findViewById(R.id.confirmpwd);

        // One watcher shared by both fields clears the error text on any change, so an old error
        // disappears as soon as the user edits.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                memoView.setText("");
            }
        };
        newPwdView.setHint(R.string.newpwd);
        newPwdView.addTextWatcher(textWatcher);
        confirmPwdView.setHint(R.string.confirmpwd);
        confirmPwdView.addTextWatcher(textWatcher);
    }

    public void setValues() {
        verifyCode = getIntent().getStringExtra("verifyCode");
        // The account comes from the needChangemobile extra; if that extra is missing, username is
        // null and is passed to findPassword as is.
        username = getIntent().getStringExtra("needChangemobile");
        usernameView.setText(username);
    }

    public void setListeners() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            // Taps that ClickUtils.isFastClick flags are ignored, which keeps quick repeated taps
            // from starting extra reset tasks.
            if(ClickUtils.isFastClick()){
                return;
            }
            String newpwd = newPwdView.getPassword();
            String confirmpwd = confirmPwdView.getPassword();

            // getPassword trims, so a password of only spaces arrives here as an empty string.
            if(StringUtils.getLength(newpwd) <= 0){
                showError(getString(R.string.please_enter)+getString(R.string.newpwd));
                return;
            }

            // newpwd is never null here, since getPassword builds it from the EditText's text.
            if(!newpwd.equals(confirmpwd)){
                showError(getString(R.string.newpwd_confirmpwd_noequal));
                return;
            }

            // The third argument carries the verify code read from the intent, so
            // AccountApi.findPassword sends it with the request.
            new ResetPwdTask().execute(username, newpwd, verifyCode);
        }
    }

    /**
     * Sets the error text and turns it red; the watcher later clears the text but leaves the
     * color.
     */
    private void showError(String err){
        memoView.setText(err);
        memoView.setTextColor(getResources().getColor(R.color.yx_theme_red));
    }

    /**
     * 找回密码
     */
    class ResetPwdTask extends AsyncTask<String, Integer, ApiResult> {
        @Override
        protected ApiResult doInBackground(String... params) {
            ApiResult data = new ApiResult();
            try {
                AccountApi api = new AccountApi(FindPwdNewPwdActivity.this);
                // params follow the execute order: username, new password, verify code.
                data = api.findPassword(params[0],params[1],params[2]);
            } catch (Throwable e) {
                // Any Throwable from the call is logged and the result gets status "1", instead of
                // the task ending with an exception.
                data.setStatus("1");
                Log.error(e);
            }

            return data;
        }

        @Override
        protected void onPreExecute() {
            // The cancel listener is attached only when a dialog already exists. Cancelling the
            // dialog calls cancel(true), after which AsyncTask delivers onCancelled instead of
            // onPostExecute.
            if (progressDialog != null) {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }

            showProgressDialog(R.string.wait, true);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (result.isSuccess()) {
                AlertDialog dialog = new AlertDialog.Builder(FindPwdNewPwdActivity.this)
                        .setMessage(R.string.account_updpwd_success)
                        .setCancelable(false)
                        .setPositiveButton(R.string.account_login_imme, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccountController.openLoginActivity(FindPwdNewPwdActivity.this, null);
                            }
                        })
                        .show();
            } else {
                showError(result.getMessage());
            }
        }
    }
}
