package com.ralreno.core.util.js;

import android.content.Context;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Singleton bridge that hands a scan result back to its listener as JSON: type "1" for a QR
 * code, "2" for a linear bar code, the scanned text and, when known, the scan mode.
 */
public class OpenScan implements Serializable {

    private static final long serialVersionUID = 1L;
    private static OpenScan instance;
    private Context ctx;
    private OpenScanListener mOpenScanListener;

    private OpenScan(Context context, OpenScanListener listener) {
        ctx = context;
        mOpenScanListener = listener;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * Once an instance exists, later context and listener arguments are ignored until clear() is
     * called.
     */
    public static OpenScan getInstance(Context context, OpenScanListener listener) {
        if (instance == null) {
            instance = new OpenScan(context, listener);
        }
        return instance;
    }

    public interface OpenScanListener {
        public void openScan(String resultStr);
    }

    public void returnOpenScan(String type, String content) {
        returnOpenScan(type, content, null);
    }

    public void returnOpenScan(String type, String content, AppSettings.ScanMode scanMode) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", "1");
            json.put("type", type);
            json.put("content", content);
            if (scanMode != null) {
                json.put("scanMode", scanMode.name());
            }
            if (mOpenScanListener != null) {
                mOpenScanListener.openScan(json.toString());
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }
}
