/*
 * Callbacks a my-packets page receives: loaded data plus its host's pause and destroy.
 */
package com.ralreno.oncon.app.luckypacket;

import unnamed.PacketPage;

/**
 * 我的红包分页视图：接收红包列表数据，并随所在页面暂停、销毁
 */
public interface PacketViewContract {

    void onPacketsLoaded(String type, PacketPage page);

    void onPause();

    void onDestroyView();
}
