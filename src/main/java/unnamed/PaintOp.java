package unnamed;

import android.graphics.Paint;

/**
 * One drawing step applied to a DrawTarget with a supplied Paint.
 */
public interface PaintOp {

    /**
     * 绘制.
     */
    void draw(DrawTarget canvas, Paint paint);

    /**
     * Makes a copy.
     */
    PaintOp copy();

}
