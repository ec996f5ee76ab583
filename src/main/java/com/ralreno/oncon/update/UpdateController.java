/*
 * Checks a server-supplied VersionInfo against the installed version and, when an update applies,
 * downloads the APK and offers to install it. checkUpdate first reuses a finished download whose
 * size and SHA-256 match; otherwise it sends local ACTION_APPUPDATE broadcasts that describe a
 * dialog or toast for a receiver to show. startDownload runs download on a new thread, where a
 * DownloadTask listener reports progress to a progress dialog and, through the handler, to a
 * status-bar notification. It also verifies the checksum, retries once and finally posts
 * MSG_DOWNLOAD_DONE. That message opens a ConfirmDialog whose install button requests the install
 * permission and launches the package installer. setVersionInfo must be called before checkUpdate
 * or download, since both read versionInfo.
 */
package com.ralreno.oncon.update;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.HashUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.util.FaceUtils;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.NotificationHelper;
import com.ralreno.oncon.widget.ConfirmDialog;
import com.ralreno.oncon.widget.ToastMaker;
import com.ralreno.oncon.widget.UpdateProgressDialog;
import com.ralreno.oncon.widget.YxToast.ToastWrapper;

import java.io.File;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import unnamed.DownloadTask;
import unnamed.NetworkUtil;
import unnamed.PermissionResultHandler;

public class UpdateController {
	/**
	 * Local broadcast action used by every alert this class raises; the ALERTTYPE extra says
	 * whether the receiver should show an "alertdialog", a "toast" or a "notification".
	 */
	public static final String ACTION_APPUPDATE = "com.ralreno.rhtx.action.APPUPDATE";
	public static final String TAG ="c";

    /**
     * Buffer handed to DownloadTask: 50 × 1024 = 51,200 bytes.
     */
    static final int BUFFER_SIZE = 50 * 1024;
    /**
     * Message codes for the handler below. The handler also handles what 0 (progress, with arg1 as
     * bytes loaded and arg2 as total bytes) and what 1 (remove the notification).
     */
    static final int MSG_DOWNLOAD_DONE = 100;
    static final int MSG_DOWNLOAD_FAILED = 101;
    static final int MSG_APK_INVALID = 102;
    static final int MSG_DIALOG_FAILED = 105;


    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    int status;

    /**
     * Last download progress in percent (0 to 100), set by the handler's progress case and read by
     * showNotification for the notification's progress bar.
     */
    double progressPercent;

    File downloadFile;
    File installFile;


	private boolean checking=false;//是否正在进行版本检查

	//未能下载成功，设置一个计数
	int retryCount=0;

    /**
     * Fetched lazily by showNotification, so cancelNotification does nothing until a notification
     * has been shown.
     */
    private NotificationManager notificationManager;
    Notification notification;
    /**
     * Created on the first notification and reused for every later one.
     */
    PendingIntent contentIntent;

    /**
     * One task reused by every download; download overwrites its savePath, url, bufferSize and
     * listener each time.
     */
    DownloadTask downloader = new DownloadTask();
    // 是否下载
    public boolean downloading = false;

    /**
     * Created by the first getInstance call, whose context is kept for all later string lookups,
     * broadcasts and activity starts.
     */
    private static UpdateController instance;
    // 进度框
    private UpdateProgressDialog progressDialog;
    // 网络
    private static NetworkUtil mainMobile;
    /**
     * The server's answer; null means no version check result is available.
     */
    private VersionInfo versionInfo;
    private Context context;

    private UpdateController(Context context) {
        this.context = context;
    }

    /**
     * Runs on the thread started by startDownload. It requires a non-null versionInfo, and its
     * type argument decides whether progress also goes to the notification (0) or only to the
     * progress dialog.
     */
    public void download(String link, final int type) {
    	// The current activity is used only to show the progress dialog on its UI thread.
    	final Activity activity = MyApplication.getInstance().activityStack.currentActivity();
		// 判断是否有sd卡
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Without mounted external storage no download is tried; a non-cancelable
			// "noSdKardAlert" dialog is broadcast instead.
			Intent intent = new Intent(ACTION_APPUPDATE);
			intent.putExtra("ALERTTYPE", "alertdialog");
			intent.putExtra("CANCELABLE", "false");
			intent.putExtra("UPDATE_TITLE", context.getString(R.string.update_dialog_title));
			intent.putExtra("ALERT_INFO", "noSdKardAlert");
			intent.putExtra("UPDATE_CONTENT", context.getString(R.string.update_nosdcard));
			intent.putExtra("UPDATE_URL", "");
			intent.putExtra("ISENFORCE", versionInfo.getEnforce());
			AppUtil.sendLocalBroadcast(context, intent);
			return;
		}
		if (!URLUtil.isNetworkUrl(link)) {
			return;
		}
		try {
			// Forced updates ("1") show the progress dialog; it is created once and reused, and is
			// dismissed on completion or error.
			if ("1".equals(versionInfo.getEnforce())) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog == null) {
							progressDialog = new UpdateProgressDialog(activity);
						}
						progressDialog.show();
					}
				});
			}

			UpdateConnection connection = new UpdateConnection();
			connection.connect(link, "get");

			// The same path that checkUpdate later checks, so a finished download can be reused
			// without downloading again.
			final String apkPath = getApkPath(versionInfo);

			downloadFile = new File(apkPath);
			// Clears a cancel left over from an earlier download, which would otherwise set paused
			// on the first progress callback.
			MyApplication.stopDownload = false;
			downloader.savePath = apkPath;
			downloader.url = link;
			downloader.bufferSize = BUFFER_SIZE;
			/* 用于自动更新 */
			downloader.listener = new DownloadTask.Listener() {

		         @Override
		         public void onProgress(long totalSize, long hasLoadSize) {
		             if (AppSettings.showUpdateProgress) {
		                 // Rounds the fraction to two decimals before multiplying by 100. For
		                 // example, 512,000 of 1,024,000 bytes gives 0.5, then 0.50, then 50.0,
		                 // and 1 of 3 gives 0.33, then 33.0.
		                 double progressPercent = new BigDecimal((double) hasLoadSize / totalSize).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100;
		                 if (progressDialog != null) {
		                     Message msg = new Message();
		                     // Code 1000 goes to the progress dialog's own handler with the whole
		                     // percent in arg1, not to this class's handler.
		                     msg.what = 1000;
		                     msg.arg1 = (int) (progressPercent);
		                     progressDialog.handler.sendMessage(msg);
		                 }

		             }
		             new NetworkUtil(MyApplication.getInstance());

		             // Only type 0 feeds the notification. Both sizes are cast to int for arg1 and
		             // arg2, and the handler's case 0 turns them back into a percentage.
		             if (type == 0) {
		                 Message msg = new Message();
		                 msg.what = 0;
		                 msg.arg1 = (int) hasLoadSize;
		                 msg.arg2 = (int)totalSize;
		                 handler.sendMessage(msg);
		             }

		             // 下载被取消时暂停下载
		             if (MyApplication.stopDownload) {
		                 // A cancel request is passed on by setting paused on the task, checked on
		                 // each progress callback.
		                 downloader.paused = true;
		             }
		         }

		         @Override
		         public void onComplete() {
		        	 // Counts completions since the download began: the first completion makes it
		        	 // 1 and the one after a retry makes it 2.
		        	 retryCount++;

		             // 更新界面
		             if ("1".equals(versionInfo.getEnforce())) {
		                 if (progressDialog != null) {
		                     progressDialog.dismiss();
		                 }
		             }

		             File file = new File(apkPath);
		            // The file passes when the server gave no checksum, or when its SHA-256 digest
		            // equals the given checksum.
		            boolean canInstall =
		                TextUtils.isEmpty(versionInfo.checksum) || versionInfo.checksum.equals(HashUtil.getFileDigest(file, HashUtil.Algorithm.SHA256));
		            if (canInstall) {
		                Message msg = Message.obtain();
		                msg.what = MSG_DOWNLOAD_DONE;
		                msg.obj = file;
		                handler.sendMessage(msg);
		            } else {
		                // A first mismatch (count 1) deletes the file and downloads again; a
		                // second mismatch (count 2) posts MSG_APK_INVALID instead of installing.
		                if (retryCount<=1) {//未下载成功，重新下载一次
		                	file.delete();
		                	downloader.start(versionInfo.getVersion());
						} else {
							handler.sendEmptyMessage(MSG_APK_INVALID);
						}

		            }
		         }

		         @Override
		         public void onError() {
		             // Any download error shows the failure toast. For a forced update, it also
		             // dismisses the progress dialog and sends the "com.exit.app" local broadcast.
		             handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);

		             if ("1".equals(versionInfo.getEnforce())) {
		                 if (progressDialog != null)
		                     progressDialog.dismiss();
		                 Intent intent = new Intent();
		                 intent.setAction("com.exit.app");
		                 AppUtil.sendLocalBroadcast(context, intent);
		             }
		         }
		     };
			// Reset before each start so that every download gets exactly one checksum retry.
			retryCount = 0;
			downloader.start(versionInfo.getVersion());
		} catch (Exception e) {
			Log.exception(e);
			handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
			if ("1".equals(versionInfo.getEnforce())) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Intent intent = new Intent();
						intent.setAction("com.exit.app");
						AppUtil.sendLocalBroadcast(context, intent);
					}
				});
			}
		} finally {
			// Clears the flag that startDownload set, once download returns, whether it returned
			// early, threw, or returned after calling downloader.start.
			MyApplication.updateDownloading = false;
		}
	}

    /* 用于app更新 */
    public void startDownload(final String path, final int type) {//path 是url
        // download does storage and network work, so it runs on its own thread; the flag is set
        // inside that thread just before the call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication.updateDownloading = true;

                download(path,type);

            }
        }).start();
    }


    /**
     * Created with no looper argument, so it runs on the looper of the thread that creates the
     * controller. Download-thread callbacks reach that thread through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Removes the update notification.
                    cancelNotification();
                    break;
              //ui事件处理过程里面不能有耗时操作
              case MSG_DOWNLOAD_DONE:
                  // The progress notification is removed before the install prompt. The prompt
                  // reads, for example, app name + "v3.2.1" + the ready text + the install-now
                  // question.
                  cancelNotification();
                  final File f = (File) msg.obj;
                  String msgDesc = context.getString(R.string.app_name) + "v" + versionInfo.getVersion() + context.getString(R.string.app_upd_down_ready) + "，" + context.getString(R.string.app_upd_install_imme_alert);
                  // The dialog is attached to whichever activity is on top when the message
                  // arrives.
                  ConfirmDialog dialog = new ConfirmDialog(MyApplication.getInstance().activityStack.currentActivity());
                  dialog.setMessage(msgDesc);
                  // Forced updates hide the "later" button (4 is View.INVISIBLE), leaving install
                  // as the only choice; that button does not dismiss the dialog.
                  if ("1".equals(versionInfo.getEnforce())) {
                          dialog.setNegativeVisibility(4);
                          dialog.setPositiveButton(R.string.app_upd_install_imme, new DialogInterface.OnClickListener() {

                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                  /**
                                   * 新版本安装
                                   * */
                                  installWithPermission(f);


                              }
                          });
                  } else {

                          // Optional updates dismiss the dialog before installing, or just dismiss
                          // it on "later".
                          dialog.setPositiveButton(R.string.app_upd_install_imme, new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {

                                  dialog.dismiss();
                                  /**
                                   * 新版本安装
                                   * */
                                  installWithPermission(f);

                              }
                          });
                          dialog.setNegativeButton(R.string.app_upd_later, new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                  dialog.dismiss();
                              }
                          });

                  }
                  dialog.show();
                  
                  break;
              case MSG_DIALOG_FAILED:
                  // Replaces the progress notification with one that shows the failure text.
                  cancelNotification();
                  showNotification(context.getString(R.string.update_failed));

                  break;
              case MSG_DOWNLOAD_FAILED:
                  ToastWrapper.makeTextFromResource(context, R.string.update_failed, Toast.LENGTH_LONG).show();
                  break;
              case MSG_APK_INVALID:
                  ToastWrapper.makeTextFromResource(context, R.string.apk_file_not_Integrated, Toast.LENGTH_LONG).show();
                  break;
              case 0:
                  // Turns byte counts into a percentage. For example, 3,000,000 of 12,000,000
                  // gives 0.25, then 25.0, shown as "25%". The field is updated so the
                  // notification's bar matches the text.
                  double fraction = (double) msg.arg1 / msg.arg2;
                  BigDecimal b = new BigDecimal(fraction);
                  progressPercent = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100;
                  // Uses the default locale's number format with at most two fraction digits, so
                  // 25.0 is shown as "25".
                  NumberFormat numberFormat = NumberFormat.getNumberInstance();
                  numberFormat.setMaximumFractionDigits(2);
                  String result = numberFormat.format(progressPercent);
                  
                  showNotification(String.format(context.getString(R.string.update_updating), result + "%"));

                  break;
              default:
                  break;
            }
        }
    };

    // 进度条的键盘触屏事件--屏蔽物理返回按键
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes only the first BACK press (repeat count 0); every other key, and repeated
            // BACK events, pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * Lazily creates the single instance; later calls ignore their context argument.
     */
    public static UpdateController getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateController(context);
            mainMobile = new NetworkUtil(context);
        }
        return instance;
    }

    /** The user was sent to the settings that allow installing from unknown sources. */
    public boolean installSettingOpened;

    /**
     * Only stores the flag; nothing in this class reads it.
     */
    public void setInstallSettingOpened(boolean opened) {
        installSettingOpened = opened;
    }

    /** The server offers a version newer than the installed one. */
    public boolean hasNewVersion() {
        // True only when a result exists, its version is non-empty, and VersionInfo.isVersionNewer
        // ranks it above the installed AppSettings.appVersion.
        return versionInfo != null && !TextUtils.isEmpty(versionInfo.getVersion())
                && VersionInfo.isVersionNewer(AppSettings.appVersion, versionInfo.getVersion());
    }

    public boolean hasVersionInfo() {
        // Reports only whether a check result is stored, not whether it offers an update.
        if (versionInfo == null) {
            return false;
        }
        return true;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    /**
     * Only stores the flag; nothing in this class reads it.
     */
    public void setChecking(boolean checking) {
		this.checking = checking;
	}
    
    /**
     * 检查更新：0 为手动检查（给出提示），1 为自动检查
     */
    public void checkUpdate(int msgWhat) {
        // One intent collects the extras for whichever broadcast the chosen branch sends.
        Intent intent = new Intent(ACTION_APPUPDATE);
		String localVersion = AppSettings.appVersion;

        switch (msgWhat) {
            // Manual check (0). A null result gives the network-timeout toast. An empty version or
            // URL, or a version equal to the installed one, gives the no-update toast. Otherwise a
            // valid local APK goes straight to the install prompt, and if there is none the update
            // dialog is shown. Here any differing version string counts as an update.
            case 0:
            	if (versionInfo == null) {
                    showNetworkTimeoutToast(intent);
                } else if (TextUtils.isEmpty(versionInfo.getVersion()) || TextUtils.isEmpty(versionInfo.getUpdateUrl()) || localVersion.equals(versionInfo.getVersion())) {
                    showNoUpdateToast(intent);
                } else {
                    String apkPath = getApkPath(versionInfo);
                    File apkFile = new File(apkPath);
                    boolean canInstall = isDownloadValid(versionInfo, apkPath);
                    if (canInstall) {
                    	handler.obtainMessage(MSG_DOWNLOAD_DONE, apkFile).sendToTarget();
                    } else {
                        showUpdateDialog(intent);
                    }
                
                }
                break;
            // Automatic check (1). Nothing is shown unless the server version differs and
            // isVersionNewer confirms it is newer, and the update is forced or auto-update is on
            // in the settings. Any other msgWhat value does nothing.
            case 1:
                if (versionInfo != null && !StringUtils.checkStrIsNull(versionInfo.getVersion()) && !localVersion.equals(versionInfo.getVersion())) {
                    // 比较两个version
                    boolean versionFlag = VersionInfo.isVersionNewer(localVersion, versionInfo.getVersion());
                    boolean isEnforce = "1".equals(versionInfo.getEnforce());

                    // checkLocalFile reads these extras back from the same intent, so "info" and
                    // "localFilePath" must be set before it is called.
                    intent.putExtra("appversion", versionInfo.getVersion());
                    intent.putExtra("url", versionInfo.getUpdateUrl());
                    intent.putExtra("info", versionInfo);
                    intent.putExtra("localFilePath", getApkPath(versionInfo));
                    intent.putExtra("isforce", versionInfo.getEnforce());
                    
                    
                    if (versionFlag && (isEnforce || MyApplication.getInstance().settings.isAutoUpdate())) {
                        checkLocalFile(intent);
                    }
                }
        }
    }


    /**
     * A file is valid only if it exists, is non-empty, and its length equals the size recorded in
     * the settings for that version. After that, the checksum rule used in onComplete also
     * applies.
     */
    private boolean isDownloadValid(VersionInfo familyVersion, String filePath) {
        if (familyVersion == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
    
        boolean canInstall = false;
        
        File file = new File(filePath);
        if (file.exists() && file.length() > 0
            && file.length() ==
            MyApplication.getInstance().settings.getInstallApkFileSize(familyVersion.getVersion())) {
            canInstall = TextUtils.isEmpty(familyVersion.checksum)
                || familyVersion.checksum.equals(HashUtil.getFileDigest(file, HashUtil.Algorithm.SHA256));
        }
        return canInstall;
    }

	/**
	 * Rebuilds the version and path from the intent extras. A valid file goes to the install
	 * prompt and anything else to the update dialog; an exception is only logged, so nothing is
	 * shown.
	 */
	private void checkLocalFile(Intent intent) {
        try {
            VersionInfo info = (VersionInfo) intent.getSerializableExtra("info");
            String localFilePath = intent.getStringExtra("localFilePath");
            File file = new File(localFilePath);
            boolean canInstall = isDownloadValid(info, localFilePath);
            if (canInstall) {
                handler.obtainMessage(MSG_DOWNLOAD_DONE, file).sendToTarget();
            } else {
                showUpdateDialog(intent);
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }
	
	/**
	 * Does nothing while versionInfo is null. The dialog is cancelable, and the server's
	 * description is appended after a blank line when present.
	 */
	private void showUpdateDialog(Intent intent) {
        if (versionInfo != null) {
            intent.putExtra("ALERTTYPE", "alertdialog");
            intent.putExtra("CANCELABLE", "true");
            intent.putExtra("UPDATE_TITLE", context.getString(R.string.app_upd_noti));
            intent.putExtra("ALERT_INFO", "bUpdateAlert");
            String description = context.getString(R.string.app_upd_noti_desc);
            if (!TextUtils.isEmpty(versionInfo.getDescription())) {
                description += "\n\n" + versionInfo.getDescription();
            }
            intent.putExtra("UPDATE_CONTENT", description);
            intent.putExtra("UPDATE_URL", versionInfo.getUpdateUrl());
            intent.putExtra("ISENFORCE", versionInfo.getEnforce());

            AppUtil.sendLocalBroadcast(context, intent);
        }
	}

    /**
     * No separator is inserted, so the path is downloadDir followed directly by the version and
     * ".apk"; for example, version "3.2.1" ends in "3.2.1.apk".
     */
    private String getApkPath(VersionInfo version) {
        return FaceUtils.downloadDir+ version.getVersion()+".apk";
    }
    /**
     * Broadcasts a toast saying the check timed out.
     */
    private void showNetworkTimeoutToast(Intent intent) {
        intent.putExtra("ALERTTYPE", "toast");
        intent.putExtra("UPDATE_CONTENT", context.getString(R.string.update_networktimeout));
        AppUtil.sendLocalBroadcast(context, intent);
    }

    /**
     * Broadcasts a toast saying no update is available.
     */
    public void showNoUpdateToast(Intent intent) {
        intent.putExtra("ALERTTYPE", "toast");
        intent.putExtra("UPDATE_CONTENT", context.getString(R.string.update_noupdate));
        AppUtil.sendLocalBroadcast(context, intent);
    }

    /**
     * 安装程序（指定本地路径）
     */
    private void installWithPermission(final File toUpdate) {
        // A null or missing file does nothing. Otherwise, the path is saved under
        // "DOWNLOADFILEPATH" in "APP_INFOS" (commit writes it synchronously) before the install
        // permission is requested.
        try {
            if (toUpdate != null && toUpdate.exists()) {
                // 保存下载文件路径
                SharedPreferences settings= context.getSharedPreferences("APP_INFOS", Context.MODE_PRIVATE);
                settings.edit().putString("DOWNLOADFILEPATH", toUpdate.getAbsolutePath()).commit();

                // Asks for REQUEST_INSTALL_PACKAGES on the current activity, with
                // PermissionResultHandler intercepting the request; the installer starts only in
                // onGranted.
                XXPermissions.with(MyApplication.getInstance().activityStack.currentActivity())
                        .permission(Manifest.permission.REQUEST_INSTALL_PACKAGES).interceptor(new PermissionResultHandler())
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // A partial grant stops here, and no installer is started.
                                if (!all){
                                    return ;
                                }
                                try{
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    String type = getMimeType(toUpdate);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致，参数3  共享的文件
                                        intent.setClassName("com.android.packageinstaller",
                                                "com.android.packageinstaller.InstallStart");
                                        Uri apkUri =
                                                FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", toUpdate);
                                        intent.setDataAndType(apkUri, type);
                                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                        Uri uri = Uri.fromFile(toUpdate);
                                        intent.setDataAndType(uri, type);
                                    } else {
                                        intent.setClassName("com.android.packageinstaller",
                                                "com.android.packageinstaller.PackageInstallerActivity");
                                        Uri uri = Uri.fromFile(toUpdate);
                                        intent.setDataAndType(uri, type);
                                    }
                                    // Removes the progress notification before handing over to the
                                    // installer.
                                    cancelNotification();
                                    context.startActivity(intent);
                                }catch (Throwable e){
                                    // Any failure here, such as the named installer component
                                    // being absent, falls back to installApk, which does not name
                                    // a component on API 23 and above.
                                    installApk(toUpdate);

                                    Log.exception(e);

                                }
                            }
                        });


            }
        } catch (Exception e) {
            Log.exception(e);
        }

    }
    /**
     * Launches the installer without the permission request; on API 23 and above it lets the
     * system pick the handler. If that also fails, a centered short toast is shown and the error
     * is logged.
     */
    private void installApk(File toUpdate) {
        try{
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String type = getMimeType(toUpdate);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致，参数3  共享的文件
                Uri apkUri =
                        FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", toUpdate);
                intent.setDataAndType(apkUri, type);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                Uri uri = Uri.fromFile(toUpdate);
                intent.setDataAndType(uri, type);
            } else {
                intent.setClassName("com.android.packageinstaller",
                        "com.android.packageinstaller.PackageInstallerActivity");
                Uri uri = Uri.fromFile(toUpdate);
                intent.setDataAndType(uri, type);
            }
            cancelNotification();
            context.startActivity(intent);
        }catch (Throwable e){
            ToastMaker.makeText(MyApplication.getInstance(), "未找到对应的安装程序", Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();

            Log.exception(e);

        }
    }

    private String getMimeType(File fileUrl) {
        String type = null;
        if (fileUrl != null && fileUrl.exists()) {
            String fileName = fileUrl.getName();
            String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
            if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
                type = "audio"; // 音频;
            } else if (end.equals("3gp") || end.equals("mp4")) {
                type = "video"; // 视频
            } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
                type = "image"; // 图片
            } else if (end.equals("apk")) {
                type = "application/vnd.android.package-archive";
            } else {
                type = "*"; // 未定义类型
            }
            if (!end.equals("apk")) {
                type += "/*";
            }
            return type;
        } else {
            return null;
        }
    }

    /**
     * Posts or replaces the update notification with the given text and a progress bar of
     * progressPercent rounded to a whole number out of 100.
     */
    private void showNotification(String msgDesc) {
        Intent intent = new Intent(UpdateController.ACTION_APPUPDATE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("ALERTTYPE", "notification");

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (contentIntent == null) {
            // Created once with FLAG_IMMUTABLE from an intent limited to this app's package, and
            // reused for every later notification.
            contentIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationCompat.Builder builder = NotificationHelper.createOtherBuilder(MyApplication.getInstance());
        builder.setSmallIcon(R.drawable.ic_noti) // 设置状态栏里面的图标（小图标）
        .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msgDesc)
                .setProgress(100, (int)Math.round(progressPercent), false)
                .setContentIntent(contentIntent); // 设置图标的意图
        notification = builder.build();
        // The fixed id makes each progress update replace the previous notification;
        // cancelNotification removes it by the same id.
        notificationManager.notify(3023, notification);
    }

 // 移除提示和进度
    private void cancelNotification() {
        // Does nothing if no notification has been shown yet, because the manager is fetched only
        // in showNotification.
        if (notificationManager != null) {
            notificationManager.cancel(3023);
        }
    }
}
