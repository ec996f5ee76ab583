package com.ralreno.onloc.net;

/**
 * 易位（定位业务）服务端地址，登录后由服务端配置下发，退出时清空
 */
public class NetConnectMan {
    /** 业务接口地址 */
    public static String HTTP_ADDRESS = "";
    /** 图片、附件上传地址 */
    public static String UPLOAD_URL = "";
}
