/*
 * Holds a red-packet send notice. Everything is a plain String except the receiver list.
 */
package com.ralreno.oncon.api.core.im.message;

import java.util.ArrayList;

/**
 * 红包发出通知（1001 subtype=9）。Field names are the message's parameter names.
 */
public class LuckyPackeSendMessage {
    public String couponid;
    public String coupon_type;
    public String coupon_sender;
    public String coupon_amount;
    /**
     * Starts as an empty list so receivers can be appended without a null check. Every other field
     * starts null.
     */
    public ArrayList<String> coupon_recv = new ArrayList<String>();
    public String coupon_status;
    public String title;
    public String wishing;
    public String expire_time;
    public String plat_code;
    public String ntfy_sender;
    public String ntfy_sender_type;
    public String ntfy_recv;
    public String ntfy_recv_type;
}
