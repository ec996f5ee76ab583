/*
 * Returns a SpannableString copy of the text with a ForegroundColorSpan over each case-insensitive
 * match of the word.
 */
package com.ralreno.core.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Colours each occurrence of a search word in a text, ignoring case.
 */
public class HighlightUtils {

    public static CharSequence highlight(CharSequence text, String word, int color) {
        if (text == null) {
            return "";
        }
        if (StringUtils.isEmpty(word)) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        String lower = text.toString().toLowerCase(Locale.getDefault());
        String target = word.toLowerCase(Locale.getDefault());
        // The search resumes after each match, so matches never overlap. For example, "aaa" with
        // "aa" colours only 0 to 2, and "Foo foo" with "FOO" colours 0 to 3 and 4 to 7.
        for (int i = lower.indexOf(target); i >= 0; i = lower.indexOf(target, i + target.length())) {
            result.setSpan(new ForegroundColorSpan(color), i, i + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
