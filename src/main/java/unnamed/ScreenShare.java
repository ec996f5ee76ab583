package unnamed;

import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * A screen-share channel of a conference. The implementation is loaded at run time.
 */
public interface ScreenShare {
    /** Hands over the result of the screen-capture permission request. */
    void onCaptureResult(int resultCode, Intent data);

    void start(MediaProjection projection);

    void stop();
}
