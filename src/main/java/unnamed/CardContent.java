/*
 * Reads the question text and a resList of attached files from the message's JSON body into text
 * and files.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.FileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答消息(218): 问题文字和附带的文件.
 */
public class CardContent extends BaseMessage {

    /** 发送时的 caseType: 向智能助手提问 */
    public static final String TYPE = "question";

    public String text;
    public List<FileInfo> files = new ArrayList<FileInfo>();

    @Override
    public void parseJson(JSONObject json) {
        text = json.optString("text");
        // The list is cleared first so that a repeated parse does not append the files again.
        files.clear();
        JSONArray array = json.optJSONArray("resList");
        // A missing resList leaves files empty, and fileSize defaults to 0 when absent.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject res = array.optJSONObject(i);
            FileInfo info = new FileInfo();
            info.resName = res.optString("resName");
            info.coverImageUrl = res.optString("coverImageUrl");
            info.resUrl = res.optString("resUrl");
            info.mimeType = res.optString("mimeType");
            info.fileSize = res.optLong("fileSize");
            files.add(info);
        }
    }

    @Override
    public String getContent() {
        // Null text (before any JSON parse) reads as empty.
        return text == null ? "" : text;
    }

    /** 有文字时可以复制 */
    public boolean isCopyable() {
        return !TextUtils.isEmpty(text);
    }
}
