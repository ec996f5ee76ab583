/*
 * Plain holder of one page's JS API sign-in values. Its strings start empty, never null, and
 * timeStamp starts at zero.
 */
package com.ralreno.oncon.app.web;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页 JS API 的鉴权配置：页面地址、签名参数和申请使用的接口列表；服务端校验通过后按 url 登记
 */
public class JsCheckTicketData {
    public String url = "";
    public String agentId = "";
    public String corpId = "";
    public long timeStamp;
    public String nonceStr = "";
    public String signature = "";
    public List<String> jsApiList = new ArrayList<>();
}
