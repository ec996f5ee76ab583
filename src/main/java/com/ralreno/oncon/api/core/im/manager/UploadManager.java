/*
 * Uploads files one at a time on its own background thread, taking FileInfo entries from a
 * priority queue. init must run before the thread starts, because uploads go through the
 * NetworkClient it builds. Files that need a thumbnail get a cover image: the cover is uploaded
 * first and the original only after the cover succeeds. Server results are written back onto the
 * FileInfo, and local copies go to the cache directory. Progress, completion and errors come
 * through one internal listener that forwards each event to a snapshot of the registered
 * listeners. quit ends the loop.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.FileInfo;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;

import unnamed.ApiResult;
import unnamed.NetworkClient;
import unnamed.UploadListener;

public class UploadManager extends Thread {

    /**
     * The order of uploads comes from FileInfo's natural ordering, not from insertion order.
     */
    private final PriorityBlockingQueue<FileInfo> mQueue = new PriorityBlockingQueue<FileInfo>();

    /**
     * Volatile, so a quit from another thread is seen by the run loop.
     */
    private volatile boolean mQuit = false;

    /**
     * Additions, removals and snapshots all synchronize on this list itself.
     */
    private ArrayList<UploadListener> mUploadListeners = new ArrayList<UploadListener>();

    private NetworkClient netIF;

    private Context context;

    public void init(Context context) {
        this.context = context;
        netIF = new NetworkClient(context);
    }

    /**
     * Synchronized with removeFile. A file whose local path is already queued is ignored, so the
     * first entry stays. A file already taken by the run loop is no longer queued and can be added
     * again.
     */
    public synchronized void addFile(FileInfo file) {

        try {
            if (file == null || mQueue == null) {
                return;
            }
            for (FileInfo fileInfo : mQueue) {
                if (TextUtils.equals(fileInfo.localPath, file.localPath)) {
                    return;
                }
            }
            mQueue.add(file);
        } catch (Throwable e) {
            Log.printThrowable(e);
        }

    }

    /**
     * Removes only the first queued entry with that path. An upload already in progress is not
     * affected.
     */
    public synchronized void removeFile(String localpath) {

        try {
            if (TextUtils.isEmpty(localpath) || mQueue == null) {
                return;
            }
            for (FileInfo fileInfo : mQueue) {
                if (TextUtils.equals(fileInfo.localPath, localpath)) {
                    mQueue.remove(fileInfo);
                    return;
                }
            }
        } catch (Throwable e) {
            Log.printThrowable(e);
        }
    }

    /**
     * The flag is set before the interrupt so that, once take is woken, the loop sees it and
     * returns. An upload already running finishes first, and the loop then stops on the flag.
     */
    public void quit() {
        mQuit = true;
        mQueue.clear();
        interrupt();
    }

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (!mQuit) {
            try {
                // Blocks until a file is queued.
                FileInfo file = mQueue.take();
                uploadFile(file);
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored and the loop waits again. Any other error
                // from an upload is printed and the next file is taken.
                if (mQuit) {
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null is ignored. The same listener added twice is notified twice.
     */
    public void addUploadListener(UploadListener listener) {
        if (mUploadListeners != null && listener != null) {
            synchronized (mUploadListeners) {
                mUploadListeners.add(listener);
            }
        }
    }

    public void removeUploadListener(UploadListener listener) {
        if (mUploadListeners != null && listener != null) {
            synchronized (mUploadListeners) {
                mUploadListeners.remove(listener);
            }
        }
    }


    /**
     * Passed to every NetworkClient upload, so all progress and result events from cover and
     * original uploads reach the registered listeners.
     */
    private UploadListener uploadListener = new UploadListener() {

        @Override
        public void onUploading(String fileId, long sendbyte, long allbyte) {
            notifyUploading(fileId, sendbyte, allbyte);
        }

        @Override
        public void onUploaded(String fileId, String resultCode, String resultDesc) {
            notifyUploaded(fileId, resultCode, resultDesc);
        }

        @Override
        public void onError(String fileId, String resultCode, String resultDesc) {
            notifyError(fileId, resultCode, resultDesc);
        }

    };

    private void notifyError(String fileId, String resultCode, String resultDesc) {
        try {

            if (mUploadListeners == null || mUploadListeners.size() == 0) {
                return;
            }

            // Listeners are called outside the lock on a copy, so one can remove itself during a
            // callback. A listener that throws ends delivery of that event to those after it.
            ArrayList<UploadListener> file2Listeners = new ArrayList<UploadListener>();
            synchronized (mUploadListeners) {
                file2Listeners.addAll(mUploadListeners);
            }

            for (UploadListener uploadListener : file2Listeners) {
                uploadListener.onError(fileId, resultCode, resultDesc);
            }
        } catch (Throwable e) {
            Log.printThrowable(e);
        }
    }

    private void notifyUploaded(String fileId, String resultCode, String resultDesc) {
        try {
            if (mUploadListeners == null || mUploadListeners.size() == 0) {
                return;
            }

            ArrayList<UploadListener> file2Listeners = new ArrayList<UploadListener>();
            synchronized (mUploadListeners) {
                file2Listeners.addAll(mUploadListeners);
            }

            for (UploadListener uploadListener : file2Listeners) {
                uploadListener.onUploaded(fileId, resultCode, resultDesc);
            }
        } catch (Throwable e) {
            Log.printThrowable(e);
        }
    }

    private void notifyUploading(String fileId, long sendbyte, long allbyte) {
        try {

            if (mUploadListeners == null || mUploadListeners.size() == 0) {
                return;
            }

            ArrayList<UploadListener> file2Listeners = new ArrayList<UploadListener>();
            synchronized (mUploadListeners) {
                file2Listeners.addAll(mUploadListeners);
            }

            for (UploadListener uploadListener : file2Listeners) {
                uploadListener.onUploading(fileId, sendbyte, allbyte);
            }
        } catch (Throwable e) {
            Log.printThrowable(e);
        }
    }

    /**
     * Returns the live list, not a copy; code that changes it should synchronize on it as the
     * methods here do.
     */
    public ArrayList<UploadListener> getUploadListener() {
        return mUploadListeners;
    }


    private void uploadFile(FileInfo file) {
        try {

            // If cover creation fails, the method returns without uploading anything. The error
            // has already been sent to listeners when thumbnail generation reported failure.
            if (file.needsThumbnail()) {
                createCoverImage(file);
                if (file.coverPath == null) {
                    return;
                }
                ApiResult apiResult = netIF.uploadLocalFileWithListener(file.coverPath, uploadListener);
                if (apiResult.isSuccess()) {
                    // 封面文件成功
                    file.remoteUrl = apiResult.getUrl();
                    // Cover results go to remoteUrl and remoteData. The cover is then copied into
                    // the cache directory under the name given by remoteData.
                    file.remoteData = (String) apiResult.getData();
                    FileUtils.copyFile(file.coverPath, PathUtils.getCacheDir() + file.remoteData, true);
                    // 原始文件大图
                    ApiResult orgApiResult = netIF.uploadLocalFileWithListener(file.localPath, uploadListener);
                    if (orgApiResult.isSuccess()) {
                        file.remoteNum = orgApiResult.getUrl();
                        file.offlineCount = (String) orgApiResult.getData();
                        FileUtils.copyFile(file.localPath, PathUtils.getCacheDir() + file.offlineCount, true);
                    }
                }

            } else {
                ApiResult result = netIF.uploadLocalFileWithListener(file.localPath, uploadListener);
                if (result.isSuccess()) {
                    file.remoteNum = result.getUrl();
                    file.offlineCount = (String) result.getData();
                    FileUtils.copyFile(file.localPath, PathUtils.getCacheDir() + file.offlineCount, true);
                }
            }


        } catch (Throwable e) {
            Log.printThrowable(e);
        }
    }


    /**
     * 生成封面图
     */
    private void createCoverImage(FileInfo file) {
        try {
            if (file.needsThumbnail()) {
                File originaFile = new File(file.localPath);
                // Every "/" becomes "@@@", so the whole source path turns into one file name in
                // the cache directory; for example, "/sdcard/a/b.jpg" becomes
                // "@@@sdcard@@@a@@@b.jpg".
                String newFileName = file.localPath.replace("/", "@@@");
                String coverPath = PathUtils.getCacheDir() + newFileName;
                File newFile = new File(coverPath);
                File dir = newFile.getParentFile();
                if (!dir.exists()) dir.mkdirs();
                if (ThumbnailUtils.createThumb(context, originaFile, newFile)) {
                    file.coverPath = coverPath;
                } else {
                    // Listeners get the local path as the file id and "1" as the result code;
                    // coverPath stays null, so uploadFile stops.
                    notifyError(file.localPath, "1", "create thumb fail");
                }
            }
        } catch (Throwable e) {
            Log.printThrowable(e);
        }
    }

}
