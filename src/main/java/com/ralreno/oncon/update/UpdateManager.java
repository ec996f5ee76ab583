/*
 * Runs the app's update check through a process-wide singleton. startUpdateDelayed and
 * checkForUpdate each start an UpdateCheckThread. That thread may sleep first, then asks the
 * server for version info and may fetch release notes for that version. It passes the result to
 * the UpdateController singleton, which acts only when hasNewVersion is true. The progress dialog
 * shown by checkForUpdate is shared with the thread, which has it dismissed on the UI thread when
 * the check ends.
 */
package com.ralreno.oncon.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.LoadingDialog;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.AppModuleTask;

/**
 * 升级管理
 *
 */
public class UpdateManager {

	/**
	 * Created lazily by the first getInstance call; the constructor stores the application
	 * context.
	 */
	private static UpdateManager instance;

	private UpdateController updateController;

	/**
	 * Used for toasts and string lookups; dialogs instead need the current activity.
	 */
	private Context appContext;

	/**
	 * Built in checkForUpdate on the current top activity and stays null if there was none; every
	 * method that uses it checks for null first.
	 */
	private LoadingDialog progressDialog;

	/* 标记是否已开始检查，置位后不再复位。 */
	private boolean checking = false;

	private UpdateManager() {
		this.appContext = MyApplication.getInstance()
				.getApplicationContext();
	}

	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	public UpdateController getUpdateController() {
		return updateController;
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The check thread calls this from its finally block, but the dialog may only be touched on
	 * the main thread, so the dismissal is posted to the top activity and skipped when there is
	 * none.
	 */
	public void dismissDialogOnUiThread() {
		try {
			Activity activity= MyApplication.getInstance().activityStack.currentActivity();
			if(activity!=null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Throwable e) {
							Log.exception(e);
						}

					}
				});
			}
		} catch (Throwable e) {
			Log.exception(e);
		}

	}

	public void setUpdateController(UpdateController updateController) {
		this.updateController = updateController;
	}

	public void showProgressDialog(int type, boolean cancelable) {
		// Returns at once when no dialog has been built yet or the dialog is already visible.
		if (progressDialog == null || progressDialog.isShowing()) {
			return;
		}
		progressDialog.setCancelable(cancelable);
		progressDialog.getWindow().setType(type);
		progressDialog.show();
	}

	public void checkUpdate(int type) {
		startUpdate(type);
	}

	public void startUpdate(int type) {
		startUpdateDelayed(type, 0);
	}

	public void startUpdateDelayed(int type, long delayMillis) {
		// checking is set once and never reset, so only the first call that passes this test
		// starts a thread; later calls do nothing, as do all calls while updates are disabled in
		// settings.
		if (!AppSettings.updateEnabled || checking) {
			return;
		}
		checking = true;
		try {
			new UpdateCheckThread(type, delayMillis).start();
		} catch (Exception e) {
		}
	}

	public void checkForUpdate() {
		// When MyApplication.debugFlagB is set, only the updating tip toast appears and no check
		// runs.
		if (MyApplication.debugFlagB) {
			Toast.makeText(appContext,
					appContext.getString(R.string.app_updateing_tip),
					Toast.LENGTH_LONG).show();
			return;
		}
		Activity activity= MyApplication.getInstance().activityStack.currentActivity();
		if(activity!=null) {
			progressDialog = new LoadingDialog(activity);
        }
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(appContext.getString(R.string.checking));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		// Unlike startUpdateDelayed, this path ignores both the checking flag and updateEnabled,
		// so each call starts a new check with type 0 and no delay.
		new UpdateCheckThread(0).start();
	}

	class UpdateCheckThread extends Thread {
		public UpdateCheckThread(int type) {
			this(type, 0);
		}

		public UpdateCheckThread(int type, long delayMillis) {
			this.type = type;
			this.delayMillis = delayMillis;
		}

		int type;

		long delayMillis;

		@Override
		public void run() {
			// 延时
			if (delayMillis > 0) {
				try {
					Thread.sleep(delayMillis);
				} catch (Throwable e) {
					Log.exception(e);
				}
			}
			try {
				// 一、与服务器通讯，获取版本信息
				ApiResult result = new ApiConstants(MyApplication.getInstance()).checkVersion();
				if (result.isSuccess()) {
					VersionInfo versionInfo = (VersionInfo) result
							.getObj();
					// Release notes are fetched only when settings allow it and the version string
					// is non-empty; if the fetch fails or returns non-String data, content is left
					// as checkVersion set it.
					if (AppSettings.loadVersionContent && versionInfo != null && !TextUtils.isEmpty(versionInfo.getVersion())) {
						AppModuleTask appModuleTask = new AppModuleTask(MyApplication.getInstance());
						ApiResult resultContent = appModuleTask.getVersionContent(versionInfo.getVersion());
						if (resultContent.isSuccess() && resultContent.getData() instanceof String) {
							String content = (String) resultContent.getData();
							versionInfo.content = content;
						}
					}

					// Stored on this manager so getUpdateController returns it later; it receives
					// the version info even when no newer version exists.
					updateController = UpdateController
							.getInstance(appContext);
					updateController.setVersionInfo(versionInfo);

					// 二、检查升级
					if (updateController.hasNewVersion()) {
						// type comes from the caller; checkForUpdate always passes 0.
						updateController
								.checkUpdate(type);
					}
				}
			} catch (Throwable e) {
				Log.exception(e);
			} finally {
				// Runs after success, failure or a thrown error alike, so the dialog from
				// checkForUpdate is dismissed even when the check breaks.
				dismissDialogOnUiThread();
			}
		}
	}

}
