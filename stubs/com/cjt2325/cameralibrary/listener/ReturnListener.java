// Stand-in for the CJT camera library's return listener (com.cjt2325.cameralibrary.listener.ReturnListener).
package com.cjt2325.cameralibrary.listener;

public interface ReturnListener {
    void onReturn();
}
