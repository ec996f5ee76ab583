package com.ralreno.onloc.busi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.net.NetConnectMan;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.receiver.LocationRule;
import com.ralreno.onloc.receiver.OnLocService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unnamed.UserSession;

/**
 * 处理易位推送指令：按指令向易位服务端取定位规则、模板等并保存到本地，或上报手机状态。
 * 请求为 JSON（method、mobile、imei 及参数）POST 到 NetConnectMan.HTTP_ADDRESS，
 * 返回 JSON 的 status、message、data 填入 NetInterfaceStatusDataStruct。
 */
public class BusiDealService {

    private final Context context;
    private final SharedPreferences store;

    public BusiDealService(Context context) {
        this.context = context.getApplicationContext();
        this.store = this.context.getSharedPreferences("onloc_data", Context.MODE_PRIVATE);
    }

    /** 同步请求；地址未配置或出错时 status 为空 */
    public NetInterfaceStatusDataStruct request(String method, JSONObject params) {
        NetInterfaceStatusDataStruct result = new NetInterfaceStatusDataStruct();
        if (TextUtils.isEmpty(NetConnectMan.HTTP_ADDRESS)) {
            return result;
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = params == null ? new JSONObject() : params;
            body.put("method", method);
            body.put("mobile", UserSession.getInstance().getMobile());
            body.put("imei", DeviceUtils.getDeviceIdentifier());
            conn = (HttpURLConnection) new URL(NetConnectMan.HTTP_ADDRESS).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            result.setStatus(json.optString("status"));
            result.setMessage(json.optString("message"));
            result.setObj(json.opt("data"));
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /** 取数据并在成功时按 method 保存返回的 data */
    private NetInterfaceStatusDataStruct fetchAndStore(String method) {
        NetInterfaceStatusDataStruct result = request(method, null);
        if ("1".equals(result.getStatus())) {
            store.edit().putString(method, String.valueOf(result.getObj())).commit();
        }
        return result;
    }

    /** 新的定位规则：保存后重新安排定位闹钟并启动定位服务 */
    public NetInterfaceStatusDataStruct dealLocRule() {
        NetInterfaceStatusDataStruct result = request("getLocationRule", null);
        if ("1".equals(result.getStatus()) && result.getObj() != null) {
            LocationRule rule = new LocationRule();
            rule.parseFromJsonStr(String.valueOf(result.getObj()));
            MyApplication.getInstance().settings.setLocationRule(rule);
            AppUtil.scheduleLocAlarm();
            AppUtil.startOnLocService(context);
        }
        return result;
    }

    /** 管理员取消定位：清除规则并停止定位服务 */
    public void dealLocCancel() {
        MyApplication.getInstance().settings.clearLocationRule();
        AppUtil.stopLocServices(context);
    }

    /** 立即定位一次 */
    public void dealLocImmediate() {
        Intent intent = new Intent(context, OnLocService.class);
        intent.setAction(OnLocService.ACTION_LOCATE_NOW);
        context.startService(intent);
    }

    public boolean dealCustTemplate() {
        return "1".equals(fetchAndStore("getCustomerTemplate").getStatus());
    }

    public NetInterfaceStatusDataStruct dealInfoCollTemplate() {
        return fetchAndStore("getInfoCollectTemplate");
    }

    public NetInterfaceStatusDataStruct dealCustomerInfoValidate() {
        return fetchAndStore("getCustomerInfoValidate");
    }

    public void dealNoticeGet() {
        fetchAndStore("getNotice");
    }

    /** 上报本机的定位日志记录 */
    public void dealMobileLogPost() {
        try {
            JSONObject params = new JSONObject();
            params.put("log", store.getString(OnLocService.KEY_LAST_LOCATION, ""));
            request("postMobileLog", params);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public boolean dealNewAttendance() {
        return "1".equals(fetchAndStore("getAttendanceRule").getStatus());
    }

    /** 上报手机状态：定位规则是否存在、定位服务是否运行 */
    public void uploadMobileStatus() {
        try {
            JSONObject params = new JSONObject();
            params.put("hasRule", MyApplication.getInstance().settings.getLocationRule() != null ? "1" : "0");
            params.put("locRunning", OnLocService.mDemoService != null ? "1" : "0");
            request("uploadMobileStatus", params);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public boolean dealproductGroupGet() {
        return "1".equals(fetchAndStore("getProductGroup").getStatus());
    }

    public boolean dealProductDirectorTemplate() {
        return "1".equals(fetchAndStore("getProductDirectorTemplate").getStatus());
    }
}
