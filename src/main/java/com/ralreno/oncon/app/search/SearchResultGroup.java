/*
 * Holds one category of server search results: a type id, its display name and the items parsed
 * from its JSON list. parseFromJson turns absent keys into empty strings and fills items from the
 * "list" array. A JSON error is logged, and the items parsed before it are kept.
 */
package com.ralreno.oncon.app.search;

import com.ralreno.core.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultGroup {

    public String typeId;
    public String typeName;
    public ArrayList<SearchResultItem> items = new ArrayList<>();

    public void parseFromJson(JSONObject jsonObject){
        try {
            typeId = jsonObject.has("typeId") ? jsonObject.getString("typeId") : "";
            typeName = jsonObject.has("typeName") ? jsonObject.getString("typeName") : "";
            // Clearing first lets one instance be parsed again without keeping items from an
            // earlier call.
            items.clear();
            if(jsonObject.has("list")){
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                int jsonArraySize = jsonArray.length();
                if(jsonArraySize > 0){
                    for (int i = 0; i < jsonArraySize; i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        SearchResultItem resultItem = new SearchResultItem();
                        resultItem.parseFromJson(itemObject);
                        items.add(resultItem);
                    }
                }
            }
        } catch (JSONException e) {
            Log.logException(e);
        }
    }
}
