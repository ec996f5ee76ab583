package com.ralreno.oncon.widget.lockpattern;

import android.content.Context;

/** LockPatternUtils under the name the lock check uses. */
public class LockPatternStore extends LockPatternUtils {

    public LockPatternStore(Context context) {
        super(context);
    }
}
