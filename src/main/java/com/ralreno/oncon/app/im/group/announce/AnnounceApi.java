/*
 * Wraps the group announcement calls to one remote service. Each public method builds a request
 * with buildBasicRequest, writes its fields into it, sends it through the inherited requestJson
 * (or requestJsonWithTimeout) and returns the ApiResult. Create and the two list queries also
 * unpack the response body, storing a new pid or a List of GroupAnnounce as the result's data. No
 * method throws: any exception is logged and the caller gets whatever ApiResult was held at that
 * point, either a new default one or the server's result without data set.
 */
package com.ralreno.oncon.app.im.group.announce;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.NetworkClient;

public class AnnounceApi extends NetworkClient {

    public AnnounceApi(Context context) {
        super(context);
    }

    public ApiResult createAnnouncement(GroupAnnounce re){
        ApiResult result = new ApiResult();
        try {
            JSONObject body = buildBasicRequest("1.0", "createGroupAnnouncement");
            // data is the same object as body, so every field below is written into the top-level
            // request object, not a nested one.
            JSONObject data = body;
            data.put("groupId", re.groupId);
            data.put("content", re.content);
            data.put("operator", re.operator);

            result = requestJson(ApiConstants.SERVICE_NAME, "createGroupAnnouncement", "1.0", body);
            if(result.isSuccess()){
                if(result.getBody() instanceof JSONObject) {
                    // The new announcement's server id is read from body.data.pid and becomes the
                    // result's data, which SaveTask copies into the announcement's pid. If the
                    // body is a JSONObject but lacks data or pid, the JSONException is caught
                    // below and the successful result is returned with no data set.
                    String pid = ((JSONObject) result.getBody()).getJSONObject("data").getString("pid");
                    result.setData(pid);
                }
            }
        }catch (Exception e){
            Log.error(e);
        }
        return result;
    }

    public ApiResult deleteAnnouncement(GroupAnnounce result) {
        ApiResult re = new ApiResult();
        try {
            JSONObject body = buildBasicRequest("1.0", "deleteGroupAnnouncement");
            JSONObject data = body;
            data.put("groupId", result.groupId);
            // Deletion is addressed by groupId plus pid, and the response body is not inspected.
            data.put("pid", result.pid);
            data.put("operator", result.operator);

            re = requestJson(ApiConstants.SERVICE_NAME, "deleteGroupAnnouncement", "1.0", body);
        }catch (Exception e){
            Log.error(e);
        }
        return re;

    }

    public ApiResult getUnreadList(String groupId, String operator){
        ApiResult result = new ApiResult();
        try {
            JSONObject body = buildBasicRequest("1.0", "getMyUnreadGroupAnnouncementList");
            JSONObject data = body;
            data.put("groupId", groupId);
            data.put("operator", operator);

            result = requestJson(ApiConstants.SERVICE_NAME, "getMyUnreadGroupAnnouncementList", "1.0", body);
            if(result.isSuccess()){
                if(result.getBody() instanceof JSONObject) {
                    // Each element of body.data.list becomes a GroupAnnounce. fromJson does not
                    // read a group id, so the requested groupId is stamped onto every entry. An
                    // empty list gives an empty List, not null.
                    JSONArray array = ((JSONObject) result.getBody()).getJSONObject("data").getJSONArray("list");
                    List<GroupAnnounce> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        GroupAnnounce re = new GroupAnnounce();
                        re.fromJson(jo);
                        re.groupId = groupId;
                        list.add(re);
                    }
                    result.setData(list);
                }
            }
        }catch (Exception e){
            Log.error(e);
        }
        return result;
    }

    public ApiResult queryList(String groupId, String operator) {
        ApiResult result = new ApiResult();
        try {
            JSONObject body = buildBasicRequest("1.0", "queryGroupAnnouncementList");
            JSONObject data = body;
            data.put("groupId", groupId);
            data.put("operator", operator);

            result = requestJson(ApiConstants.SERVICE_NAME, "queryGroupAnnouncementList", "1.0", body);
            if(result.isSuccess()){
                if(result.getBody() instanceof JSONObject) {
                    // Same parsing as getUnreadList. Callers treat element 0 as the group's
                    // current announcement.
                    JSONArray array = ((JSONObject) result.getBody()).getJSONObject("data").getJSONArray("list");
                    List<GroupAnnounce> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        GroupAnnounce re = new GroupAnnounce();
                        re.fromJson(jo);
                        re.groupId = groupId;
                        list.add(re);
                    }
                    result.setData(list);
                }
            }
        }catch (Exception e){
            Log.error(e);
        }
        return result;
    }

    public ApiResult reportReadStatus(GroupAnnounce re){
        ApiResult result = new ApiResult();
        try {
            JSONObject body = buildBasicRequest("1.0", "reportGroupAnnouncementReadStatus");
            JSONObject data = body;
            data.put("groupId", re.groupId);
            data.put("pid", re.pid);
            data.put("operator", re.operator);

            // Only this call goes through requestJsonWithTimeout, passing 10*1000 (10000) as the
            // timeout argument.
            result = requestJsonWithTimeout(ApiConstants.SERVICE_NAME, "reportGroupAnnouncementReadStatus", "1.0", body,10*1000);
        }catch (Exception e){
            Log.error(e);
        }
        return result;

    }

    public ApiResult updateAnnouncement(GroupAnnounce re){
        ApiResult result = new ApiResult();
        try {
            JSONObject body = buildBasicRequest("1.0", "updateGroupAnnouncement");
            JSONObject data = body;
            // Unlike createAnnouncement, pid is sent to name the announcement to change. The
            // response body is not parsed, so the result carries no data.
            data.put("groupId", re.groupId);
            data.put("pid", re.pid);
            data.put("content", re.content);
            data.put("operator", re.operator);

            result = requestJson(ApiConstants.SERVICE_NAME, "updateGroupAnnouncement", "1.0", body);
        }catch (Exception e){
            Log.error(e);
        }
        return result;
    }
}
