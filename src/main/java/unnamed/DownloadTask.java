/*
 * Downloads one URL into a file over HttpURLConnection and reports the bytes received through
 * Listener. download runs on the caller's thread and returns true or false. start clears paused
 * and runs download on a new thread, so its boolean result is lost and callers rely on the
 * listener or getError. The paused flag is shared between threads and is checked before each read.
 */
package unnamed;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把 url 的内容下载到 savePath. download 在当前线程下载并返回是否成功, start 在新线程下载.
 * 下载中把 paused 置为 true 会停止下载.
 */
public class DownloadTask {

    /**
     * Callbacks run on the thread that calls download. The default onComplete forwards to
     * onSuccess, so overriding onComplete alone skips onSuccess.
     */
    public interface Listener {
        /** @param total 总字节数, 未知时为-1; @param loaded 已下载字节数 */
        default void onProgress(long total, long loaded) {
        }

        default void onComplete() {
            onSuccess();
        }

        default void onSuccess() {
        }

        default void onError() {
        }
    }

    public String url;
    public String savePath;
    /** 同 savePath */
    public String filePath;
    public int bufferSize = 8192;
    public Listener listener;
    /**
     * Volatile so that a pause set on another thread is seen by the read loop; start clears it.
     */
    public volatile boolean paused;
    private String error = "";

    public String getError() {
        return error;
    }

    public boolean download() {
        // savePath wins when both paths are set.
        String path = savePath != null ? savePath : filePath;
        HttpURLConnection con = null;
        // Cleared on each run, so getError only reflects the latest attempt.
        error = "";
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(60000);
            int code = con.getResponseCode();
            // Any status other than 200 ends the download; for example, a 404 leaves error as
            // "HTTP 404" and calls onError.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            // This is -1 when the server sends no length, and it is passed to onProgress as is.
            long total = con.getContentLength();
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long loaded = 0;
            InputStream in = con.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[bufferSize];
                // paused is tested before every read, so a pause takes effect once the current
                // buffer has been written.
                for (int n; !paused && (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    loaded += n;
                    if (listener != null) {
                        listener.onProgress(total, loaded);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A paused run counts as a failure: onError fires, false is returned, and the partly
            // written file stays on disk.
            if (paused) {
                throw new java.io.IOException("paused");
            }
            if (listener != null) {
                listener.onComplete();
            }
            return true;
        } catch (Exception e) {
            // String.valueOf gives "null" when the exception carries no message.
            error = String.valueOf(e.getMessage());
            Log.error(e);
            if (listener != null) {
                listener.onError();
            }
            return false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /** 在名为 name 的新线程里下载 */
    public void start(String name) {
        paused = false;
        new Thread(this::download, "download-" + name).start();
    }
}
