/*
 * Records audio for web code and returns it inline, Base64-encoded, in a JSON string. getInstance
 * keeps one shared instance bound to its first context and listener until clear() runs. getRecord
 * asks for microphone permission and opens RecordByJSActivity. returnRecord then reads the
 * recorded file, encodes it, adds its extension and formatted duration, and passes the JSON plus
 * the file name to the listener. A permission denial calls returnRecord with an empty name, which
 * gives status "0".
 */
package com.ralreno.core.util.js;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.RecordByJSActivity;
import com.ralreno.oncon.app.im.util.MessageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

import unnamed.PermissionCallback;

public class GetRecord implements Serializable {

    private static GetRecord instance;
    private Context ctx;
    private GetRecordListener mGetRecordListener;

    private GetRecord(Context context, GetRecordListener listener) {
        ctx = context;
        mGetRecordListener = listener;
    }

    public static void clear() {
        instance = null;
    }

    public static GetRecord getInstance(Context context, GetRecordListener listener) {
        if (instance == null) {
            instance = new GetRecord(context, listener);
        }
        return instance;
    }

    private static final long serialVersionUID = 1L;

    public interface GetRecordListener {
        public void getRecord(String resultStr, String fileName);
    }

    public void getRecord() {
        DeviceUtils.requestPermissionFromApp(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permission) {
                        Intent intent = new Intent(ctx, RecordByJSActivity.class);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void onDenied(String[] denied) {
                        returnRecord("");
                    }
                },
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Reads the whole file into memory in 1000-byte chunks, and returns null for a null file or on
     * any IOException. The finally block closes the stream on failure paths; on success the stream
     * is closed a second time, which FileInputStream tolerates.
     */
    public static byte[] getBytesFromFile(File f) {
        if (f == null) {
            return null;
        }
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1000];
            int n;
            while ((n = stream.read(b)) != -1)
                out.write(b, 0, n);
            stream.close();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public void returnRecord(String fileName) {
        try {
            JSONObject json = new JSONObject();
            if (TextUtils.isEmpty(fileName)) {
                json.put("status", "0");
            } else {
                File fi = new File(fileName);
                // The extension is the text after the last dot: "/a/b/rec.amr" gives "amr", and a
                // name with no dot leaves it empty.
                String fileType = "";
                if (!StringUtils.isEmpty(fileName)) {
                    if (fileName.lastIndexOf(".") != -1)
                        fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
                }
                // If a non-empty name points to a missing file, json stays empty and the listener
                // receives "{}" with no status key.
                if (fi.exists()) {
                    byte[] b = getBytesFromFile(fi);
                    String time = StringUtils.formatDuration(MessageUtils.getAudioDuration(fileName));
                    // If getBytesFromFile returned null, encode throws here; that lands in the
                    // catch below, which reports status "0".
                    json.put("content", new String(Base64.encode(b, Base64.NO_WRAP)));
                    json.put("fileType", fileType);
                    json.put("time", time);
                    json.put("filePath", fileName);
                    json.put("status", "1");
                }
            }
            // The listener gets the result only when nothing above threw. Exceptions are reported
            // with status "0"; errors are swallowed without a callback.
            if (mGetRecordListener != null) {
                mGetRecordListener.getRecord(json.toString(), fileName);
            }
        } catch (Exception e) {
            if (mGetRecordListener != null) {
                mGetRecordListener.getRecord("{\"status\":\"0\"}", fileName);
            }
        } catch (Error e) {
        }
    }
}
