package com.ralreno.core.util;

/**
 * Told which button of a two-button dialog (DialogUtils) was pressed.
 */
public interface DialogListener {
    void onLeftClick();

    void onRightClick();
}
