/*
 * Adds strikethrough for del, s and strike when Html calls this handler with those tags. Any other
 * tag returns at once, and the context argument is not kept.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/** The tags Html leaves out that messages use: del, s and strike are drawn struck through. */
public class HtmlTagHandler implements Html.TagHandler {

    public HtmlTagHandler(Context context) {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"del".equalsIgnoreCase(tag) && !"s".equalsIgnoreCase(tag) && !"strike".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            // An empty mark at the current end records where the struck text begins.
            output.setSpan(new StrikethroughSpan(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
        } else {
            StrikethroughSpan[] marks = output.getSpans(0, output.length(), StrikethroughSpan.class);
            // Walks back from the last span found and takes the first one still open. Strikes
            // already finished carry SPAN_EXCLUSIVE_EXCLUSIVE and are skipped.
            for (int i = marks.length - 1; i >= 0; i--) {
                if (output.getSpanFlags(marks[i]) == Spanned.SPAN_MARK_MARK) {
                    int start = output.getSpanStart(marks[i]);
                    output.removeSpan(marks[i]);
                    output.setSpan(new StrikethroughSpan(), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
    }
}
