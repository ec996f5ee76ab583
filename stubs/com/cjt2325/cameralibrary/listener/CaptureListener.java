// Stand-in for the CJT camera library's capture listener (com.cjt2325.cameralibrary.listener.CaptureListener).
package com.cjt2325.cameralibrary.listener;

public interface CaptureListener {
    void takePictures();

    void recordShort(long time);

    void recordStart();

    void recordEnd(long time);

    void recordZoom(float zoom);

    void recordError();
}
