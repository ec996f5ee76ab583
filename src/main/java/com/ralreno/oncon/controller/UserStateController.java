package com.ralreno.oncon.controller;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

/** Reacts to a request made without a signed-in session: asks the user to log in again. */
public class UserStateController {

    public static void onUserMissing() {
        MyApplication app = MyApplication.getInstance();
        AccountController.showTokenInvalidDialog(app, app.getString(R.string.session_invalid_relogin));
    }
}
