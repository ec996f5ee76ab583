package unnamed;

import android.content.Context;

/**
 * Translation of a chat message by the server; on success the data is the reply JSON, whose
 * "translatedData" is the translated text.
 */
public class TranslateRequest extends NetworkClient {

    public TranslateRequest(Context context) {
        super(context);
    }

    /** audio: the voice file in Base64; format: its extension, e.g. ".caf" */
    public ApiResult translateAudio(String audio, String format, String from, String to, String type) {
        return requestParams("m1_translate_audio", 60000, "data", audio, "format", format, "from", from, "to", to,
                "type", type);
    }

    public ApiResult translateText(String text, String from, String to, String type) {
        return requestParams("m1_translate_text", 30000, "text", text, "from", from, "to", to, "type", type);
    }
}
