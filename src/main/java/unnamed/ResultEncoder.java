package unnamed;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns JSON text into a LocationResult (objects) and ResultArray (arrays), to be put into another
 * result or filled further. Text that is not a JSON object gives an empty result.
 */
public class ResultEncoder {

    public static LocationResult encode(String json) {
        return parse(json);
    }

    public static LocationResult parse(String json) {
        try {
            return toResult(new JSONObject(json));
        } catch (Exception e) {
            Log.error(e);
            return new LocationResult();
        }
    }

    private static LocationResult toResult(JSONObject json) {
        LocationResult result = new LocationResult();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            result.put(key, toValue(json.opt(key)));
        }
        return result;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toResult((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ResultArray list = new ResultArray();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
