// Stand-in for the Doodle library's cn.hzw.doodle.IDoodleListener.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import unnamed.Doodle;

public interface IDoodleListener {
    /** The image with the strokes, at the image's size; onComplete is run by whoever is done with it. */
    void onSaved(Doodle doodle, Bitmap doodleBitmap, Runnable onComplete);

    /** The view is laid out; sizes and pens may be set from here on. */
    void onReady(Doodle doodle);
}
