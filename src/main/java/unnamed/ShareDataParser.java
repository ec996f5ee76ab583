/*
 * Turns an incoming share intent into an ExtraShareData. A content_url extra makes a link card;
 * otherwise a send action gives shared text, or local paths for images, a video or a file, with
 * streams copied into the cache by copyIn. A static busy flag is raised while parse runs, and any
 * exception gives RESULT_FAILED.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.ExtraShareData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads what another app shares into this one (ACTION_SEND / ACTION_SEND_MULTIPLE). Shared
 * streams are copied into the cache, since their content URIs stay readable only for a while.
 * The result is 0 for an intent without a share, 23 for shared text or files, 13 for a link card
 * (content_url with title, brief and image_url extras), and -1 when the share cannot be read.
 */
public class ShareDataParser {
    public static final int RESULT_NONE = 0;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_FILE = 23;
    public static final int RESULT_LINK_CARD = 13;

    /**
     * Static and volatile, so the value set in parse is seen by isBusy on any thread.
     */
    private static volatile boolean busy;

    /** True while a share is being copied in. */
    public static boolean isBusy() {
        return busy;
    }

    public static ExtraShareData parse(Activity activity, Intent intent, boolean debug) {
        ExtraShareData data = new ExtraShareData();
        data.result = RESULT_NONE;
        // A null intent returns RESULT_NONE without raising the busy flag.
        if (intent == null) {
            return data;
        }
        String action = intent.getAction();
        busy = true;
        try {
            // The link card is checked before the action, so any intent with a non-empty
            // content_url becomes a card whatever its action.
            if (!TextUtils.isEmpty(intent.getStringExtra("content_url"))) {
                data.content_url = intent.getStringExtra("content_url");
                data.title = intent.getStringExtra("title");
                data.brief = intent.getStringExtra("brief");
                data.image_url = intent.getStringExtra("image_url");
                data.result = RESULT_LINK_CARD;
            } else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                data.mimeType = intent.getType();
                data.original_isSelected = intent.getBooleanExtra("original_isSelected", false);
                ArrayList<Uri> uris = new ArrayList<Uri>();
                if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (list != null) {
                        uris.addAll(list);
                    }
                } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                    uris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                }
                // Without streams, the shared text goes into title and the result is still
                // RESULT_FILE; a null text gives an empty title.
                if (uris.isEmpty()) {
                    CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                    data.title = text == null ? "" : text.toString();
                } else if (data.mimeType != null && data.mimeType.startsWith("image/")) {
                    // Every image URI is copied, while the video and file branches use only the
                    // first URI. A null MIME type falls through to the file branch.
                    data.picUrls = new ArrayList<String>();
                    for (Uri uri : uris) {
                        data.picUrls.add(copyIn(activity, uri));
                    }
                } else if (data.mimeType != null && data.mimeType.startsWith("video/")) {
                    data.videoPath = copyIn(activity, uris.get(0));
                } else {
                    data.filePath = copyIn(activity, uris.get(0));
                }
                data.result = RESULT_FILE;
            }
        } catch (Exception e) {
            data.result = RESULT_FAILED;
            Log.error(e);
        } finally {
            busy = false;
        }
        // Runs after busy is reset, whatever the outcome, and logs the action, result code and
        // MIME type.
        if (debug) {
            Log.info("ShareDataParser", action + " -> " + data.result + " " + data.mimeType);
        }
        return data;
    }

    /** A file URI is used as it is; any other stream is copied into the cache. */
    private static String copyIn(Activity activity, Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the file name of the last path segment is kept, so a segment "a/b.jpg" gives
        // "b.jpg"; with no segment the name is "share".
        String name = uri.getLastPathSegment() == null ? "share" : new File(uri.getLastPathSegment()).getName();
        File dir = new File(activity.getCacheDir(), "share");
        dir.mkdirs();
        // A millisecond time prefix sets copies of the same name apart, giving names like
        // <millis>_photo.jpg.
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        InputStream in = activity.getContentResolver().openInputStream(uri);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            // Both streams are closed even when the copy throws; the exception still reaches
            // parse, which reports RESULT_FAILED.
            in.close();
            if (out != null) {
                out.close();
            }
        }
        return file.getAbsolutePath();
    }
}
