/*
 * Drops a url from the shared AppDownloader.downloads collection; the constructor ignores its
 * context.
 */
package unnamed;

import android.content.Context;

/**
 * 应用下载的登记: 下载结束或失败时从正在下载的地址中去掉.
 */
public class AppWorkHelper {

    public AppWorkHelper(Context context) {
    }

    public void removeDownload(String url) {
        AppDownloader.downloads.remove(url);
    }
}
