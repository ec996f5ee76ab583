/*
 * Holds a red-packet claim notice. Every field is a public String and there is no logic, so
 * parsing and checks happen wherever it is filled.
 */
package com.ralreno.oncon.api.core.im.message;

/**
 * 红包领取通知（1001 subtype=10）。
 */
public class LuckyPackeDisburseMessage {
    public String couponid;
    public String coupon_type;
    public String coupon_sender;
    public String coupon_payto;
    public String coupon_amount;
    public String coupon_status;
    public String order_no;
    public String alert_msg;
    public String plat_code;
    public String ntfy_recv;
    public String ntfy_recv_type;
}
