/*
 * Dialog button handler that dismisses the dialog and asks the server to send a verification code
 * to the chosen mobile number. It hands the result to MobileCheckCallback, which reads this
 * object's fields.
 */
package com.ralreno.oncon.controller;

import android.content.DialogInterface;

import unnamed.RequestTask;

class BindMobileClickListener implements DialogInterface.OnClickListener {
    final AccountController controller;
    final AccountController.LoginType loginType;
    final String countryCode;
    final String mobile;
    final boolean finishOnSuccess;

    BindMobileClickListener(AccountController controller, String countryCode, String mobile, AccountController.LoginType loginType, boolean finishOnSuccess) {
        this.controller = controller;
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.loginType = loginType;
        this.finishOnSuccess = finishOnSuccess;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // With country code "0086" only the bare mobile is sent; with any other code, the code
        // string is put in front of the number.
        new RequestTask(this.controller.mContext, new MobileCheckCallback(this)).sendCode(this.countryCode.equals("0086") ? this.mobile : this.countryCode + this.mobile);
    }
}
