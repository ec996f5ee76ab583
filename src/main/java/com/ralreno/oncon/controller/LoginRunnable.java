/*
 * Runnable that, when run, asks the controller to show the verification dialog for a Login,
 * passing the session's country code, the held verifyCode and false.
 */
package com.ralreno.oncon.controller;

import unnamed.UserSession;

class LoginRunnable implements Runnable {
    final AccountController controller;
    final String verifyCode;
    final UserSession session;

    LoginRunnable(AccountController controller, UserSession session, String verifyCode) {
        this.controller = controller;
        this.session = session;
        this.verifyCode = verifyCode;
    }

    @Override
    public void run() {
        this.controller.showVerifyDialog(this.session.getCountryCode(), this.verifyCode, AccountController.LoginType.Login, false);
    }
}
