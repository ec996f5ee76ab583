/*
 * Plain data holder; all three public fields start out null.
 */
package com.ralreno.oncon.app.im.data;

/**
 * 消息分类：显示名、取值、无消息时的说明。
 */
public class MsgCategory {
    public String label;
    public String value;
    public String emptyDesc;
}
