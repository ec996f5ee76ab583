/*
 * Keeps skin entries keyed by their priority string and reads them from JSON. parse() loads
 * reqTime and isFullData and adds entries, while parseDatas() merges a bare array using the
 * isFullData flag that parse() last stored. toString() writes back the same JSON shape that
 * parse() reads, and getUseData() picks the entry with the greatest priority key.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

import com.ralreno.core.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* 类描述：皮肤相关数据
*/
public class SkinRejectData {

    /**
     * skin_version and skin_url are neither read by parse() nor written by toString().
     */
    public String                      skin_version = "";
    public String                      skin_url     = "";
    /**
     * This default holds only until parse() runs, which sets it to "" when the key is absent.
     */
    public String                      reqTime      = "1440";
    public String                      isFullData   = "";
    /**
     * 按 priority 存放的皮肤数据
     */
    public HashMap<String,SkinRejectSubData> datas        = new HashMap<String,SkinRejectSubData>();

    /**
     * 获取使用数据（priority 最大的一项）
     */
    public SkinRejectSubData getUseData(){
        if(datas == null || datas.size() == 0)return null;
        String p = "";
        // Keys compare as strings, not numbers, so "9" beats "10". An entry whose priority is
        // empty is never picked, so a map holding only that key yields null.
        for(String r : datas.keySet()){
            if(r.compareTo(p)>0)p = r;
        }
        if(!TextUtils.isEmpty(p)){
            return datas.get(p);
        }
        return null;
    }

    public void parse(String value){

        if( TextUtils.isEmpty(value) )return;
        try {
            JSONObject json = new JSONObject(value);

            reqTime = json.has("reqTime") ? json.getString("reqTime") : "";
            isFullData = json.has("isFullData") ? json.getString("isFullData") : "";

            JSONArray arr = json.has("datas") ? json.getJSONArray("datas") : null;

            if(arr == null)return;

            if(arr.length() == 0)return;

            // Entries are added to the current map rather than replacing it. A later entry with
            // the same priority overwrites an earlier one.
            for(int i=0;i<arr.length();i++){
                SkinRejectSubData subData = new SkinRejectSubData();
                subData.parse(arr.getString(i));
                datas.put(subData.priority,subData);
            }

        } catch (Throwable t) {
            Log.error(t);
        }
    }
    
    /**
     * 功能：合并下发的数据集合。
     * 空数组时清空全部数据；isFullData 为 1 时先清空原数据；
     * 其余元素按 priority 加入或覆盖。
     */
    public void parseDatas(String value){

        if(TextUtils.isEmpty(value))return;
        try {
            JSONArray arr = new JSONArray(value);
            
            if(arr.length()==0){
            	datas.clear();
            	return;
            }

            // isFullData comes from the last parse(), so parse() must run first for a full
            // replace. Any other value merges the new entries into the existing ones.
            if( "1".equals(isFullData) ){
            	datas.clear();
            }
            
            for(int i=0;i<arr.length();i++){
                SkinRejectSubData subData = new SkinRejectSubData();
                subData.parse(arr.getString(i));
                datas.put(subData.priority,subData);
            }
            
        } catch (Throwable t) {
            Log.error(t);
        }
    }
    
    @Override
    public String toString() {
        try {
            JSONObject skinobj = new JSONObject();

            skinobj.put("reqTime", this.reqTime);
            skinobj.put("isFullData", this.isFullData);
            JSONArray arr = new JSONArray();
            
            // Iterates in HashMap order, so the array order in the output need not match the order
            // the entries were added.
            for (SkinRejectSubData data : datas.values()) {
                JSONObject dataobj = new JSONObject();

                dataobj.put("priority", data.priority);
                dataobj.put("model_version", data.model_version);
                dataobj.put("model_url", data.model_url);
                dataobj.put("md5", data.md5);
                arr.put(dataobj);
            }
            
            skinobj.put("datas", arr);

            return skinobj.toString();
        } catch (Throwable e) {
            Log.error(e);
        }
        // Returned when building the JSON fails.
        return "";
    }
}
