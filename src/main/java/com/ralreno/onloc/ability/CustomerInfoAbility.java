package com.ralreno.onloc.ability;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.net.http.NetInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 客户的本地数据（NetInterface.customerInfoGetById 保存的客户 JSON，attrs 为 [{name, value}]）
 */
public class CustomerInfoAbility {
    private final Context context;

    public CustomerInfoAbility(Context context) {
        this.context = context;
    }

    /** 客户的各项属性；本地没有该客户时为空列表 */
    public ArrayList<BaseSelfControlInfoEntry> findCustomerById(int custId) {
        ArrayList<BaseSelfControlInfoEntry> list = new ArrayList<BaseSelfControlInfoEntry>();
        String json = context.getSharedPreferences("onloc_data", Context.MODE_PRIVATE)
                .getString(NetInterface.KEY_CUSTOMER + custId, null);
        if (json == null) {
            return list;
        }
        try {
            JSONArray attrs = new JSONObject(json).optJSONArray("attrs");
            for (int i = 0; attrs != null && i < attrs.length(); i++) {
                JSONObject a = attrs.optJSONObject(i);
                if (a != null) {
                    list.add(new SimpleTextViewEntry(a.optString("name"), a.optString("value"), context));
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return list;
    }
}
