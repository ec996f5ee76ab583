package com.ralreno.core.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe reads of JSON fields, and string lists to and from JSON array text.
 */
public class JsonUtils {

    /** The field as text; "" when the object is null or the field is missing or JSON null. */
    public static String getString(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static String optString(JSONObject json, String key) {
        return getString(json, key);
    }

    /** The strings of the array; an empty list for null. */
    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** Adds to the list the strings of a JSON array text; empty text adds nothing. */
    public static void fillList(List<String> list, String jsonArray) throws Exception {
        if (!StringUtils.isBlank(jsonArray)) {
            list.addAll(toStringList(new JSONArray(jsonArray)));
        }
    }

    /** The list as JSON array text. */
    public static String listToString(List<String> list) {
        return list == null ? "[]" : new JSONArray(list).toString();
    }
}
