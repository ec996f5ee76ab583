/*
 * Exposes goBack to page JavaScript; when the hosting context is a WebViewActivity, it triggers
 * that activity's back handling on the UI thread.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.WebViewActivity;

public class JSNative {
  Context mContext;

  public JSNative(Context c) {
    mContext = c;
  }

  @JavascriptInterface
  public void goBack(final String msg) {
    Log.debug(msg);
    if (mContext instanceof WebViewActivity) {
      final WebViewActivity activity = (WebViewActivity) mContext;
      // JavascriptInterface methods run off the UI thread, so onBackPressed is posted to it.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          activity.onBackPressed();
        }
      });
    }
  }
}
