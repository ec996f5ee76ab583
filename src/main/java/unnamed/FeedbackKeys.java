/*
 * Constants for the data and entrance keys of feedback message fields.
 */
package unnamed;

/**
 * 意见反馈消息中各字段的键.
 */
public class FeedbackKeys {
    public static final String KEY_DATA = "data";
    public static final String KEY_ENTRANCE = "entrance";
}
