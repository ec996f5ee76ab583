/*
 * Opens the app's contact picker from a web page and hands the picker's result string back to the
 * page as is, then clears SelectContacts. Options default to hiding groups and customers ("1") and
 * to not fetching departments ("0").
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.SelectContacts;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectContactsJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {

        final JSONObject err =new JSONObject();
        try {
            //解析数据
            JSONObject params = req.getJSONObject("params");

            //隐藏群组
            String hideGroups = params.has("hideGroups") ? params.getString("hideGroups") : "1";
            String hideCustomers = params.has("hideCustomers") ? params.getString("hideCustomers") : "1";
            //获取部门
            String getDept = params.has("getDept") ? params.getString("getDept") : "0";

            // The listener is the only place a success reply is sent. SelectContacts.clear() runs
            // after the reply attempt, even when sending throws.
            SelectContacts.getInstance(webView.getContext(),new SelectContacts.SelectContactsListener(){

                @Override
                public void selectContacts(String result) {
                    try {
                        returnResNew(result);
                    } catch (Throwable e) {
                        Log.error(e);
                    }

                    SelectContacts.clear();
                }

            }).selectContacts(hideGroups,hideCustomers,getDept);

        } catch (Throwable error) {
            // Errors raised while reading params or opening the picker reply status "0" with the
            // exception message.
            err.put("status", "0");
            err.put("desc",error.getMessage());
            returnResNew( err);
        }
    }
}
