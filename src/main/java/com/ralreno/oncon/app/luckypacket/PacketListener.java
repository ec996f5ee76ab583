package com.ralreno.oncon.app.luckypacket;

import unnamed.PacketPage;

/**
 * 红包状态通知，以 "LISTENER_LUCKYPACKET" 注册，由 LuckyPacketManager 回调
 */
public interface PacketListener {

    /** 我发出（MyPacketView.SEND_TYPE）或收到（RECEIVED_TYPE）的红包一页；失败时 page 为 null */
    void onPacketsLoaded(String type, PacketPage page);

    /** 钱包授权刷新，账号信息可能已变化 */
    void onAccountChanged();

    /** 钱包账号绑定成功 */
    void onBindStateChanged();
}
