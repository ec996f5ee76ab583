/*
 * Parses a type-150 JSON body into a title, a content text and two lists of three-string rows, and
 * uses the title as the message summary.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A type-150 window message (JSON body): title, text, content rows {content, leftImage, rightImage}
 * and buttons {buttonName, buttonOnclick, fillBgColor}, the same rows as the type-50 template.
 */
public class TopWindowMessage extends BaseMessage {
    public String title = "";
    public String content = "";
    public List<String[]> contents = new ArrayList<>();
    public List<String[]> buttons = new ArrayList<>();

    @Override
    public void parseJson(JSONObject json) {
        // contentTitle wins; when it is absent the title field is used, and when both are missing
        // the title is an empty string.
        title = json.optString("contentTitle", json.optString("title"));
        content = json.optString("content");
        JSONArray rows = json.optJSONArray("contentLines");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject m = rows.optJSONObject(i);
            // Each row holds content, leftImage and rightImage at positions 0 to 2; missing fields
            // become empty strings.
            contents.add(new String[]{m.optString("content"), m.optString("leftImage"), m.optString("rightImage")});
        }
        rows = json.optJSONArray("handleList");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject m = rows.optJSONObject(i);
            // Each button holds name, onclick and background colour at positions 0 to 2; parseJson
            // appends to the lists, so parsing twice into one instance doubles the rows.
            buttons.add(new String[]{m.optString("buttonName"), m.optString("buttonOnclick"), m.optString("fillBgColor")});
        }
    }

    @Override
    public String getSummary() {
        return title;
    }
}
