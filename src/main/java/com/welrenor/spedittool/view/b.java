package com.welrenor.spedittool.view;

import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;

/**
 * The editable that {@link a} makes for the edit text once it has found DynamicLayout's
 * ChangeWatcher class: a SpannableStringBuilder holding the text.
 */
final class b extends SpannableStringBuilder {

    private b(@NonNull CharSequence text) {
        super(text);
    }

    static b c(@NonNull Class<?> watcherClass, @NonNull CharSequence text) {
        return new b(text);
    }
}
