package com.ralreno.onloc.receiver;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定位规则：规则有效期（ruleStartTime～ruleEndTime，yyyy-MM-dd），每天的定位时段与间隔（分钟），
 * 按星期的时段（weekPurchase，每项含 weekday、dayStartTime、dayEndTime、interval）和
 * 特殊日期（exceptionRule，每项含 exceptionTime、exceptionType，类型 "1" 时另含时段与间隔）。
 */
public class LocationRule {
    private String ruleStartTime = "";
    private String ruleEndTime = "";
    private String dayStartTime = "";
    private String dayEndTime = "";
    private String inteval = "";
    private List<Map<String, Object>> weekPurchase = new ArrayList<>();
    private List<Map<String, Object>> exceptionRule = new ArrayList<>();

    public String getRuleStartTime() {
        return ruleStartTime;
    }

    public String getRuleEndTime() {
        return ruleEndTime;
    }

    public String getDayStartTime() {
        return dayStartTime;
    }

    public void setDayStartTime(String dayStartTime) {
        this.dayStartTime = dayStartTime;
    }

    public String getDayEndTime() {
        return dayEndTime;
    }

    public void setDayEndTime(String dayEndTime) {
        this.dayEndTime = dayEndTime;
    }

    /** 定位间隔（分钟） */
    public String getInteval() {
        return inteval;
    }

    public void setInteval(String inteval) {
        this.inteval = inteval;
    }

    public List<Map<String, Object>> getWeekPurchase() {
        return weekPurchase;
    }

    public List<Map<String, Object>> getExceptionRule() {
        return exceptionRule;
    }

    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("ruleStartTime", ruleStartTime);
            json.put("ruleEndTime", ruleEndTime);
            json.put("dayStartTime", dayStartTime);
            json.put("dayEndTime", dayEndTime);
            json.put("interval", inteval);
            json.put("weekPurchase", toArray(weekPurchase));
            json.put("exceptionRule", toArray(exceptionRule));
            return json.toString();
        } catch (Exception e) {
            Log.error(e);
            return "";
        }
    }

    public void parseFromJsonStr(String str) {
        try {
            JSONObject json = new JSONObject(str);
            ruleStartTime = json.optString("ruleStartTime");
            ruleEndTime = json.optString("ruleEndTime");
            dayStartTime = json.optString("dayStartTime");
            dayEndTime = json.optString("dayEndTime");
            inteval = json.optString("interval");
            weekPurchase = toList(json.optJSONArray("weekPurchase"));
            exceptionRule = toList(json.optJSONArray("exceptionRule"));
        } catch (Exception e) {
            Log.error(e);
        }
    }

    private static JSONArray toArray(List<Map<String, Object>> list) {
        JSONArray array = new JSONArray();
        for (Map<String, Object> m : list) {
            array.put(new JSONObject(m));
        }
        return array;
    }

    private static List<Map<String, Object>> toList(JSONArray array) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Map<String, Object> m = new HashMap<>();
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                m.put(key, item.opt(key));
            }
            list.add(m);
        }
        return list;
    }
}
