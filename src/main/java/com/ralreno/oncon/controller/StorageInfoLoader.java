/*
 * Fetches the user's storage figures over the network, caches the JSON reply as a string in
 * settings, and later parses that cached string into a StorageData. The StorageData holds the
 * totals and one StorageSubData per entry. syncStorageData has to succeed at least once before
 * loadStorageData has anything to read. formatSize turns a size into a short display string.
 */
package com.ralreno.oncon.controller;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.TextCheckUtils;
import com.ralreno.oncon.data.StorageData;
import com.ralreno.oncon.data.StorageSubData;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.NetworkClient;
import unnamed.UserSession;

/**
 * 存储空间数据加载
 */
public class StorageInfoLoader {

    /**
     * The input is treated as K: sizes of at least 1024×1024 are shown in G, sizes of at least
     * 1024 in M, and smaller ones in K, with at most one decimal. For example, 500 gives "500K",
     * 1536 gives "1.5M" and 3145728 gives "3G".
     */
    public String formatSize(int size) {
        DecimalFormat df = new DecimalFormat("0.#");
        String unitSize = "";
        int usize = size / 1024;
        int mod = usize / 1024;

        if (mod > 0) {
            unitSize = "G";
            float result = size / 1024F / 1024F;
            unitSize = df.format(result) + unitSize;
        } else if (usize > 0) {
            unitSize = "M";
            float result = size / 1024F;
            unitSize = df.format(result) + unitSize;
        } else {
            unitSize = "K";
            unitSize = size + unitSize;
        }
        return unitSize;
    }

    /**
     * Asks the gateway for the user's storage and backups (m1_query_storage) and keeps its reply
     * for loadStorageData; false when the request fails. Runs the request on the calling thread.
     */
    public boolean syncStorageData() {
        ApiResult result = new NetworkClient(MyApplication.getInstance()).requestParams("m1_query_storage", 30000,
                "username", UserSession.getInstance().getUsername());
        if (!result.isSuccess() || !(result.getData() instanceof JSONObject)) {
            return false;
        }
        // Only a successful reply whose data is a JSONObject replaces the cached string; otherwise
        // the previous string stays.
        MyApplication.getInstance().settings.setStorage(result.getData().toString());
        return true;
    }

    public StorageData loadStorageData() {
        StorageData data = new StorageData();

        String json = MyApplication.getInstance().settings.getStorage();
        // With nothing cached, an empty StorageData is returned.
        if (!TextCheckUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                // Missing keys fall back to 0 or "", here and for each entry below.
                data.space_total = jsonObject.has("space_total") ? jsonObject.getInt("space_total") : 0;
                data.space_unused = jsonObject.has("space_unused") ? jsonObject.getInt("space_unused") : 0;

                // getJSONArray throws when "data" is missing or not an array, and the catch then
                // returns the totals already read with no entries. A bad entry in the middle of
                // the loop likewise stops the loop, keeping the earlier entries.
                JSONArray array = jsonObject.getJSONArray("data");

                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                       StorageSubData subData = new StorageSubData();

                        subData.name = obj.has("name") ? obj.getString("name") : "";
                        subData.space_used = obj.has("space_used") ? obj.getInt("space_used") : 0;
                        subData.backup_time = obj.has("backup_time") ? obj.getString("backup_time") : "";
                        subData.order_by = obj.has("order_by") ? obj.getString("order_by") : "";

                        data.subs.add(subData);
                    }
                }

            } catch (Exception e) {
                Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
            }
        }

        return data;
    }
}
