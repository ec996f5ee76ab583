package unnamed;

import android.media.projection.MediaProjection;

/**
 * Receives the screen capture the user has granted for a conference share.
 */
public interface ScreenOpListener {
    void onMediaProjection(MediaProjection projection);
}
