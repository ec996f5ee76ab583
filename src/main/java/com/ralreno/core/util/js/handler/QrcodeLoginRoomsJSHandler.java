/*
 * Handles a web page's request to confirm or cancel a pending QR-code login stored on the hosting
 * WebViewActivity. On the calling thread it checks the host activity, the stored login data and
 * the "opt" parameter, and for a bind it writes the guid onto that shared login data. It then
 * calls the login API on a new worker thread. A cancel finishes the activity directly, and every
 * other outcome goes through showInfoDialog, whose dismissal or cancellation also finishes the
 * activity.
 */
package com.ralreno.core.util.js.handler;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.ralreno.core.util.JsonUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.UserLoginApi;

public class QrcodeLoginRoomsJSHandler extends BaseJSHandler {
    @Override
    public void deal() throws JSONException {
        try {
            //1、检查webView中Activity必须为WebViewActivity
            if (!(webView.getContext() instanceof WebViewActivity)) {
                showInfoDialog("该接口只支持在WebViewActivity中调用");
                return;
            }
            WebViewActivity webViewActivity = (WebViewActivity) webView.getContext();

            if (webViewActivity.qrCodeLoginData == null) {
                showInfoDialog("未找到二维码登录信息");
                return;
            }

            //2、获取下一步操作
            JSONObject params = req.getJSONObject("params");
            String guid = JsonUtils.optString(params,"guid");

            String opt = JsonUtils.optString(params,"opt");

            if (TextUtils.isEmpty(opt)) {
                showInfoDialog("请传入下一步操作");
                return;
            }

            //3、绑定时赋guid值，取消时不赋值
            if ("1".equals(opt)) {
                if (TextUtils.isEmpty(guid)) {
                    showInfoDialog("绑定操作，请传入guid");
                    return;
                }
                webViewActivity.qrCodeLoginData.loginGuid = guid;
            }else if ("2".equals(opt)){
            }else{
                showInfoDialog("只能为绑定或取消操作");
                return;
            }


            //4、请求服务接口绑定、取消扫码
            new Thread(){
                @Override
                public void run() {
                    try {
                        ApiResult result = new UserLoginApi(webView.getContext()).optQrcodeLogin(webViewActivity.qrCodeLoginData,opt);
                        // For a cancel the result is not inspected and the activity closes. For a
                        // bind, success shows a confirmation and failure shows the server message,
                        // and either dialog closes the activity once dismissed.
                        if("2".equals(opt)){
                            finishActivity();
                        }else if("1".equals(opt) && result.isSuccess()){
                            showInfoDialog("操作成功");
                        }else{
                            showInfoDialog(result.getMessage());
                        }

                    } catch (Throwable e) {
                        Log.error(e);
                        // Nested guard so that a failure while showing the error dialog is only
                        // logged and does not escape the worker thread.
                        try {
                            showInfoDialog(e.getMessage());
                        } catch (Throwable e2) {
                            Log.error(e2);
                        }
                    }
                }
            }.start();
        }catch (Throwable e){
            showInfoDialog(e.getMessage());
        }
    }

    /**
     * Shows the message through the activity's showInfoDialogInUI. Both an OK click and a cancel
     * finish the activity, so each message shown from deal ends the page.
     */
    public void showInfoDialog(String detailInfo) {
        if(webView != null && webView.getContext() instanceof WebViewActivity) {
            ((WebViewActivity)webView.getContext()).showInfoDialogInUI(detailInfo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishActivity();
                }
            }, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finishActivity();
                }
            });
        }
    }
}
