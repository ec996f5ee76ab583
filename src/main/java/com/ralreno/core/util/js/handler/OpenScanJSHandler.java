/*
 * Answers the page's openScan call. Any earlier OpenScan state is cleared first. A new listener is
 * then registered that sends the scan result to the page and clears the state again. Only after
 * that is capture started through DeviceUtils.startCaptureAfterCameraPermission, with the isJs
 * extra set to true.
 */
package com.ralreno.core.util.js.handler;

import android.content.Intent;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.OpenScan;

import org.json.JSONException;

/**
 * 功能描述：扫一扫，扫到的码经 OpenScan 交回页面：type（"1"二维码，"2"条码）、content、scanMode
 */
public class OpenScanJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        OpenScan.clear();
        OpenScan.getInstance(webView.getContext(), new OpenScan.OpenScanListener() {
            @Override
            public void openScan(String result) {
                try {
                    returnResNew(result);
                } catch (Throwable e) {
                    Log.error(e);
                }
                OpenScan.clear();
            }
        });
        DeviceUtils.startCaptureAfterCameraPermission(webView.getContext(), new Intent().putExtra("isJs", true));
    }
}
