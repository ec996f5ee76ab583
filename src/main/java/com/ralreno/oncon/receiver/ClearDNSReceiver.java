/*
 * When a broadcast arrives while the network is connected, reflection is used to open the static
 * address cache inside InetAddress and to remove the cached entries for a fixed set of host names,
 * so the next lookup of each of those hosts is resolved again. Failures are logged or swallowed,
 * so they never propagate to the broadcast system.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.core.im.data.Constants;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Map;

import unnamed.NetworkUtil;

/**
 * 清除DNS广播接收器
 */
public class ClearDNSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a connection nothing is cleared, because fresh lookups could not succeed yet.
        if (NetworkUtil.isNetworkConnected(context)) {
            try {
                clearDnsCache();
            } catch (Exception e) {
                Log.w(Constants.LOG_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * DNS清除
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    private static void clearDnsCache() throws NoSuchFieldException, IllegalAccessException {
        Field addressCache = InetAddress.class.getDeclaredField("addressCache");
        addressCache.setAccessible(true);
        // The field is static, so the argument passed to get is ignored and the shared cache
        // object is returned.
        Object object = addressCache.get(InetAddress.class);
        // The runtime class of the cache object is used, because its private fields are looked up
        // by name on that class.
        Class cacheClass = object.getClass();
        try {
            Field cacheType = cacheClass.getDeclaredField("type");
            cacheType.setAccessible(true);
        } catch (Exception e) {}// no problem if type isn't found
        // If the field is missing or its value is not a Map, the exception is swallowed and no
        // entries are removed.
        try {Field cache = cacheClass.getDeclaredField("cache");
            cache.setAccessible(true);
            Map<String, Object> cacheMap = (Map<String, Object>) cache.get(object);
            // Removing a host that has no cached entry is a no-op under the Map contract.
            cacheMap.remove(SIXmppAccout.domain);//remove所有要清除的域名
            cacheMap.remove("sip.chat-service.example");
            cacheMap.remove("www.chat-service.example");
            cacheMap.remove("jk.workspace.example");
        } catch (Exception e) {}
    }

}
