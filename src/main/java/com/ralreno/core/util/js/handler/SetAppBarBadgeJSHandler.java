/*
 * Validates a JS bridge request carrying a badge number and a badge position, passes both as ints
 * to the registered listeners, and replies with status "1". Listeners live in a static list shared
 * by every instance of this handler and are added and removed through the static methods.
 * Notification walks a snapshot copy of that list, and a listener that throws is logged while the
 * rest still run.
 */
package com.ralreno.core.util.js.handler;

import android.text.TextUtils;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：设置应用栏图标上的徽章
 * */
public class SetAppBarBadgeJSHandler extends BaseJSHandler {
    /**
     * Static, so a registration outlives any single handler instance and is seen by every request.
     */
    private static List<SetAppBarBadgeListener> listeners = new ArrayList<>();
    public static void addListener(SetAppBarBadgeListener listener) {
        listeners.add(listener);
    }

    private static void notifyListeners(int num, int index) {
        try {
            // Iterating a copy means a listener that calls removeListener or addListener from its
            // callback does not hit a ConcurrentModificationException on the live list.
            List<SetAppBarBadgeListener> list = new ArrayList();
            list.addAll(listeners);
            for (SetAppBarBadgeListener listener : list) {
                try {
                    listener.setAppBarBadge(num, index);
                } catch (Throwable tx) {
                    Log.error(tx);
                }
            }
        } catch (Throwable tx2) {
            Log.error(tx2);
        }
    }

    public static void removeListener(SetAppBarBadgeListener listener) {
        // Removes one entry matching by equals, so a listener added twice stays registered once.
        listeners.remove(listener);
    }

    public interface SetAppBarBadgeListener {
        void setAppBarBadge(int num, int index);
    }

    @Override
    public void deal() throws JSONException {
        try {
            JSONObject res = new JSONObject();
            JSONObject params = req.getJSONObject("params");
            if (params == null) {
                returnFailRes("req params not exists");
                return;
            }
            // 徽章展示位置
            if (!params.has("index")) {
                returnFailRes("req params must have index");
                return;
            }
            String indexStr = params.getString("index");
            // isDigitsOnly rejects signs and decimals such as "-1" or "1.5", but a digit string
            // too large for an int, such as "99999999999", passes here and makes parseInt throw
            // below, which the outer catch reports.
            if (!TextUtils.isDigitsOnly(indexStr)) {
                returnFailRes("req params index must be number");
                return;
            }
            // 徽章数字展示
            if (!params.has("num")) {
                returnFailRes("req params must have num");
                return;
            }
            String numStr = params.getString("num");
            if (!TextUtils.isDigitsOnly(numStr)) {
                returnFailRes("req params num must be number");
                return;
            }
            // 执行
            notifyListeners(Integer.parseInt(numStr), Integer.parseInt(indexStr));
            // 返回
            res.put("status", "1");
            returnRes(res);
        } catch (Throwable tx) {
            // getJSONObject throws when "params" is missing, so that case and any other failure
            // reply with the exception message.
            returnFailRes(tx.getMessage());
        }
    }
}
