package com.ralreno.oncon.widget.lockpattern;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

/** The gesture lock pattern the user saved, kept per account in the settings; "" when none. */
public class LockPatternUtils {

    public LockPatternUtils(Context context) {
    }

    public String getSavedPattern() {
        return MyApplication.getInstance().settings.getLockPattern();
    }
}
