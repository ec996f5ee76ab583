package unnamed;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * A list inside a LocationResult; toString gives it as a JSON array.
 */
public class ResultArray extends ArrayList<Object> {
    @Override
    public String toString() {
        return new JSONArray(this).toString();
    }
}
