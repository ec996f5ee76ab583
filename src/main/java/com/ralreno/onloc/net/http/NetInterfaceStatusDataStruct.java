package com.ralreno.onloc.net.http;

/**
 * 易位接口的返回：status 为 "1" 表示成功，其他值由各接口约定；message 为服务端提示，obj 为解析后的数据
 */
public class NetInterfaceStatusDataStruct {
    private String status = "";
    private String message = "";
    private Object obj;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
