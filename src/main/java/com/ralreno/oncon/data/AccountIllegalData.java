/*
 * Parses a JSON object into a content string plus an ordered list of Action buttons, each with a
 * name, a click value and a fill colour. The outer parse builds one Action per array element and
 * lets that Action parse its own object.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.JsonUtils;
import com.ralreno.core.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountIllegalData implements Serializable {

    public String content;
    /**
     * Starts empty and is only appended to, so a second parseFromJson on the same instance adds
     * its actions after the first ones.
     */
    public List<Action> actionList = new ArrayList<Action>();
    public void parseFromJson(JSONObject jsonObject) {
        try {
            content =  JsonUtils.getString(jsonObject, "content");
            JSONArray array = null;
            // A missing actionList key leaves the list as it was. A value that is not an array, or
            // an element that is not an object, throws and ends the loop, and entries already
            // added stay.
            if(jsonObject.has("actionList")){
                array = jsonObject.getJSONArray("actionList");
            }
            if(array!=null){
                for (int i=0;i<array.length();i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Action data = new Action();
                    data.parseFromJson(obj);
                    actionList.add(data);
                }
            }
        } catch (Throwable e) {
            Log.printThrowable(e);
        }
    }

    /**
     * An inner class, not static, so each Action belongs to an enclosing AccountIllegalData
     * instance, as in the loop above.
     */
    public class Action{
        public String buttonName;
        public String buttonOnclick;
        public String fillBgColor;
        public void parseFromJson(JSONObject jsonObject) {
            try {
                buttonName =  JsonUtils.getString(jsonObject, "buttonName");
                buttonOnclick =  JsonUtils.getString(jsonObject, "buttonOnclick");
                fillBgColor =  JsonUtils.getString(jsonObject, "fillBgColor");
            } catch (Throwable e) {
                Log.printThrowable(e);
            }
        }
    }
}
