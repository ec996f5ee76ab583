/*
 * Shows one file from a message and either opens it or downloads it first, using a single button
 * whose label also serves as its state. onCreate chooses the local file: the path extra if it
 * points to a non-empty file, otherwise the download directory plus the url, which must resolve
 * inside that directory. A missing file is fetched on a background thread recorded in a static map
 * keyed by local path, so the same file is never fetched twice at once. Progress and completion
 * arrive as local broadcasts through finishNoti, and the handler turns them into label changes.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.MimeTypes;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.onloc.filehttp.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

import unnamed.NetworkClient;

public class FileShowActivity extends BaseActivity {
    private static final int MSG_DONE = 1;
    private static final int MSG_FAILED = 2;
    private static final int MSG_PROGRESS = 3;
    TextView nameView;
    TextView actionButton;

    /**
     * onClick compares the button text with these labels to decide what a tap does.
     */
    String openLabel = MyApplication.getInstance().getString(R.string.open_file);
    String retryLabel = MyApplication.getInstance().getString(R.string.download_fail_retry);
    String downloadingLabel = MyApplication.getInstance().getString(R.string.downloading);

    private String url;
    private String fileName;
    private String localPath;

    /**
     * Shared by all instances and guarded by synchronizing on the map itself. An entry exists only
     * while its download thread runs.
     */
    static HashMap<String, Thread> downloadThreads = new HashMap<String, Thread>();
    Fastdfs fastdfs;
    /**
     * 下载完成消息通知
     */
    OnNotiReceiver downloadedReceiver;
    OnNotiReceiver downloadingReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ONCON_DOWNLOADED_FILE");
        downloadedReceiver = new OnNotiReceiver();
        downloadedReceiver.bind("ONCON_DOWNLOADED_FILE", this);
        AppUtil.registerLocalReceiver(this, downloadedReceiver, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction("ONCON_DOWNLOADING_FILE");
        downloadingReceiver = new OnNotiReceiver();
        downloadingReceiver.bind("ONCON_DOWNLOADING_FILE", this);
        AppUtil.registerLocalReceiver(this, downloadingReceiver, intentFilter);

        Bundle args = getIntent().getExtras();
        url = args.getString("url");
        fileName = args.getString("name");
        localPath = args.getString("path");

        setContentView(R.layout.fileshow);

        File f = null;
        boolean downloaded = false;

        nameView = (TextView) findViewById(R.id.fileshow_name);
        nameView.setText(fileName);
        actionButton = (TextView) findViewById(R.id.fileshow_btn);

        if (!StringUtils.isEmpty(localPath)) {
            f = new File(localPath);
            // A zero-length file counts as not downloaded, so an empty leftover file is fetched
            // again.
            downloaded = f.exists() && f.length() > 0;
        }

        if (!downloaded) {
            String downloadDir = PathUtils.getDownloadDir();
            // The url is appended as a relative path under the download directory. isInsideDir
            // rejects any url whose canonical path leaves that directory, for example through ../
            // segments.
            localPath = downloadDir + url;
            f = new File(localPath);
            if (!isInsideDir(downloadDir, f)) {
                toastToMessage(R.string.cant_open_file);
                finish();
                return;
            }
            downloaded = f.exists() && f.length() > 0;
        }

        if (downloaded) {
            actionButton.setText(openLabel);

        } else if (!StringUtils.isEmpty(url)) {
            File parent = f.getParentFile();
            // Creates the target folder so the download has a place to write the file.
            if (!parent.exists()) {
                parent.mkdirs();
            }

            fastdfs = FastdfsFactory.create(this, FastdfsFactory.NetworkType.HTTP);
            startDownload();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.fileshow_btn) {
            // The current label selects the action: open the file, do nothing while downloading,
            // or retry after a failure.
            if (openLabel.equals(actionButton.getText())) {
                try {
                    startActivity(MimeTypes.buildOpenFileIntent(localPath));
                } catch (Exception e) {
                    Log.error(e);
                    toastToMessage(R.string.cant_open_file);
                }
            } else if (downloadingLabel.equals(actionButton.getText())) {

            } else if (retryLabel.equals(actionButton.getText())) {
                startDownload();
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test. Adding the separator keeps a base of /dl from matching /dl2/x. A null dir is treated
     * as an empty path, and an IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            Log.error(e);
            return false;
        }
    }

    /**
     * Shows the downloading label, then starts a thread only if none is registered for localPath.
     * A repeated call while one runs only changes the label and waits for the broadcasts.
     */
    private void startDownload() {
        actionButton.setText(downloadingLabel);

        synchronized (downloadThreads) {
        if (!downloadThreads.containsKey(localPath)) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    String url_ = NetworkClient.buildDownloadUrl(url);
                    boolean failed = false;
                    try {
                        // This thread signals only failure. MSG_DONE is sent from finishNoti when
                        // the finished broadcast arrives.
                        FileUtils.downloadFile(localPath, url_);
                    } catch (Exception e) {
                        failed = true;
                    } finally {
                        // The entry is removed in finally, so a failed download can be retried.
                        synchronized (downloadThreads) {
                            downloadThreads.remove(localPath);
                        }
                    }
                    if (failed) {
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                }
            };

            downloadThreads.put(localPath, t);
            t.start();
        }
        }
    }

    /**
     * Created with the activity, so it applies the background thread's messages to the button on
     * the UI thread.
     */
    private class DownloadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DONE:
                    actionButton.setText(openLabel);
                    break;
                case MSG_PROGRESS:
                    actionButton.setText((String) msg.obj);
                    break;
                case MSG_FAILED:
                    actionButton.setText(retryLabel);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private DownloadHandler handler = new DownloadHandler();

    @Override
    public void finishNoti(String notiData) {

        // notiData is split on |. Field 0 is the action and field 1 the local path. For progress,
        // fields 3 and 2 are divided: 50 and 200 give 0.25, formatted as 25%.
        final String data[] = notiData.split("\\|");
        // Notifications for other files are ignored.
        if (!localPath.equals(data[1])) {
            return;
        }
        if ("ONCON_DOWNLOADED_FILE".equalsIgnoreCase(data[0])) {
            handler.sendEmptyMessage(MSG_DONE);
        } else if ("ONCON_DOWNLOADING_FILE".equalsIgnoreCase(data[0])) {

            try {
                DecimalFormat df = new DecimalFormat("0%");
                handler.obtainMessage(MSG_PROGRESS, downloadingLabel + "("
                        + df.format(Float.parseFloat(data[3]) / Float.parseFloat(data[2]))
                        + ")").sendToTarget();
            } catch (Exception e) {
                // A progress message that cannot be parsed is treated as a failure and shows the
                // retry label.
                handler.sendEmptyMessage(MSG_FAILED);
            }

        }


    }

    @Override
    protected void onDestroy() {
        AppUtil.unregisterLocalReceiver(this, downloadedReceiver);
        AppUtil.unregisterLocalReceiver(this, downloadingReceiver);
        super.onDestroy();
    }


}
