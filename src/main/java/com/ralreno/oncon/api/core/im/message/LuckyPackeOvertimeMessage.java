/*
 * Holds a red-packet expiry notice as public strings. expire_time stays unparsed text, so any date
 * handling is left to its readers.
 */
package com.ralreno.oncon.api.core.im.message;

/**
 * 红包过期通知（1001 subtype=12）。
 */
public class LuckyPackeOvertimeMessage {
    public String couponid;
    public String coupon_type;
    public String coupon_sender;
    public String coupon_status;
    public String title;
    public String expire_time;
    public String order_no;
    public String plat_code;
    public String ntfy_recv;
    public String ntfy_recv_type;
}
