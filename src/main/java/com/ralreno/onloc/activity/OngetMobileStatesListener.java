package com.ralreno.onloc.activity;

import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

/**
 * BaseActivity.w_getMobileState 的回调，在后台线程调用
 */
public interface OngetMobileStatesListener {
    /** 没有网络 */
    void onNoNet();

    /** 手机的易位账号状态：1 已开通，2 未开通，3 可立即开通，4 手机标识不符 */
    void onGetMobileStates(NetInterfaceStatusDataStruct result);
}
