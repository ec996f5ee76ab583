/*
 * Orders claim records newest first by reverse string order of payTime; a null payTime counts as
 * empty and sorts last.
 */
package com.ralreno.oncon.app.luckypacket;

import java.util.Comparator;

import unnamed.PacketReceiver;

/**
 * 领取记录按领取时间倒序，最近领取的在前；时间为字符串格式，相同格式下按字符串比较
 */
public class PacketReceiverComparator implements Comparator<PacketReceiver> {

    @Override
    public int compare(PacketReceiver a, PacketReceiver b) {
        String ta = a.payTime == null ? "" : a.payTime;
        String tb = b.payTime == null ? "" : b.payTime;
        return tb.compareTo(ta);
    }
}
