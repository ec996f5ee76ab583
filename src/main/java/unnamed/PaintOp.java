package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One drawing step applied to a Canvas with a supplied Paint.
 */
public interface PaintOp {

    /**
     * 绘制.
     */
    void draw(Canvas canvas, Paint paint);

    /**
     * Makes a copy.
     */
    PaintOp copy();

}
