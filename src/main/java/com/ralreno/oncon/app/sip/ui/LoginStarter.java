/*
 * Registers the current account with the SIP server in one pass. It starts the service, refreshes
 * the stored route from the server-supplied domain, then installs credentials and a single
 * registering proxy configuration on the Core. It returns quietly when SIP is disabled, when the
 * Core is missing, or when the user name or route is empty. Any thrown error is logged rather than
 * passed on.
 */
package com.ralreno.oncon.app.sip.ui;

import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.app.sip.util.SipCoreService;
import com.ralreno.oncon.application.MyApplication;

import org.linphone.core.AuthInfo;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;

import unnamed.ApiConstants;
import unnamed.PreferencesManager;
import unnamed.UserSession;

/**
 * 启动 SIP：启动协议栈服务，并用当前帐号的 SIP 用户名、密码向服务器路由（设置中的 SipServerRoute）注册。
 * 路由取服务器配置下发的 SIP 域名（SIP_DOMAIN），存入设置，未下发时用上次存下的。
 */
public class LoginStarter {

    public static void startRhtxLogin() {
        if (!AppSettings.sipEnabled) {
            return;
        }
        try {
            SipCoreService.start();
            Core core = SipCallManager.getCore();
            String user = UserSession.getInstance().getSipUsername();
            PreferencesManager settings = MyApplication.getInstance().settings;
            if (!TextUtils.isEmpty(ApiConstants.sipDomain)) {
                settings.setSipServerRoute(ApiConstants.sipDomain);
            }
            String route = settings.getSipServerRoute();
            // The route is saved before this check, so a new domain is kept even when registration
            // is skipped.
            if (core == null || TextUtils.isEmpty(user) || TextUtils.isEmpty(route)) {
                return;
            }
            Factory factory = Factory.instance();
            AuthInfo auth = factory.createAuthInfo(user, null, UserSession.getInstance().getSipPassword(), null, null, route);
            core.addAuthInfo(auth);
            ProxyConfig cfg = core.createProxyConfig();
            cfg.setIdentityAddress(factory.createAddress("sip:" + user + "@" + route));
            cfg.setServerAddr("sip:" + route);
            cfg.enableRegister(true);
            // Existing proxy configurations are cleared first, so repeated calls leave only this
            // one, set as default.
            core.clearProxyConfig();
            core.addProxyConfig(cfg);
            core.setDefaultProxyConfig(cfg);
        } catch (Throwable t) {
            Log.error(t);
        }
    }
}
