/*
 * Receives the result of the code request sent by BindMobileClickListener. On code "0" it opens
 * the second registration screen with that listener's country code, mobile and login type, adds
 * any QR login data from the current activity's intent, and finishes that activity if asked. On
 * any other code it shows the server message as a toast.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import unnamed.ApiResult;
import unnamed.ProgressDialogTask;

class MobileCheckCallback implements ProgressDialogTask.OnResultListener {
    final BindMobileClickListener owner;

    MobileCheckCallback(BindMobileClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void finish(ApiResult apiResult) {
        if ("0".equals(apiResult.getCode())) {
            Bundle bundle = new Bundle();
            bundle.putString("coutryCode", this.owner.countryCode);
            bundle.putString("mobile", this.owner.mobile);
            // The login type is stored as its ordinal, so reordering LoginType's constants changes
            // the value stored here.
            bundle.putInt(AccountController.KEY_FROM, this.owner.loginType.ordinal());
            Context context = this.owner.controller.mContext;
            // QR data is copied only when the context is an Activity whose intent has that extra.
            if (context instanceof Activity && ((Activity) context).getIntent().hasExtra("qrCodeLoginData")) {
                bundle.putSerializable("qrCodeLoginData", ((Activity) this.owner.controller.mContext).getIntent().getSerializableExtra("qrCodeLoginData"));
            }
            AccountController.openRegister2Activity(this.owner.controller.mContext, bundle);
            BindMobileClickListener bindMobileClickListener = this.owner;
            if (bindMobileClickListener.finishOnSuccess) {
                Context context2 = bindMobileClickListener.controller.mContext;
                if (context2 instanceof Activity) {
                    ((Activity) context2).finish();
                    return;
                }
                return;
            }
            return;
        }
        this.owner.controller.toastToMessageInUIThread(apiResult.getMessage());
    }
}
