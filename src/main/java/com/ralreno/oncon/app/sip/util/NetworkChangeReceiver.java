/*
 * Reacts to connectivity broadcasts by comparing the current connected flag and network type
 * string with the last values kept in static fields, and acts only when either one changed. On a
 * change it resets the connection monitor, then, in the main process of a logged-in user, either
 * runs a data sync check or starts push, and refreshes the P2P SIP network. After that it runs the
 * server reachability check and finally passes the numeric network type to every registered
 * NetChangeListener. The static state is seeded once when the class loads, so the first broadcast
 * is compared against the connection at that moment.
 */
package com.ralreno.oncon.app.sip.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ConnectionMonitor;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.util.NetworkManager;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.receiver.NetCheckReceiver;

import java.util.ArrayList;

import unnamed.NetworkUtil;
import unnamed.UserSession;

/**
 * 监听网络变化
 */
public class NetworkChangeReceiver extends BroadcastReceiver{

    private static final String TAG = "NetworkChangeReceiver";

    /**
     * Delegate that runs the sync check; it is used only when a sync check is needed and the app
     * may be used.
     */
    NetworkManager networkManager = new NetworkManager();

    /**
     * Delegate for the server reachability check, called only when netCheckEnabled is set.
     */
    NetCheckReceiver netCheckReceiver = new NetCheckReceiver();

    public static boolean hasNetwork;
    /**
     * Shared static list; onReceive iterates over a copy, so a listener may add or remove itself
     * from inside onNetChange without breaking the loop.
     */
    public static ArrayList<NetChangeListener> netChangeListeners = new ArrayList<>();

    public interface  NetChangeListener{
        void onNetChange(int netType);
    }

    public static String netType;
    static{
        // 初始化网络状态
        hasNetwork = NetworkUtil.isNetworkConnected(MyApplication.getInstance());
        netType = NetworkUtil.getNetworkType();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a logged-in username nothing is logged or compared and the static state is left
        // alone, so the first broadcast after login compares against the values from class load or
        // from the last handled change.
        if(TextUtils.isEmpty(UserSession.getInstance().getUsername())){
            return;
        }
        boolean currHasNetwork = NetworkUtil.isNetworkConnected(MyApplication.getInstance());
        String currNetType = NetworkUtil.getNetworkType();
        StringBuffer sb = new StringBuffer();
        sb.append("onReceive:");
        sb.append("action:").append(intent.getAction());
        sb.append(";netType:").append(netType);
        sb.append(";currNetType:").append(currNetType);
        sb.append(";hasNetwork:").append(hasNetwork);
        sb.append(";currHasNetwork:").append(currHasNetwork);
        // The extra details logged depend on the action: Wi-Fi state broadcasts carry the new and
        // previous Wi-Fi state ints, while Wi-Fi and connectivity changes carry a NetworkInfo that
        // may be absent.
        if(TextUtils.equals("android.net.wifi.WIFI_STATE_CHANGED", intent.getAction())){
            sb.append(";EXTRA_WIFI_STATE:").append(intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN));
            sb.append(";EXTRA_PREVIOUS_WIFI_STATE:").append(intent.getIntExtra("previous_wifi_state", WifiManager.WIFI_STATE_UNKNOWN));
        }else if(TextUtils.equals("android.net.wifi.STATE_CHANGE", intent.getAction())){
            NetworkInfo ni = intent.getParcelableExtra("networkInfo");
            sb.append(";EXTRA_NETWORK_INFO:").append(null != ni ? ni.toString() : "networkinfo is null");
        }else if(TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())){
            NetworkInfo ni = intent.getParcelableExtra("networkInfo");
            sb.append(";EXTRA_NETWORK_INFO:").append(null != ni ? ni.toString() : "networkinfo is null");
        }
        Log.info(TAG, sb.toString());
        // Several actions can report the same switch; a broadcast is ignored only when both the
        // type string and the connected flag match the saved values, so going from connected to
        // disconnected on the same type still counts as a change.
        if(currNetType.equals(netType) && currHasNetwork == hasNetwork){
            return;
        }
        // The new state is saved before any handler runs, so a later broadcast for the same state
        // is ignored even if a handler below fails.
        hasNetwork = currHasNetwork;
        netType = currNetType;
        ConnectionMonitor.reset();
        if(AppUtil.isLoggedIn()){
            boolean isPocessInstance = AppUtil.isMainProcess(context);
            Log.info(TAG, "onReceive.isMainProcess:"+isPocessInstance);
            if(isPocessInstance) {
                // When no sync check is needed, push is started instead; the sync check also
                // requires canUseApp, and without it this branch does nothing.
                if (AppSettings.needsSyncCheck()) {
                    if (AppSettings.canUseApp()) {
                        // 网络变化触发数据同步检查
                        try {
                            networkManager.onReceive(context, intent);
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                } else {
                    AppUtil.startPush();
                }
                // P2P模式切换LINPHONE
                if(AppSettings.p2pEnabled && SipCallManager.isInstanceCreated()){
                    // Only an existing SipCallManager is refreshed; none is created here.
                    SipCallManager.getInstance().refreshNetwork(true);
                }
            }
        }
        // 检查服务器连接状态
        if(AppSettings.netCheckEnabled){
            try {
                netCheckReceiver.onReceive(context, intent);
            }catch (Throwable e){
                Log.exception(e);
            }
        }
        // Listeners receive the integer code from getNetworkTypeCode, not the netType string
        // stored above.
        int netTyeCode = NetworkUtil.getNetworkTypeCode(context);
        try {
            if (null != netChangeListeners && netChangeListeners.size() > 0) {
                ArrayList<NetChangeListener> copyList = new ArrayList<>();
                copyList.addAll(netChangeListeners);
                for (NetChangeListener listener : copyList) {
                    // Each listener call is wrapped on its own, so one failing listener does not
                    // stop the rest from being notified.
                    try {
                        listener.onNetChange(netTyeCode);
                    }catch(Throwable e){
                        Log.exception(e);
                    }
                }
            }
        }catch (Throwable e){
            Log.exception(e);
        }
    }
}
