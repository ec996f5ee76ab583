/*
 * Client for the AI server's JSON endpoints, built on the request helpers it inherits from
 * NetworkClient. Each public method first checks its required argument. If that argument is empty,
 * the method returns an ApiResult with status "1" and a message and makes no network call.
 * Otherwise it builds a request with buildBasicRequest, adds its fields, and sends it with
 * requestJson to ApiConstants.AI_SERVER_URL, using the same method name and version "1.0". Bare
 * account names become JIDs by appending "@" and SIXmppAccout.domain. Exceptions are logged and
 * swallowed, so callers always get an ApiResult back.
 */
package com.ralreno.oncon.app.ai;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppAccout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.NetworkClient;
import unnamed.UserSession;

public class AiApi extends NetworkClient {

    public AiApi(Context context) {
        super(context);
    }

    /**
     * Callers pass bare account names, and both are qualified with the XMPP domain here. caseType
     * is forwarded unchecked and may be null. If anything throws before requestJson returns, the
     * empty result created above is returned instead of a server response.
     */
    public ApiResult createAiSession(String fromJID, String toJID, String caseType) {
        ApiResult result = new ApiResult();
        try {
            if (TextUtils.isEmpty(fromJID)) {
                result.setStatus("1");
                result.setMessage("fromJID is empty");
                return result;
            }
            if (TextUtils.isEmpty(toJID)) {
                result.setStatus("1");
                result.setMessage("toJID is empty");
                return result;
            }
            JSONObject json = buildBasicRequest("1.0", "createAiSession");
            // For example, fromJID "user01" is sent as "user01@" followed by SIXmppAccout.domain.
            json.put("fromJID", fromJID + "@" + SIXmppAccout.domain);
            json.put("toJID", toJID + "@" + SIXmppAccout.domain);
            json.put("caseType", caseType);
            result = requestJson(ApiConstants.AI_SERVER_URL, "createAiSession", "1.0", json);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    /**
     * Sends queMsgId to the stopAiAidAnswer endpoint, rejecting an empty id before any request is
     * made.
     */
    public ApiResult stopAiAidAnswer(String queMsgId) {
        ApiResult result = new ApiResult();
        try {
            if (TextUtils.isEmpty(queMsgId)) {
                result.setStatus("1");
                result.setMessage("queMsgId is empty");
                return result;
            }
            JSONObject json = buildBasicRequest("1.0", "stopAiAidAnswer");
            json.put("queMsgId", queMsgId);
            result = requestJson(ApiConstants.AI_SERVER_URL, "stopAiAidAnswer", "1.0", json);
            // The id is stored as the result whatever status the server returned, so the caller
            // gets the id back alongside the response.
            result.setResult(queMsgId);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    public ApiResult deleteAiAid(String aidId) {
        ApiResult result = new ApiResult();
        try {
            if (TextUtils.isEmpty(aidId)) {
                result.setStatus("1");
                result.setMessage("aidId is empty");
                return result;
            }
            JSONObject json = buildBasicRequest("1.0", "deleteAiAid");
            json.put("aidId", aidId);
            // Besides aidId, the current session's uuid from UserSession is sent under the key
            // "guid".
            json.put("guid", UserSession.getInstance().getUuid());
            result = requestJson(ApiConstants.AI_SERVER_URL, "deleteAiAid", "1.0", json);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    /**
     * On success the result holds an AiInfo for the given bare account, stamped with the current
     * time as lastUsedTime. Its other fields come from AiInfo.fromJson applied to the response's
     * "data" object.
     */
    public ApiResult queryAiAidDetail(String imAccount) {
        ApiResult result = new ApiResult();
        try {
            if (TextUtils.isEmpty(imAccount)) {
                result.setStatus("1");
                result.setMessage("imAccount is empty");
                return result;
            }
            JSONObject json = buildBasicRequest("1.0", "queryAiAidDetailByImAccount");
            json.put("userJID", imAccount + "@" + SIXmppAccout.domain);
            result = requestJson(ApiConstants.AI_SERVER_URL, "queryAiAidDetailByImAccount", "1.0", json);
            if (result.isSuccess()) {
                AiInfo aiInfo = new AiInfo();
                aiInfo.imAccount = imAccount;
                aiInfo.lastUsedTime = System.currentTimeMillis();
                // getResponse is cast to JSONObject. Any other type throws here, the exception is
                // caught below, and the success result is returned without an AiInfo.
                JSONObject resultJson = (JSONObject) result.getResponse();
                if (resultJson.has("data") && !resultJson.isNull("data")) {
                    JSONObject dataJson = resultJson.getJSONObject("data");
                    aiInfo.fromJson(dataJson);
                } else {
                    // A missing or null data object still yields an AiInfo, with an empty aidName,
                    // rather than no result.
                    aiInfo.aidName = "";
                }
                result.setResult(aiInfo);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    /**
     * Queries the tag between the logged-in user and imAccount. A success fills the AiInfo through
     * fromJsonFull rather than fromJson. A status of "3" is not a success but still yields an
     * AiInfo with an empty name and status "3". Any other failure leaves the result unset.
     */
    public ApiResult queryMsgSessionTag(String imAccount) {
        ApiResult result = new ApiResult();
        try {
            if (TextUtils.isEmpty(imAccount)) {
                result.setStatus("1");
                result.setMessage("imAccount is empty");
                return result;
            }
            JSONObject json = buildBasicRequest("1.0", "queryAiMsgSessionTag");
            // The sender is always the logged-in user taken from UserSession, never a parameter.
            json.put("fromJID", UserSession.getInstance().getUsername() + "@" + SIXmppAccout.domain);
            json.put("toJID", imAccount + "@" + SIXmppAccout.domain);
            result = requestJson(ApiConstants.AI_SERVER_URL, "queryAiMsgSessionTag", "1.0", json);
            if (result.isSuccess()) {
                AiInfo aiInfo = new AiInfo();
                aiInfo.imAccount = imAccount;
                aiInfo.lastUsedTime = System.currentTimeMillis();
                JSONObject resultJson = (JSONObject) result.getResponse();
                if (resultJson.has("data") && !resultJson.isNull("data")) {
                    JSONObject dataJson = resultJson.getJSONObject("data");
                    aiInfo.fromJsonFull(dataJson);
                } else {
                    aiInfo.aidName = "";
                }
                result.setResult(aiInfo);
            } else if ("3".equals(result.getStatus())) {
                AiInfo aiInfo = new AiInfo();
                aiInfo.imAccount = imAccount;
                aiInfo.aidName = "";
                aiInfo.status = "3";
                result.setResult(aiInfo);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    /**
     * bizType and optType are forwarded as given without any check; only imAccount is validated.
     */
    public ApiResult setMsgSessionTag(String imAccount, String bizType, String optType) {
        ApiResult result = new ApiResult();
        try {
            if (TextUtils.isEmpty(imAccount)) {
                result.setStatus("1");
                result.setMessage("imAccount is empty");
                return result;
            }
            JSONObject json = buildBasicRequest("1.0", "setAiMsgSessionTag");
            json.put("fromJID", UserSession.getInstance().getUsername() + "@" + SIXmppAccout.domain);
            json.put("toJID", imAccount + "@" + SIXmppAccout.domain);
            json.put("bizType", bizType);
            json.put("optType", optType);
            result = requestJson(ApiConstants.AI_SERVER_URL, "setAiMsgSessionTag", "1.0", json);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    /**
     * The result list is attached before parsing, so a success always carries a List. It is empty
     * when data or data.list is missing. It is partly filled if an entry fails to parse, because
     * the exception ends the loop but the list stays set.
     */
    public ApiResult queryMyAiAidList(String guid) {
        ApiResult result = new ApiResult();
        try {
            if (TextUtils.isEmpty(guid)) {
                result.setStatus("1");
                result.setMessage("onconUUID is empty");
                return result;
            }
            JSONObject json = buildBasicRequest("1.0", "queryMyAiAidList");
            json.put("guid", guid);
            result = requestJson(ApiConstants.AI_SERVER_URL, "queryMyAiAidList", "1.0", json);
            if (result.isSuccess()) {
                List<AiInfo> list = new ArrayList<AiInfo>();
                result.setResult(list);
                JSONObject resultJson = (JSONObject) result.getResponse();
                if (resultJson.has("data") && !resultJson.isNull("data")) {
                    JSONObject dataObj = resultJson.getJSONObject("data");
                    if (dataObj.has("list") && !dataObj.isNull("list")) {
                        JSONArray array = dataObj.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            AiInfo aiInfo = new AiInfo();
                            // Entries are parsed with fromSimpleJson, and each is stamped with the
                            // current time as lastUsedTime.
                            aiInfo.fromSimpleJson(jsonObject);
                            aiInfo.lastUsedTime = System.currentTimeMillis();
                            list.add(aiInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    /**
     * Sends the logged-in user's JID and the target JID to removeMyAiAid; no response data is
     * parsed.
     */
    public ApiResult removeMyAiAid(String imAccount) {
        ApiResult result = new ApiResult();
        try {
            if (TextUtils.isEmpty(imAccount)) {
                result.setStatus("1");
                result.setMessage("imAccount is empty");
                return result;
            }
            JSONObject json = buildBasicRequest("1.0", "removeMyAiAid");
            json.put("fromJID", UserSession.getInstance().getUsername() + "@" + SIXmppAccout.domain);
            json.put("toJID", imAccount + "@" + SIXmppAccout.domain);
            result = requestJson(ApiConstants.AI_SERVER_URL, "removeMyAiAid", "1.0", json);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return result;
    }
}
