/*
 * Thin wrappers over StringUtils for message HTML: fromHtml gives styled text, and the plain-text
 * variants take that text's toString, which drops the tags.
 */
package unnamed;

import android.text.Spanned;

import com.ralreno.core.util.StringUtils;

/**
 * 消息中的HTML文字: 转成带格式的文字、纯文字, 或只还原转义字符.
 */
public class HtmlUtil {

    public static Spanned fromHtml(String html) {
        return StringUtils.fromHtml(html);
    }

    /** 去掉标签后的纯文字 */
    public static String toPlainText(String html) {
        return fromHtml(html).toString();
    }

    /**
     * Alias of toPlainText; toText is a second alias with the same result.
     */
    public static String toPlain(String html) {
        return toPlainText(html);
    }

    public static String toText(String html) {
        return toPlainText(html);
    }

    /** 只还原 &amp;lt; 等转义字符 */
    public static String unescape(String text) {
        return StringUtils.unescapeHtml(text);
    }

    /**
     * Alias of unescape; it does not strip tags.
     */
    public static String decode(String text) {
        return unescape(text);
    }
}
