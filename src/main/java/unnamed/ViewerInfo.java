/*
 * Holds one viewer's details. parseJson sets only viewer, viewLengthTime and username, and
 * getViewLengthText formats viewLengthTime after multiplying it by 1000.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class ViewerInfo implements Serializable{
    public static final String STATUS_ENABLED = "1";
    public static final String STATUS_DISABLED = "0";
    public static final String TYPE_PRIVATE = "1";
    public static final String TYPE_GROUP = "2";

    public String viewer;
    public String headUrl;
    public String username;
    public String remark;
    public String deviceType;
    public String userId;
    public String viewLengthTime;

    public String getViewLengthText() {
        // Empty or non-digit values such as "12.5" or "-3" give an empty string; "90" is passed on
        // as 90000.
        if(!TextUtils.isEmpty(viewLengthTime) && TextUtils.isDigitsOnly(viewLengthTime)){
            return DateUtils.formatDuration(Long.parseLong(viewLengthTime) * 1000);
        }
        return "";
    }

    public void parseJson(JSONObject json) {
        try {
            // Absent keys leave a field as it was; any exception is logged and stops the remaining
            // reads.
            if(json.has("viewer"))
                viewer = json.getString("viewer");
            if(json.has("viewLengthTime"))
                viewLengthTime = json.getString("viewLengthTime");
            if(json.has("username"))
                this.username = json.getString("username");
        } catch (Throwable th) {
            Log.exception(th);
        }
    }
}
