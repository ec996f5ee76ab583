package com.ralreno.core.util;

/**
 * A two-button dialog listener (DialogListener) whose left button confirms and right button
 * cancels.
 */
public interface DialogCallback extends DialogListener {
    void onConfirm();

    void onCancel();

    @Override
    default void onLeftClick() {
        onConfirm();
    }

    @Override
    default void onRightClick() {
        onCancel();
    }
}
