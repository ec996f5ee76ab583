// Stand-in for the Doodle library's cn.hzw.doodle.DoodleParams: the settings a doodle screen is opened with.
package cn.hzw.doodle;

public class DoodleParams {
    public boolean mIsFullScreen;
    public String mImagePath;
    /** Pen size in units of the doodle's unit size; used when above 0. */
    public float mPaintUnitSize;
    /** Pen size in pixels of the image; used when mPaintUnitSize gives none. */
    public float mPaintPixelSize;
    public int mPaintColor = 0xFFFF0000;
    public boolean mSupportScaleItem = true;
    /** Scale of the magnifier; 0 or less shows none. */
    public float mZoomerScale = 2.5f;
    public boolean mIsDrawableOutside;
    public float mMinScale = 0.25f;
    public float mMaxScale = 5f;
}
