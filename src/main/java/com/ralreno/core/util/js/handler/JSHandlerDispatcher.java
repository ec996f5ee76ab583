/*
 * Routes each JS API call from the page to a handler object. The method name is looked up in a
 * fixed table of handler class names, and the class is loaded by reflection from this package. The
 * handler is then given the web view and the request, checked for permission, and only after that
 * asked to deal with the call. Every error on the way is logged and swallowed, so a failing call
 * gets no answer unless the handler already sent one.
 */
package com.ralreno.core.util.js.handler;

import android.webkit.JavascriptInterface;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.web.WebJsApiManager;
import com.ralreno.oncon.widget.WebViewUI;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's JS API: the page calls call(JSON.stringify({method, params, callback})), the handler
 * of that method deals with it and answers to the page's callback. Only validateJsapiTicket and
 * the always-allowed APIs may be called before the page's ticket was validated for its url.
 */
public class JSHandlerDispatcher {

    public static final String JS_NAME = "onconJSBridge";
    /**
     * Exempt from the permission check in call, since it is the call that validates the page's
     * ticket.
     */
    private static final String VALIDATE_METHOD = "validateJsapiTicket";

    /** API name to the simple name of its handler class in this package. */
    private static final Map<String, String> handlers = new HashMap<>();

    static {
        // Keys are matched exactly, case included. Each value must name a class in this package
        // that extends BaseJSHandler and has an accessible no-argument constructor; otherwise the
        // call fails inside call's catch.
        handlers.put(VALIDATE_METHOD, "ValidateJsapiTicketJSHandler");
        handlers.put("getElectronicSeal", "GetElectronicSealJSHandler");
        handlers.put("getPhoto2", "GetPhoto2JSHandler");
        handlers.put("getPhotoFile", "GetPhotoFileJSHandler");
        handlers.put("getPosition", "GetPositionJSHandler");
        handlers.put("getPhotoOrVideo", "GetPthotOrVideoJSHander");
        handlers.put("getRealnameAuthInfo", "GetRealnameAuthInfoJSHandler");
        handlers.put("getRecord", "GetRecordJSHandler");
        handlers.put("getUserInfo", "GetUserInfoJSHandler");
        handlers.put("getVideo", "GetVideoJSHandler");
        handlers.put("openScan", "OpenScanJSHandler");
        handlers.put("qrcodeLoginRooms", "QrcodeLoginRoomsJSHandler");
        handlers.put("reloadWorkbenchModule", "ReloadWorkbenchModuleJSHandler");
        handlers.put("replaceWebView", "ReplaceWebViewJSHandler");
        handlers.put("requestAccessCamera", "RequestAccessCameraJSHandler");
        handlers.put("ssoTicketInfo", "SSOTicketInfoJSHandler");
        handlers.put("saveImage", "SaveImageJSHandler");
        handlers.put("selectAppBar", "SelectAppBarJSHandler");
        handlers.put("selectContacts", "SelectContactsJSHandler");
        handlers.put("selectCustomLocation", "SelectCustomLocationHandler");
        handlers.put("selectMyGroup", "SelectMyGroupJSHandler");
        handlers.put("setAppBarBadge", "SetAppBarBadgeJSHandler");
        handlers.put("setWebProgressBarColor", "SetWebProgressBarColorJSHandler");
        handlers.put("setWebPullRefresh", "SetWebPullRefreshJSHandler");
        handlers.put("setWebRightMenu", "SetWebRightMenuJSHandler");
        handlers.put("setWebRotateAble", "SetWebRotateAbleJSHandler");
        handlers.put("setWebTitle", "SetWebTitleJSHandler");
        handlers.put("share", "ShareJSHandler");
        handlers.put("startCamera", "SrartCameraJSHandler");
        handlers.put("startAppCenterPage", "StartAppCenterPageJSHandler");
        handlers.put("startChattingPage", "StartChattingPageJSHandler");
        handlers.put("startOrderPayment", "StartOrderPaymentJSHandler");
        handlers.put("startOrderRefund", "StartOrderRefundJSHandler");
        handlers.put("webPullRefreshStop", "WebPullRefreshStopJSHandler");
        handlers.put("webSendValues", "WebSendValuesJSHandler");
    }

    private final WebViewUI webView;

    public JSHandlerDispatcher(WebViewUI webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void call(String reqStr) {
        try {
            JSONObject req = new JSONObject(reqStr);
            String method = req.optString("method");
            String name = handlers.get(method);
            if (name == null) {
                // An unknown method is ignored, and nothing is sent back to the page.
                return;
            }
            // For example "getUserInfo" loads
            // com.ralreno.core.util.js.handler.GetUserInfoJSHandler; a new handler object is made
            // for every call.
            BaseJSHandler handler = (BaseJSHandler) Class.forName(
                    JSHandlerDispatcher.class.getPackage().getName() + "." + name).newInstance();
            handler.webView = webView;
            handler.req = req;
            // The handler is built before this check so that it can send the refusal to the page's
            // callback. A method passes when it is the validation call, when it is always allowed,
            // or when it is allowed for the web view's current url.
            if (!VALIDATE_METHOD.equals(method) && !WebJsApiManager.isAllowedApi(method)
                    && !WebJsApiManager.canCall(webView.getCurrUrl(), method)) {
                handler.returnFailRes("no permission to call " + method);
                return;
            }
            handler.deal();
        } catch (Throwable e) {
            Log.error(e);
        }
    }
}
