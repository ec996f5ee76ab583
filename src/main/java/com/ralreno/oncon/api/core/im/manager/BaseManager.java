package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;

import com.ralreno.oncon.api.core.im.network.NetInterface;

/**
 * Base of the IM managers: the application context and the IM HTTP client, set by init.
 */
public class BaseManager {

    protected Context mContext;

    protected NetInterface mNetInterface;

    public void init(Context context) {
        mContext = context;
        mNetInterface = new NetInterface(context);
    }
}
