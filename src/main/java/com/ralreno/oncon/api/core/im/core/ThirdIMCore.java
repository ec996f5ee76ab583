/*
 * Chooses one vendor push channel for the device, gets its token registered with the server, and
 * passes incoming push arrivals and clicks on to registered listeners. The channel is tried in a
 * fixed order: the configured Firebase token, then Huawei HMS, Xiaomi, Oppo, Vivo, Honor, and
 * finally an empty registration when only the Oncon appid is set. Every token report goes through
 * callReportTerminalInfo. That method shares static state: userName, the last appid and token, the
 * last success time, and a flag that lets only one report run at a time. init must set userName
 * before reports can go out, and clear tears down whichever channel the same order selects.
 */
package com.ralreno.oncon.api.core.im.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.ralreno.core.util.GzipUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.RomInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.listener.ThirdPushListener;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.api.honor.push.HonorPushDealer;
import com.ralreno.oncon.api.huawei.push.HuaweiPushManager;
import com.ralreno.oncon.api.oppo.push.OppoPushDealer;
import com.ralreno.oncon.api.vivo.push.VivoPushDealer;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.h;
import com.xiaomi.mipush.sdk.i;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.MiPushLogger;

public class ThirdIMCore {
    public static String MI_TOKEN = "";
    public static String HW_TOKEN = "";
    public static String OPPO_TOKEN = "";
    public static String VIVO_TOKEN = "";
    public static String Honor_TOKEN = "";
    /**
     * Last appid and token handed to a report, whether or not the server call succeeded. An
     * unregister resets both to "", so registerToken(Context) has nothing to re-send afterwards.
     */
    private static String Other_Appid = "";
    private static String Other_Token = "";
    /**
     * Set by init. Reports are skipped while it is empty, and a finished unregister resets it to
     * "".
     */
    public static String userName = "";
    /**
     * Time in milliseconds of the last successful register report. A successful unregister sets it
     * back to 0, so the next register is never held back by the one-second window.
     */
    private static long reportTokenTime = 0;
    /**
     * Taken with compareAndSet before a report starts and released in the innermost finally.
     */
    private static AtomicBoolean isReporting = new AtomicBoolean(false);

    /**
     * Unregister runs synchronously, so userName and the stored token are already cleared when the
     * call returns. Register runs on a new thread, so the network call stays off the caller's
     * thread.
     */
    public static void reportToken(final Context context, final String otherappid, final String othertoken, final String handler, boolean synchronous){
        if(synchronous){
            callReportTerminalInfo(context,otherappid,othertoken,handler);
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callReportTerminalInfo(context,otherappid,othertoken,handler);
                }
            }).start();
        }
    }

    /**
     * A register that finds another report in flight is dropped, not queued. An unregister waits
     * until the flag is free.
     */
    private static void callReportTerminalInfo(Context context, String otherappid, String othertoken, String handler){
        Log.debug(userName+";"+otherappid+";"+othertoken);
        if(TextUtils.isEmpty(userName)){
            return;
        }
        //control concurrency
        if("unregister".equals(handler)){
            // An unregister waits for a report in flight instead of being dropped.
            while(!isReporting.compareAndSet(false,true)){
                Thread.yield();
            }
        }else if(!isReporting.compareAndSet(false,true)){
            return;
        }
        try{
            long currentTime = System.currentTimeMillis();
            Log.debug(currentTime+";"+reportTokenTime);
            // Duplicate register suppression. If a register succeeds at t=5000 and the same appid
            // and token come again at t=5600, then 600 < 1000 and the call returns. The finally
            // blocks still run, so the flag is released. At t=6200 the report is sent again.
            if("register".equals(handler)){
                if(currentTime - reportTokenTime < 1000 && TextUtils.equals(Other_Appid,otherappid)
                        && TextUtils.equals(Other_Token,othertoken)){
                    return;
                }
            }
            // A status of "0" counts as success, and only success moves reportTokenTime.
            if("0".equals(new NetInterface(context).report_terminal_info(IMConfig.getInstance().ONCON_APPID,userName
                    ,otherappid,othertoken,userName,handler).getStatus())){
                reportTokenTime = "unregister".equals(handler) ? 0 : System.currentTimeMillis();
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }finally {
            // Runs on every path, including the early return and a thrown request. The nested
            // finally releases the flag even if these assignments throw.
            try{
                Other_Appid = "unregister".equals(handler) ? "" : otherappid;
                Other_Token = "unregister".equals(handler) ? "" : othertoken;
                if("unregister".equals(handler)){
                    userName = "";
                }
            } catch (Throwable throwable) {
                Log.error(throwable);
            }finally {
                isReporting.set(false);
            }
        }
    }

    /**
     * Blocks the calling thread until the server call and the state reset are done.
     */
    public static void unregisterToken(Context context, String otherappid, String othertoken){
        reportToken(context,otherappid,othertoken, "unregister",true);
    }

    /**
     * Re-sends the remembered appid and token, which are both "" after an unregister or before any
     * report.
     */
    public static void registerToken(Context context) {
        registerToken(context,Other_Appid,Other_Token);
    }

    public static void registerToken(Context context, String otherappid, String othertoken){
        reportToken(context,otherappid,othertoken, "register",false);
    }

    /**
     * Uses the same priority order as init, so only the first matching channel is torn down. The
     * unregister report always sends Other_Token, the last token this class reported, along with
     * the appid of the chosen channel.
     */
    public static void clear(Context context, boolean unregister) {
        try {
            if(IMConfig.USE_GOOGLE_FIREBASE
                    && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_TOKEN)
                    && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_ID)){
                if(unregister){
                    ThirdIMCore.unregisterToken(context,IMConfig.USE_GOOGLE_FIREBASE_ID,Other_Token);
                }
            }else if(enableHMS()){
                HuaweiPushManager hpm = new HuaweiPushManager(context);
                hpm.deleteToken();
                hpm.setAutoInitEnabled(false);
                if(unregister){
                    ThirdIMCore.unregisterToken(context,IMConfig.getInstance().HUAWEI_APPID,Other_Token);
                }
            }else if(enableMiPush()){
                i.D0(context);
                if(unregister){
                    ThirdIMCore.unregisterToken(context,IMConfig.getInstance().XIAOMI_APPID,Other_Token);
                }
            }else if(OppoPushDealer.getInstance().isEnabled(context)){
                OppoPushDealer.getInstance().unregister();
                if(unregister){
                    ThirdIMCore.unregisterToken(context,IMConfig.getInstance().OPPO_APPID,Other_Token);
                }
            }else if(VivoPushDealer.getInstance().isEnabled(context)){
                VivoPushDealer.getInstance().unregister();
                if(unregister){
                    ThirdIMCore.unregisterToken(context,IMConfig.getInstance().VIVO_APPID,Other_Token);
                }
            }else if(HonorPushDealer.getInstance().isEnabled(context)){
                HonorPushDealer.getInstance().deleteToken();
                if(unregister){
                    ThirdIMCore.unregisterToken(context,IMConfig.getInstance().HONOR_APPID,Other_Token);
                }
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Acts only when the Xiaomi channel is selected. Other channels ignore the call.
     */
    public static void clearNotification(Context context, int notifyId) {
        try {
            if(enableMiPush()){
                i.t(context, notifyId);
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Checks only Huawei, Xiaomi, Oppo and Vivo. Firebase configuration and Honor are not
     * consulted.
     */
    public static boolean enableThridPush(Context context){
        return enableHMS() || enableMiPush() || OppoPushDealer.getInstance().isEnabled(context) ||
                VivoPushDealer.getInstance().isEnabled(context);
    }

    /**
     * True only when HUAWEI_APPID is set, the manufacturer is "huawei" or "honor"
     * (case-insensitive), and the ROM is HarmonyOS or EMUI. Any exception yields false. A Honor
     * device that passes these checks uses HMS in init, not Honor push.
     */
    public static boolean enableHMS(){
        try{
            if(TextUtils.isEmpty(IMConfig.getInstance().HUAWEI_APPID)){
                Log.debug("HuaWei Push Not config");
            }else if(!Build.MANUFACTURER.equalsIgnoreCase("huawei")
                    && !Build.MANUFACTURER.equalsIgnoreCase("honor")){
                Log.debug("HuaWei Push Not SupportedManufacturer:"+Build.MANUFACTURER);
            }else {
                boolean harmonyOs = RomInfo.isHarmonyOs();
                boolean emui = RomInfo.isEmuiRom();
                if(harmonyOs || emui){
                    return true;
                }
                Log.debug("HuaWei Push Not HarmonyOs or EMUI");
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        return false;
    }

    /**
     * True only when XIAOMI_APPID is set and the manufacturer is "xiaomi", ignoring case. Any
     * exception yields false.
     */
    public static boolean enableMiPush(){
        try{
            if(TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPID)){
                Log.debug("XiaoMi Push Not config");
            }else if(!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
                Log.debug("XiaoMi Push Not SupportedManufacturer:"+Build.MANUFACTURER);
            }else {
                return true;
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        return false;
    }

    /**
     * userName is stored first because every report is skipped while it is empty. UserNetInfo is
     * initialised only while its static context is still null. Only the first channel whose
     * condition holds is started.
     */
    public static void init(final Context context, String user) {
        userName = user;
        if (UserNetInfo.context == null) {
            UserNetInfo.getInstance().init(context.getApplicationContext());
        }
        try {
            // The Firebase token is already known from configuration, so it is reported right
            // away.
            if(IMConfig.USE_GOOGLE_FIREBASE
                    && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_TOKEN)
                    && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_ID)){
                ThirdIMCore.registerToken(context,IMConfig.USE_GOOGLE_FIREBASE_ID,IMConfig.USE_GOOGLE_FIREBASE_TOKEN);
            }else if(enableHMS()){
                //启用HMS
                new HuaweiPushManager(context).setAutoInitEnabled(true);
                // The Huawei branch only requests a token here; nothing in this method reports it.
                new HuaweiPushManager(context).getToken();
            }else if(enableMiPush()){
                //启用MiPush
                if (TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPID)
                        || TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPKEY)) {
                    return;
                }
                i.Q(context, IMConfig.getInstance().XIAOMI_APPID, IMConfig.getInstance().XIAOMI_APPKEY);

                // All three logger methods are empty, so nothing passed to them is kept.
                h.e(context, new MiPushLogger() {
                    @Override
                    public void setTag(String tag) {
                    }

                    @Override
                    public void log(String content, Throwable t) {
                    }

                    @Override
                    public void log(String content) {
                    }
                });
            }else if(OppoPushDealer.getInstance().isEnabled(context)){
                //启用OppoPush
                OppoPushDealer.getInstance().setThirdPushCoreListener(new ThirdIMCore.ThirdPushCoreListener() {
                    @Override
                    public void onRegistered(boolean success, String errorString, String token) {
                        // 获取状态码success是boolean类型和ErrorString
                        Log.debug(success+";"+errorString+";"+token);
                        if (success) {
                            final String pushToken = OppoPushDealer.getInstance().getToken();
                            Log.debug(pushToken);
                            ThirdIMCore.registerToken(context, IMConfig.getInstance().OPPO_APPID,pushToken);
                        }
                    }
                });
                OppoPushDealer.getInstance().register(context);
            }else if(VivoPushDealer.getInstance().isEnabled(context)){
                //启用VIVO Push
                VivoPushDealer.getInstance().setThirdPushCoreListener(new ThirdIMCore.ThirdPushCoreListener() {
                    @Override
                    public void onRegistered(boolean success, String errorString, String token) {
                        // 获取状态码success是boolean类型和ErrorString
                        Log.debug("success: " + success + " code: " + errorString + "  s: " + token);
                        if (success) {
                            Log.debug(token);
                            ThirdIMCore.registerToken(context,IMConfig.getInstance().VIVO_APPID,token);
                        }
                    }
                });
                VivoPushDealer.getInstance().register();
            }else if(HonorPushDealer.getInstance().isEnabled(context)){
                //启用榮耀Push
                HonorPushDealer.getInstance().init(context);
                HonorPushDealer.getInstance().turnOnNotificationCenter();
                // The Honor branch only requests a token; nothing in this method reports it.
                HonorPushDealer.getInstance().getToken();
            }else if(!TextUtils.isEmpty(IMConfig.getInstance().ONCON_APPID)){
                //no vendor push available: register with empty appid and token
                ThirdIMCore.registerToken(context,"","");
            }
        } catch (Throwable throwable) {
            // Any failure in any branch is logged, so init never throws to its caller.
            Log.error(throwable);
        }
    }

    /**
     * Builds a message from the push payload map and notifies arrival listeners. The String
     * overload below does the same from a token string.
     */
    public static void pushArrived(Map<String, String> message) {
        notifyThirdPushArrived(OnconIMMessage.createMsgByThridPush(message));
    }

    public static void pushArrived(String oncontoken) {
        SIXmppMessage msg = OnconIMMessage.createMsgByThridPush(oncontoken);
        notifyThirdPushArrived(msg);
    }

    /**
     * Builds a message from the click payload and notifies click listeners.
     */
    public static void pushClicked(Map<String, String> message) {
        notifyThirdPushClicked(OnconIMMessage.createMsgByThridPush(message));
    }

    public static void pushClicked(String oncontoken) {
        SIXmppMessage msg = OnconIMMessage.createMsgByThridPush(oncontoken);
        notifyThirdPushClicked(msg);
    }

    /**
     * Reads onconParams from one of two places. It is either in the extras of a MiPushMessage
     * stored under key_message, or directly in the bundle. The value is Base64 (no wrap) of
     * gzip-compressed JSON, and msgId is taken from that JSON. Returns "" if a key is missing,
     * key_message holds another type, or decoding or parsing throws.
     */
    public static String parseSIXmppMessageIdFromNotiClicked(Bundle bundle){
        try {
            if(bundle.containsKey("key_message")){
                if(bundle.get("key_message") instanceof MiPushMessage){
                    Map<String, String> map =  ((MiPushMessage)bundle.getSerializable("key_message")).getExtra();
                    if(map.containsKey("onconParams")){
                        String messageStr = GzipUtil.decompress(
                                Base64.decode(map.get("onconParams"), Base64.NO_WRAP));
                        JSONObject jsonObject = new JSONObject(messageStr);
                        return jsonObject.getString("msgId");
                    }
                }
            }else if(bundle.containsKey("onconParams")){
                String messageStr = GzipUtil.decompress(
                        Base64.decode(bundle.getString("onconParams"), Base64.NO_WRAP));
                JSONObject jsonObject = new JSONObject(messageStr);
                return jsonObject.getString("msgId");
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return "";
    }

    /**
     * Public and unsynchronised, so callers may change it directly.
     */
    public static ArrayList<ThirdPushListener> mThirdPushListeners = new ArrayList<ThirdPushListener>();

    /**
     * Null listeners are ignored. Duplicates are kept, so a listener added twice is notified
     * twice, and each remove call drops only one copy.
     */
    public static void addThirdPushListener(ThirdPushListener listener) {
        if (null != mThirdPushListeners && null != listener) {
            mThirdPushListeners.add(listener);
        }
    }

    public static void removeThirdPushListener(ThirdPushListener listener) {
        if (null != mThirdPushListeners && null != listener) {
            mThirdPushListeners.remove(listener);
        }
    }

    /**
     * Instance method that returns the shared static list itself.
     */
    public ArrayList<ThirdPushListener> getThirdPushListener() {
        return mThirdPushListeners;
    }

    private static void notifyThirdPushArrived(SIXmppMessage message) {
        try {
            // Iterating over a copy lets a listener add or remove listeners during its callback
            // without a ConcurrentModificationException. An exception from one listener ends the
            // loop, so later listeners are skipped.
            ArrayList<ThirdPushListener> tempThirdPushListeners = new ArrayList<>();
            tempThirdPushListeners.addAll(mThirdPushListeners);
            for (ThirdPushListener listener : tempThirdPushListeners) {
                if (null != listener) {
                    listener.onThirdPushArrived(message);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    private static void notifyThirdPushClicked(SIXmppMessage message) {
        try {
            // Same copy-then-notify pattern as for arrivals, with the same early stop on an
            // exception.
            ArrayList<ThirdPushListener> tempThirdPushListeners = new ArrayList<>();
            tempThirdPushListeners.addAll(mThirdPushListeners);
            for (ThirdPushListener listener : tempThirdPushListeners) {
                if (null != listener) {
                    listener.onThirdPushClicked(message);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Callback the Oppo and Vivo dealers use to hand back the result of their registration.
     */
    public static interface ThirdPushCoreListener {
        void onRegistered(boolean isSuccess, String errMsg, String token);
    }
}
