package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

/**
 * A web page's login QR code: an http(s) link that carries the qrcodeID of the page. Scanning it
 * tells the server the code was scanned; a failure is shown to the user before the callback.
 */
public class WebScanHandler {

    private final Activity activity;

    public WebScanHandler(Activity activity) {
        this.activity = activity;
    }

    public static boolean isSupported(String text) {
        return !TextUtils.isEmpty(getQrcodeId(text));
    }

    private static String getQrcodeId(String text) {
        if (text == null || !(text.toLowerCase().startsWith("http://") || text.toLowerCase().startsWith("https://"))) {
            return null;
        }
        try {
            return Uri.parse(text).getQueryParameter("qrcodeID");
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs the request off the UI thread; callback gets the server's result. */
    public void handle(final String text, final ResultCallback callback) {
        new Thread() {
            public void run() {
                ApiResult result;
                try {
                    result = new UserLoginApi(activity).updateQrcodeScanned(getQrcodeId(text));
                } catch (Throwable t) {
                    Log.error(t);
                    result = new ApiResult();
                    result.setCode("1");
                }
                if (!result.isSuccess()) {
                    final String msg = result.getMessage();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, TextUtils.isEmpty(msg) ? activity.getString(R.string.fail) : msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                callback.onResult(result);
            }
        }.start();
    }
}
