package com.ralreno.oncon.barcode.core;

import android.app.Activity;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.WebUrlController;

import unnamed.QrCodeLoginData;

/**
 * Base of the scan result handlers: the scanning activity, messages to the user, the QR code
 * login (run on a LoginThread after prepareLogin) and the opening of scanned text.
 */
public abstract class ResultHandler {

	protected final Activity activity;
	protected final WebUrlController chatController;
	protected final AccountController accountController;

	public ResultHandler(Activity activity) {
		this.activity = activity;
		this.chatController = new WebUrlController(activity);
		this.accountController = new AccountController(activity);
	}

	protected void showMessage(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	protected void showErrorMessage(int resId) {
		Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
	}

	/** Shows the progress dialog that handleQrcodeLogin closes when it is done. */
	protected void prepareLogin() {
		accountController.showProgressDialog(R.string.wait, false);
	}

	protected class LoginThread extends Thread {
		public QrCodeLoginData loginData;

		@Override
		public void run() {
			accountController.handleQrcodeLogin(loginData);
		}
	}
}
