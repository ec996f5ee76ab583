/*
 * Carries the outcome of a login request: the response code and raw response text, plus a status,
 * message and ticket string set separately through setters. Status 0 means success and 2 means a
 * password error. getErrorInfo uses the status to decide whether the message is shown.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class LoginResultData {
    private int responseCode;
    private String responseContent;

    private String msg;
    private int status;
    private String tgt;

    public LoginResultData(){}
    public LoginResultData(int responseCode, String responseContent) {
        this.responseCode = responseCode;
        this.responseContent = responseContent;
    }
    /**
     * status starts at 0, so a freshly built object reports success until setStatus is called with
     * another value.
     */
    public boolean isSuccess() {
        return status == 0;
    }
    public boolean isPwdError() {
        return status == 2;
    }
    public String getMsg() {
        return msg;
    }

    /**
     * Returns "" on success, so callers can show the result directly; otherwise it returns msg,
     * which may be null.
     */
    public String getErrorInfo() {
        return isSuccess()? "":msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResponseCode() {
        return responseCode;
    }
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
    public String getResponseContent() {
        return responseContent;
    }
    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getTgt() {
        return tgt;
    }
    public void setTgt(String tgt) {
        this.tgt = tgt;
    }


    /**
     * Runs a cheap brace check first and then a full parse. Null or empty text returns false
     * without parsing. "{x}" passes the brace check but fails the parse, so it is logged and
     * yields false. Only an object is accepted, so an array body gives false.
     */
    public boolean isResJson() {
        if (!TextUtils.isEmpty(responseContent) && responseContent.startsWith("{") && responseContent.endsWith("}")) {
            try {
                new JSONObject(responseContent);
                return true;
            } catch (Throwable e) {
                Log.error(e);
                return false;
            }
        }
        return false;
    }
}
