/*
 * Ignores any click that comes within one second of the last accepted click, and passes each
 * accepted click to the subclass's onSafeClick.
 */
package com.ralreno.oncon.widget;

import android.view.View;

public abstract class DebounceClickListener implements View.OnClickListener {

    private long lastClickTime;

    /**
     * Only an accepted click updates lastClickTime, so a burst of quick taps stays blocked until
     * one second after the click that was let through. The initial value of 0 lets the very first
     * click pass.
     */
    public boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (isRapidClick()) {
            return;
        }
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
