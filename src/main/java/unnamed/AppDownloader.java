/*
 * Downloads a URL to a file on a new thread per call. A static synchronized set of URLs in
 * progress is shared by all instances, so the same URL cannot be started twice at once. download
 * claims the URL, works out the file name and starts the thread, which streams the body to disk
 * and reports to the listener. The thread always releases the URL and clears the downloading flag
 * when it ends.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用安装包的下载. 每个地址同时只下载一次; 进度以 DownloadListener 通知:
 * 先 onMaxSize, 再每收到一块 onProgress(地址, 块大小, 0), 失败时 onError(地址, 0, 2).
 */
public class AppDownloader {

    /** 正在下载的地址 */
    static final Set<String> downloads = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Volatile because the download thread writes false while other threads set it.
     */
    private volatile boolean downloading;

    public AppDownloader(Context context) {
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * 在新线程中把 url 下载到 folder 下(文件名取地址最后一段). clearItem 时先删掉已有的文件.
     * 地址已在下载中时不再开始, 返回 false.
     */
    public boolean download(final String url, final File folder, final DownloadListener listener, boolean clearItem) {
        // add returns false when the URL is already present, so a repeat call returns false and
        // its listener receives nothing.
        if (!downloads.add(url)) {
            return false;
        }
        folder.mkdirs();
        final File file = new File(folder, url.substring(url.lastIndexOf('/') + 1).split("\\?")[0]);
        if (clearItem && file.exists()) {
            file.delete();
        }
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(60000);
                    // getContentLength gives -1 when the server sends no length, and onMaxSize
                    // receives that value.
                    listener.onMaxSize(url, con.getContentLength());
                    InputStream in = con.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            // n is this chunk's size, not a running total, so the listener must
                            // add the chunks up itself.
                            listener.onProgress(url, n, 0);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                } catch (Exception e) {
                    Log.error(e);
                    file.delete();
                    listener.onError(url, 0, 2);
                } finally {
                    // Releasing the URL here allows the same URL to be downloaded again after
                    // either success or failure.
                    downloads.remove(url);
                    downloading = false;
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }.start();
        return true;
    }
}
