/*
 * Holds fixed string key constants, each described by its own comment; code that stores a value
 * and code that reads it must use the same constant.
 */
package com.ralreno.core.util;

public class IntentKeys {
    /**
     * 查询二维码登录请求状态的json串
     */
    public static final String QUERY_LOGIN_STATE_DATA = "QueryLoginStateData";
    /**
     * 是否是私密聊天模式
     */
    public static final String IS_SECRET_CHAT = "IsSecretChat";

    /**
     * 隐藏标题字段名
     */
    public static final String HIDE_TITLE = "hideTitle";
    /**
     * 扫码登录成功携带的数据，是一个json串
     */
    public static final String QR_CODE_LOGIN_DATA = "qrCodeLoginData";
}
