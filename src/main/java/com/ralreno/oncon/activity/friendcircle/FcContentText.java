package com.ralreno.oncon.activity.friendcircle;

import android.text.TextUtils;
import android.widget.TextView;

import com.ralreno.core.util.StringUtils;

/**
 * Puts a post's text into its text view: the formatted (html) content when the post has one,
 * otherwise the plain content with its line breaks.
 */
public class FcContentText {

    public static void setContent(CircleBlog item, TextView view) {
        String html = TextUtils.isEmpty(item.formattedContent) ? StringUtils.formatContent(item.content) : item.formattedContent;
        view.setText(StringUtils.fromHtml(html));
    }
}
