/*
 * Callback reporting a chosen position as an int index.
 */
package com.ralreno.oncon.app.im.ui;

public interface OnPositionSelectListener {
    void onPositionSelected(int position);
}
