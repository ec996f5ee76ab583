/*
 * Reads imageUrl from a display JSON string; bad or missing JSON leaves it empty, as does an
 * absent key.
 */
package unnamed;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 消息的展示方式(display字段的JSON): 弹窗所用的图片地址.
 */
public class DisplayModel implements Serializable {
    public String imageUrl = "";

    public DisplayModel(String display) {
        try {
            imageUrl = new JSONObject(display).optString("imageUrl");
        } catch (Exception e) {
            imageUrl = "";
        }
    }
}
