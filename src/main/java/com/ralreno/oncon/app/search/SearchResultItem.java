/*
 * Describes one search hit from the server and how to open it. openType chooses between the html
 * and weex urls used by SearchManager.openSearchItem, and contentId serves as the paging cursor
 * for load-more requests.
 */
package com.ralreno.oncon.app.search;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultItem {
    public String contentId;
    public String title;
    public String viewContent;
    public String userId;
    public String userName;
    public String createTime;
    public String openType;
    public String htmlUrl;
    public String weexUrl;

    public void parseFromJson(JSONObject jsonObject){
        try {
            // Each field becomes an empty string when its key is absent; if a getString call
            // throws, the exception is logged and the fields after it keep their earlier values.
            contentId = jsonObject.has("contentId") ? jsonObject.getString("contentId") : "";
            title = jsonObject.has("title") ? jsonObject.getString("title") : "";
            viewContent = jsonObject.has("viewContent") ? jsonObject.getString("viewContent") : "";
            userId = jsonObject.has("userId") ? jsonObject.getString("userId") : "";
            userName = jsonObject.has("userName") ? jsonObject.getString("userName") : "";
            createTime = jsonObject.has("createTime") ? jsonObject.getString("createTime") : "";
            openType = jsonObject.has("openType") ? jsonObject.getString("openType") : "";
            htmlUrl = jsonObject.has("htmlUrl") ? jsonObject.getString("htmlUrl") : "";
            weexUrl = jsonObject.has("weexUrl") ? jsonObject.getString("weexUrl") : "";
        } catch (JSONException e) {
            Log.logException(e);
        }
    }
}
