package unnamed;

import org.json.JSONObject;

/**
 * A type-108 file message (JSON body with name, url and size).
 */
public class AppMessage extends BaseMessage {
    public String name = "";
    public String url = "";
    public long size;

    @Override
    public void parseJson(JSONObject json) {
        name = json.optString("name");
        url = json.optString("url");
        size = json.optLong("size");
    }

    /** The name gives no file type (no extension after a '.'). */
    public boolean isUnknownFileType() {
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1;
    }
}
