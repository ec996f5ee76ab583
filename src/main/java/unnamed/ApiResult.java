/*
 * Holds one server reply: a status string, a message, the raw reply data, an object parsed from
 * it, an extra object, and a url and action. Most accessors are aliases over these few fields, so
 * setters with different names overwrite the same value and the last write wins. Success means the
 * status is exactly "0", and getErrorMessage builds on that check.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 服务器接口的返回结果: 状态码(status/code), 描述(desc/message), 原始数据(data)
 * 以及由数据解析出的对象(obj).
 */
public class ApiResult {

    /**
     * Read by getStatus, getCode and getErrorCode and written by setStatus and setCode; isSuccess
     * compares it to "0", so null or "00" counts as failure.
     */
    private String status;
    /** 服务器描述信息 */
    public String message;
    /** 服务器返回的提示信息(alertMsg) */
    public String alertMsg;
    public int responseCode;
    /** 原始数据, 一般为响应的JSONObject */
    private Object data;
    /** 解析后的对象 */
    private Object obj;
    /** 附带的其它对象 */
    private Object extra;
    private String url;
    private String action;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return status;
    }

    public void setCode(String code) {
        this.status = code;
    }

    public String getErrorCode() {
        return status;
    }

    public String getDesc() {
        return message;
    }

    public void setDesc(String desc) {
        this.message = desc;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return message;
    }

    public void setDescription(String description) {
        this.message = description;
    }

    public String getStatusText() {
        return message;
    }

    /**
     * setDesc, setMessage, setDescription, setTip, setContent and setQuery all write message.
     */
    public void setTip(String tip) {
        this.message = tip;
    }

    public String getText() {
        return message;
    }

    public void setContent(String content) {
        this.message = content;
    }

    public void setQuery(String query) {
        this.message = query;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getPayload() {
        return data;
    }

    public void setPayload(Object payload) {
        this.data = payload;
    }

    public Object getBody() {
        return data;
    }

    public Object getResponse() {
        return data;
    }

    public Object getJson() {
        return data;
    }

    /**
     * Stores a String in data, replacing the reply data, so getData, getPayload, getBody,
     * getResponse and getJson then return this string.
     */
    public void setFrom(String from) {
        this.data = from;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }

    public Object getResult() {
        return obj;
    }

    public void setResult(Object result) {
        this.obj = result;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getExtraObject() {
        return extra;
    }

    public Object getExtraData() {
        return extra;
    }

    public Object getListData() {
        return extra;
    }

    /**
     * Writes extra, not data, so the list is read back through getExtra or getListData.
     */
    public void setDataList(Object list) {
        this.extra = list;
    }

    public Object getValue() {
        return obj;
    }

    /**
     * Writes obj, the same field read by getObj, getObject, getResult and getValue.
     */
    public void setGroup(Object group) {
        this.obj = group;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Exact string match: a null status gives false.
     */
    public boolean isSuccess() {
        return "0".equals(status);
    }

    /**
     * Empty on success or when message is null or empty, otherwise the message; e.g. status "1",
     * message "timeout" gives "timeout", while status "0" with message "ok" gives "".
     */
    public String getErrorMessage() {
        return isSuccess() || TextUtils.isEmpty(message) ? "" : message;
    }
}
