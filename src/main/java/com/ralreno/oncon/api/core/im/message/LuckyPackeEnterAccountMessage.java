/*
 * Holds three string fields of a red-packet credit notice.
 */
package com.ralreno.oncon.api.core.im.message;

/**
 * 红包入账通知（1001 subtype=11）。
 */
public class LuckyPackeEnterAccountMessage {
    public String couponid;
    public String coupon_type;
    public String alert_msg;
}
