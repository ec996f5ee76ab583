/*
 * Orders the user's packets newest first by reverse string comparison of sendTime, with null
 * treated as empty so it sorts last.
 */
package com.ralreno.oncon.app.luckypacket;

import java.util.Comparator;

import unnamed.BankCardInfo;

/**
 * 我的红包列表按发送时间倒序，最近的在前
 */
public class PacketComparator implements Comparator<BankCardInfo> {

    @Override
    public int compare(BankCardInfo a, BankCardInfo b) {
        String ta = a.sendTime == null ? "" : a.sendTime;
        String tb = b.sendTime == null ? "" : b.sendTime;
        return tb.compareTo(ta);
    }
}
