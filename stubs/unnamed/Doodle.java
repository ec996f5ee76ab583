// Stand-in for the Doodle library's doodle interface (cn.hzw.doodle.core.IDoodle), which the app
// imports as unnamed.Doodle.
package unnamed;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;

public interface Doodle {
    /** Size in image pixels of one unit (1 dp on the screen). */
    float getUnitSize();

    float getSize();

    void setSize(float size);

    void setPen(DoodlePen pen);

    void setShape(DoodleShape shape);

    void setColor(DoodleColor color);

    void setZoomerScale(float scale);

    void setIsDrawableOutside(boolean isDrawableOutside);

    void setDoodleMinScale(float minScale);

    void setDoodleMaxScale(float maxScale);

    /** Renders the image with the strokes and hands it to the listener's onSaved. */
    void save();

    /** Removes every stroke. */
    void clear();
}
