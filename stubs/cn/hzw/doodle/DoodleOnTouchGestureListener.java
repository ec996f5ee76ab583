// Stand-in for the Doodle library's cn.hzw.doodle.DoodleOnTouchGestureListener: a drag draws a
// stroke with the doodle's pen. Selectable items (text, stickers) are not made, so the selection
// listener is not called.
package cn.hzw.doodle;

import android.view.MotionEvent;

import unnamed.Doodle;
import unnamed.DoodleSelectableItem;

public class DoodleOnTouchGestureListener {

    public interface ISelectionListener {
        void onSelectedItem(Doodle doodle, DoodleSelectableItem selectableItem, boolean selected);

        void onCreateSelectableItem(Doodle doodle, float x, float y);
    }

    private final DoodleView doodle;
    private final ISelectionListener selectionListener;
    private boolean supportScaleItem = true;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener listener) {
        this.doodle = doodle;
        this.selectionListener = listener;
    }

    public void setSupportScaleItem(boolean supportScaleItem) {
        this.supportScaleItem = supportScaleItem;
    }

    void onScrollBegin(MotionEvent e) {
        doodle.beginStroke(doodle.toX(e.getX()), doodle.toY(e.getY()));
    }

    void onScroll(MotionEvent e) {
        doodle.continueStroke(doodle.toX(e.getX()), doodle.toY(e.getY()));
    }

    void onScrollEnd(MotionEvent e) {
        doodle.continueStroke(doodle.toX(e.getX()), doodle.toY(e.getY()));
        doodle.endStroke();
    }
}
