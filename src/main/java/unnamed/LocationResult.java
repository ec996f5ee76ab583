package unnamed;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * A result handed back to a web page: keys in the order they were put; nested results and
 * ResultArray lists come out as JSON objects and arrays in toString.
 */
public class LocationResult extends LinkedHashMap<String, Object> {

    public Object getValue(String key) {
        return get(key);
    }

    public String getStringValue(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
