// Stand-in for the CJT camera library's confirm/cancel listener (com.cjt2325.cameralibrary.listener.TypeListener);
// the app only keeps it, so it has no members here.
package com.cjt2325.cameralibrary.listener;

public interface TypeListener {
}
