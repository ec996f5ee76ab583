package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.widget.WebViewUI;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocationResult;

/**
 * One call of the page's JS API: the request ("method", "params", "callback") and the web view it
 * came from. deal() answers through returnRes/returnResNew, from any thread; the reply goes to the
 * page's callback function on the web view's thread. Failures of the first handlers carry their
 * text as "errorMsg", those of the later ones ("New") as "desc".
 */
public abstract class BaseJSHandler {

    public WebViewUI webView;
    public JSONObject req;

    public abstract void deal() throws JSONException;

    public void returnRes(JSONObject res) throws JSONException {
        reply(res == null ? new JSONObject().toString() : res.toString());
    }

    public void returnResNew(JSONObject res) throws JSONException {
        returnRes(res);
    }

    public void returnResNew(LocationResult res) throws JSONException {
        reply(res == null ? new JSONObject().toString() : res.toString());
    }

    public void returnResNew(String res) throws JSONException {
        reply(TextUtils.isEmpty(res) ? new JSONObject().toString() : res);
    }

    public void returnFailRes(String msg) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("status", "0");
        res.put("errorMsg", msg == null ? "" : msg);
        returnRes(res);
    }

    public void returnFailRes() throws JSONException {
        JSONObject res = new JSONObject();
        res.put("status", "0");
        returnRes(res);
    }

    public void returnFailResNew(String msg) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("status", "0");
        res.put("desc", msg == null ? "" : msg);
        returnResNew(res);
    }

    /** Calls the page's callback with the result; a request without callback gets no reply. */
    private void reply(final String res) {
        final String callback = req == null ? "" : req.optString("callback");
        if (webView == null || TextUtils.isEmpty(callback)) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.evaluateJavascript(callback + "(" + res + ")", null);
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        });
    }

    /** Closes the screen that holds the web view. */
    public void finishActivity() {
        if (webView != null && webView.getContext() instanceof Activity) {
            final Activity activity = (Activity) webView.getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    public void showProgressDialog() {
        if (webView != null && webView.getContext() instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) webView.getContext()).showProgressDialog(R.string.wait, true);
        }
    }

    public void hideProgressDialog() {
        if (webView != null && webView.getContext() instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) webView.getContext()).hideProgressDialog();
        }
    }
}
