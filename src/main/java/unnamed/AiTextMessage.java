/*
 * An AI chat reply parsed from JSON whose content may open with a "<think>" block before the
 * answer. parseJson stores the fields and splits the content into 5-character chunks, and
 * chunkIndex marks how many chunks count as revealed. The methods that read currentText see only
 * the revealed prefix, while getAnswerBody, getRawThinkText, getDisplayContent and
 * getDecryptedContent read the full content. updateState turns the revealed text into the
 * showThinking, showAnswer and finished flags. Chunk-based results stay empty until parseJson has
 * filled chunks.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.ralreno.core.util.JsonUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class AiTextMessage extends BaseAiMessage {

    public String content;  // 文本内容

    /**
     * isStream also reads this: a sequence of 1 or less on an ended reply counts as a single-piece
     * reply.
     */
    public int sequence;    // 序号，0表示加载中

    public String msgId;    // 消息ID

    public String endTag;    // 结束标志，"1"表示结束

    public String queMsgId;  // 用户问题ID

    /**
     * Inclusive index of the last revealed chunk; currentText clamps it into 0..chunks.size()-1,
     * and nothing in this class advances it.
     */
    public int chunkIndex;  // 当前切片的位置索引号, 从0开始

    public List<String> topics = new ArrayList<>();     // 关联内容分类名称数组

    public boolean showThinking = false;    // 显示“思考中...”

    public boolean showAnswer = false;    // 显示详细“回复”部分内容
    public boolean finished = false;    // 是否完成（思考或者回复）
    /**
     * Rebuilt by parseJson from content; joining every chunk in order gives back content.
     */
    public List<String> chunks = new ArrayList<>();     // 切片缓存

    /**
     * Steps in order: empty content gives "", a sequence of 0 gives the loading string, an answer
     * body is rendered from Markdown to HTML and then to plain text, and otherwise the full think
     * text is returned without rendering.
     */
    @Override
    public String getDisplayContent() {
        try {
            if (TextUtils.isEmpty(content)) {
                return "";
            }

            if (isLoading()) {
                return MyApplication.getInstance().getString(R.string.app_im_ai_loading);
            }

            String contentStr = getAnswerBody();
            if (TextUtils.isEmpty(contentStr)) {
                // Example: content "<think>abc" with no closing tag has an empty answer body, so
                // "abc" is shown.
                contentStr = getRawThinkText();
                if (TextUtils.isEmpty(contentStr)) {
                    return "";
                } else {
                    return contentStr;
                }
            }
            Parser parser = Parser.builder().build();
            return StringUtils.fromHtml(HtmlRenderer.builder().build().render( parser.parse(contentStr) )).toString();
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        return "";
    }

    @Override
    public String getSummary() {
        return getDisplayContent();
    }

    @Override
    public void bindView(View convertView) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void parseMessage(SIXmppMessage msg) {
        super.parseMessage(msg);
    }

    @Override
    public void parseJson(JSONObject jb) {
        super.parseJson(jb);
        try {
            this.content = JsonUtils.getString(jb, "content");   // 文本内容
            // getInt throws when "sn" is absent, and the outer catch then skips every later field,
            // so msgId, topics and chunks keep their previous values.
            this.sequence = jb.getInt("sn");    // 序号
            this.msgId = JsonUtils.getString(jb, "msgId");    // 消息ID
            this.endTag = JsonUtils.getString(jb, "endTag");    // 结束标志
            this.queMsgId = JsonUtils.getString(jb, "queMsgId");  // 用户问题ID
            // 关联分类检索
            this.topics.clear();
            // Only non-empty topicName values are kept, trimmed; the list was cleared above, so a
            // reply without topics ends with an empty list.
            if (jb.has("topics") && !jb.isNull("topics")) {
                JSONArray topicsArray = jb.getJSONArray("topics");
                if (topicsArray != null) {
                    for (int i = 0; i < topicsArray.length(); i++) {
                        String value = JsonUtils.getString(topicsArray.getJSONObject(i), "topicName");
                        if (!TextUtils.isEmpty(value)) {
                            this.topics.add(value.trim());
                        }
                    }
                }
            }

            // Returning here leaves chunks as they were, because they are cleared only further
            // down.
            if (TextUtils.isEmpty(this.content)) {
                return;
            }
            int max_step = 5;   // 一个块的长度
            String subChunk;
            List<String> chunks = new ArrayList<>();
            // Example: a 12-character content "abcdefghijkl" gives "abcde", "fghij" and "kl";
            // Math.min keeps the last piece in range.
            for (int i = 0; i < content.length(); i=i+max_step) {
                int end = Math.min(content.length(), i+max_step);
                subChunk = content.substring(i, end);
                chunks.add(subChunk);

            }
            // The split is built in a local list first, so the field is replaced only after the
            // whole split has finished.
            this.chunks.clear();
            this.chunks.addAll(chunks);

        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Searches the joined revealed text, so a "</think>" split across two chunks is still found
     * once both chunks are revealed.
     */
    public boolean hasThinkEnd() {
        try {

            String contentStr = currentText();
            if (TextUtils.isEmpty(contentStr)) {
                return false;
            }
            int endIndex = contentStr.indexOf("</think>");
            if (endIndex > -1) {
                // think block finish
                return true;
            } else {
                return false;
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
            return false;
        }
    }

    /**
     * Clears the flags first and then sets at most one of them. An ended reply sets none, and
     * non-thinking text sets finished. Thinking text that is closed, or has message.thinkColl set,
     * also sets finished. Otherwise showThinking is set when the think text is still empty, for
     * example revealed "<think>", and showAnswer is set when it is not, for example "<think>ab".
     */
    public void updateState() {
        resetFlags();
        if (isEnd()) {
            // 结束标记
        } else {
            if (isThinking()) {
                // 思考中
                if (hasThinkEnd() || message.thinkColl) {
                    // 思考块已结束或设置了thinkColl
                    finished = true;
                } else {
                    String finalText = getThinkText();
                    if (finalText == null || finalText.equals("")) {
                        showThinking = true;
                    } else {
                        showAnswer = true;
                    }
                }
            } else {
                finished = true;
            }
        }
    }

    /**
     * Reads the full content like getDisplayContent but has no loading check and no fallback to
     * the think text, and it trims the result.
     */
    public String getDecryptedContent() {

        try {
            String contentStr = getAnswerBody();
            Parser parser = Parser.builder().build();
            return StringUtils.fromHtml(HtmlRenderer.builder().build().render( parser.parse(contentStr) )).toString().trim();
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        return "";
    }

    /** 复制等用到的文字: 回复正文的纯文字 */
    public String getText() {
        return getDecryptedContent();
    }

    // 回复文本(去除思考部分)
    public String getAnswerText() {
        String contentStr = currentText();
        try {
            if (TextUtils.isEmpty(contentStr)) {
                return "";
            }

            if (isThinking()) {
                int endIndex = contentStr.indexOf("</think>");
                // The text starts with "<think>", so "</think>" cannot be at index 0. The 8 skips
                // the closing tag: "<think>x</think>hi" has the tag at 8, so substring(16) is
                // "hi".
                if (endIndex > 0) {
                    return contentStr.substring(endIndex + 8);
                } else {
                    return "";
                }
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        // Text that does not start with "<think>", or that reaches here after an exception, goes
        // through filterText; text cut after "</think>" above does not.
        contentStr = StringUtils.filterText(contentStr);
        return contentStr;
    }

    /**
     * Works like getAnswerText but reads the full content instead of the revealed chunks. The
     * thinking test also reads the full content. Text after "</think>" skips filterText.
     */
    public String getAnswerBody() {
        String contentStr = this.content;
        try {
            if (TextUtils.isEmpty(contentStr)) {
                return "";
            }

            if (contentStr.startsWith("<think>")) {
                int endIndex = contentStr.indexOf("</think>");
                if (endIndex > 0) {
                    return contentStr.substring(endIndex + 8);
                } else {
                    return "";
                }
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        contentStr = StringUtils.filterText(contentStr);
        return contentStr;

    }

    /**
     * 获取思考文本
     */
    public String getThinkText() {

        String contentStr = currentText();
        try {
            if (TextUtils.isEmpty(contentStr)) {
                return "";
            }

            if (isThinking()) {
                int endIndex = contentStr.indexOf("</think>");
                if (endIndex > 0) {
                    return contentStr.substring(7, endIndex).trim();
                } else {
                    return contentStr.substring(7).trim();
                }
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        return "";
    }

    /**
     * 获取完整内容中的思考文本
     */
    public String getRawThinkText() {

        String contentStr = this.content;
        try {
            if (TextUtils.isEmpty(contentStr)) {
                return "";
            }

            if (contentStr.startsWith("<think>")) {
                int endIndex = contentStr.indexOf("</think>");
                if (endIndex > 0) {
                    return contentStr.substring(7, endIndex).trim();
                } else {
                    return contentStr.substring(7).trim();
                }
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        return "";
    }

    /**
     * Joins chunks 0..chunkIndex after clamping, and the clamp is written back to the field.
     * Example: chunks ["<thin", "k>abc"] with chunkIndex 5 is clamped to 1 and gives "<think>abc".
     */
    private String currentText() {
        if (this.chunks == null || this.chunks.size() == 0) {
            return "";
        }
        if (this.chunkIndex < 0) {
            this.chunkIndex = 0;
        }
        if (this.chunkIndex >= this.chunks.size()) {
            this.chunkIndex = this.chunks.size()-1;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i <= this.chunkIndex; i++) {
            sb.append(this.chunks.get(i));
        }
        return sb.toString();
    }

    /**
     * With 5-character chunks the 7-character "<think>" prefix needs two chunks revealed, so at
     * chunkIndex 0 this returns false even for a thinking reply.
     */
    public boolean isThinking() {
        try {
            String contentStr = currentText();
            if (TextUtils.isEmpty(contentStr)) {
                return false;
            }
            return contentStr.startsWith("<think>");
        } catch (Throwable throwable) {
            Log.error(throwable);
            return false;
        }
    }

    public boolean isEnd() {
        return "1".equals(this.endTag);
    }

    public boolean isLoading() {
        return sequence == 0;
    }

    /** 分多次推送的回复; 只有一片且已结束的回复不算 */
    public boolean isStream() {
        // Example: sequence 1 with endTag "1" gives false; sequence 2 ended, or sequence 1 not
        // ended, gives true.
        return !(sequence <= 1 && isEnd());
    }

    /** 已结束且切片都已显示 */
    public boolean isFinished() {
        return isEnd() && isLastChunk();
    }

    public boolean isLastChunk() {
        // With no chunks there is nothing left to reveal, so this counts as the last chunk.
        if (this.chunks == null || this.chunks.size() == 0) {
            return true;
        }

        // chunks, chunkIndex: ['_'], [-1]
        // chunks, chunkIndex: ['_', '_', '_'], [-1, 0, 1]
        // chunks, chunkIndex: ['_'], [0]
        // chunks, chunkIndex: ['_', '_', '_'], [0, 1, 2]
        return this.chunkIndex >= (this.chunks.size() - 1);
    }

    /**
     * updateState calls this first, so flags from an earlier state never carry over.
     */
    public void resetFlags() {
        this.showThinking = false;
        this.showAnswer = false;
        this.finished = false;
    }
}
