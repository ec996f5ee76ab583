/*
 * Forwards a web page's request to reload a workbench module to every listener registered under
 * "LISTENER_ReloadWorkbenchModule", passing the requested id. A missing params object or an empty
 * id gets a failure reply; otherwise the reply is status "1" whatever the listeners do.
 */
package com.ralreno.core.util.js.handler;

import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ModuleReloadListener;

public class ReloadWorkbenchModuleJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        //解析数据
        JSONObject params = req.optJSONObject("params");
        if(params == null){
            returnFailRes("req params not exists");
            return;
        }

        String id = params.optString("id");

        if(TextUtils.isEmpty(id)){
            returnFailRes("id is empty");
            return;
        }

        try {
            // Listeners are copied into a local list before the loop. An exception from one
            // listener is swallowed so the remaining ones are still called, and null entries are
            // skipped.
            ArrayList<ModuleReloadListener> listeners = new ArrayList<ModuleReloadListener>();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_ReloadWorkbenchModule"));

            ModuleReloadListener listener;

            for (int index = 0; index < listeners.size(); index++) {
                try {
                    listener = listeners.get(index);
                    if (listener != null) {
                        listener.onReloadModule(id);
                    }
                } catch (Exception e) {
                }
            }
        }catch(Exception error){
        }

        // Reached even when the listener lookup or a listener throws, so after validation the page
        // always sees status "1".
        JSONObject object = new JSONObject();
        object.put("status","1");
        returnRes(object);
    }

}
