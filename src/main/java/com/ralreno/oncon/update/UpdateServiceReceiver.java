/*
 * Receives update broadcasts and uses the ALERTTYPE extra to show either an alert dialog on the
 * top activity or a toast, while "notification" is ignored. The dialog's buttons depend on
 * CANCELABLE, which is forced to "false" when ISENFORCE is "1", and on ALERT_INFO. ALERT_INFO
 * chooses between starting a download through UpdateController and opening the system screen that
 * allows installing unknown apps. onReceive stores the intent in a field that both show methods
 * read, so it must be set before they run.
 */
package com.ralreno.oncon.update;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.ToastMaker;

public class UpdateServiceReceiver extends BroadcastReceiver {
	/**
	 * Holds "true", "false" or another value; each case builds a different set of buttons in
	 * showAlertDialog.
	 */
	private String cancelable;//是否可取消
	private String title;
	private String content;
	private String url;
	private String alertInfo ;
	/**
	 * Set by onReceive before showAlertDialog or showToast reads its extras.
	 */
	Intent intent = null;
	private UpdateController updateController;
	public UpdateServiceReceiver(Context context) {
		// Fetched once here and used later by the dialog's button handlers.
		updateController = UpdateController.getInstance(context);
	}

	private void showAlertDialog() {
		Bundle bundle = intent.getExtras();
		// An enforced update overrides CANCELABLE: ISENFORCE "1" with CANCELABLE "true" still
		// yields a dialog that cannot be dismissed.
		if ("1".equals(bundle.getString("ISENFORCE"))) {
			cancelable = "false";
		} else {
			cancelable = bundle.getString("CANCELABLE");
		}
		title = bundle.getString("UPDATE_TITLE");
		content = bundle.getString("UPDATE_CONTENT");
		url = bundle.getString("UPDATE_URL");
		alertInfo=bundle.getString("ALERT_INFO");

		// 需要在栈顶activity对话框
		final Context context = MyApplication.getInstance().activityStack.currentActivity();
		// An AlertDialog needs an activity context rather than the application, so nothing is
		// shown when no activity is on top.
		if (context == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		// In the cancelable case, the positive button shows the setting label for unknownAppAlert
		// and the download label otherwise, and a "later" button only closes the dialog.
		if (cancelable.equalsIgnoreCase("true")) {
			builder.setCancelable(true);
				builder.setPositiveButton(
						alertInfo.equalsIgnoreCase("unknownAppAlert") && updateController != null ?
								context.getString(R.string.setting) : context.getString(R.string.download_now),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								// bUpdateAlert starts a download from UPDATE_URL, unknownAppAlert
								// opens the install permission screen, and any other ALERT_INFO
								// only closes the dialog.
								if (alertInfo.equalsIgnoreCase("bUpdateAlert") && updateController != null){
									updateController.download(url,0);
								} else if (alertInfo.equalsIgnoreCase("unknownAppAlert") && updateController != null){
									// Before Android 8.0 the unknown-sources switch is a global
									// security setting; from 8.0 it is granted per app, so this
									// package's own screen is opened.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
										Intent intent = new Intent();
										intent.setAction("android.settings.SECURITY_SETTINGS");
										context.startActivity(intent);
									} else {
										Uri packageURI = Uri.parse("package:" + context.getPackageName());
										Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
										context.startActivity(intent);
									}
									updateController.setInstallSettingOpened(true);
								}
							}
						});
				builder.setNegativeButton(
						context.getString(R.string.app_upd_later),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		} else if (cancelable.equalsIgnoreCase("false")) {
			// In the forced case there is no negative button, the dialog is not cancelable and
			// cancelKeyListener consumes Back, so the single positive button is the only way to
			// close it.
			builder.setCancelable(false);
			builder.setOnKeyListener(cancelKeyListener);
			builder.setPositiveButton(
					alertInfo.equalsIgnoreCase("unknownAppAlert") && updateController !=null ?
					context.getString(R.string.setting) : context.getString(R.string.download_now),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
									int which) {
					dialog.dismiss();
					if (alertInfo.equalsIgnoreCase("bUpdateAlert") && updateController != null){
						updateController.download(url,0);
					} else if (alertInfo.equalsIgnoreCase("unknownAppAlert") && updateController != null){
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
							Intent intent = new Intent();
							intent.setAction("android.settings.SECURITY_SETTINGS");
							context.startActivity(intent);
						} else {
							Uri packageURI = Uri.parse("package:" + context.getPackageName());
							Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
							context.startActivity(intent);
						}
						updateController.setInstallSettingOpened(true);
						// Unlike the cancelable branch, opening the install setting here also
						// sends a local com.exit.app broadcast.
						Intent i = new Intent();
						i.setAction("com.exit.app");
						AppUtil.sendLocalBroadcast(context, i);
					}
				}
			});
		} else {
			// Any other CANCELABLE value gets only a cancel button that closes the dialog.
			builder.setPositiveButton(context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		// If show throws, the exception is dropped and no dialog appears.
		try {
		builder.show();
		} catch (Exception e){

		}
	}

	private DialogInterface.OnKeyListener cancelKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the first Back key event is consumed; repeats from a held key (repeat count
			// above 0) and all other keys go to default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				// 告诉Android主控件已处理该事件
				return true;
			} else {
				return false;
			}
		}
	};

	private void showToast(Context context) {
		Bundle bundle = intent.getExtras();
		String content = bundle.getString("UPDATE_CONTENT");
		// The toast and its offset resource come from the application instance, not from the
		// context passed to onReceive.
		ToastMaker
				.makeText(MyApplication.getInstance(), content,
						Gravity.BOTTOM, 0,
						MyApplication.getInstance()
								.getResources()
								.getDimensionPixelSize(R.dimen.dp100), 0)
				.show();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored first because showAlertDialog and showToast read their extras from this field
		// rather than from a parameter.
		this.intent = intent;
		Bundle bundle = intent.getExtras();
		String alertType = bundle.getString("ALERTTYPE");
		try {
			// The match ignores case, so "AlertDialog" also shows the dialog; an unknown type does
			// nothing, and exceptions from either show method are logged below.
			if (alertType.equalsIgnoreCase("notification")) {
				// 通知类型不在此处理
			} else if (alertType.equalsIgnoreCase("alertdialog")) {
				showAlertDialog();
			} else if (alertType.equalsIgnoreCase("toast")) {
				showToast(context);
			}
		} catch (Exception e) {
			Log.w(AppSettings.logTag, e.getMessage(), e);
		}
	}
}
