/*
 * Receives the location picked on the map as a JSONObject.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 在地图上选好位置后回调.
 */
public interface LocationCallback {
    void onLocationSelected(JSONObject location);
}
