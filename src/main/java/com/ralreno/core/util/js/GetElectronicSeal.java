package com.ralreno.core.util.js;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * Singleton bridge that returns the seal (signature) drawn in ElectronicSealActivity to its
 * listener as a Base64 PNG inside JSON.
 */
public class GetElectronicSeal implements Serializable {

    private static final long serialVersionUID = 1L;

    private static GetElectronicSeal instance;
    private GetElectronicSealListener mListener;

    private GetElectronicSeal(Context context, GetElectronicSealListener listener) {
        mListener = listener;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * Once an instance exists, later context and listener arguments are ignored until clear() is
     * called.
     */
    public static GetElectronicSeal getInstance(Context context, GetElectronicSealListener listener) {
        if (instance == null) {
            instance = new GetElectronicSeal(context, listener);
        }
        return instance;
    }

    public interface GetElectronicSealListener {
        void getElectronicSeal(String resultStr);
    }

    /**
     * A null seal gives status "0"; a drawn one gives status "1" and the PNG in "content".
     */
    public void returnElectronic(Bitmap seal) {
        try {
            JSONObject json = new JSONObject();
            if (seal == null) {
                json.put("status", "0");
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                seal.compress(Bitmap.CompressFormat.PNG, 100, out);
                json.put("content", new String(Base64.encode(out.toByteArray(), Base64.NO_WRAP)));
                json.put("fileType", "png");
                json.put("status", "1");
            }
            if (mListener != null) {
                mListener.getElectronicSeal(json.toString());
            }
        } catch (Exception e) {
        }
    }
}
