package unnamed;

import com.ralreno.oncon.data.MylVideoShareData;
import com.ralreno.oncon.data.VideoChannelFindNewData;

/**
 * Events of the video channel, registered under "LISTENER_VideoChannel". A listener overrides
 * the events it shows; the others pass.
 */
public abstract class VideoChannelListener {
    public void onVideoChannelRecentDynamic(VideoChannelFindNewData data) {
    }

    public void onDeleteVideo(String id) {
    }

    public void onShareItemClick(MylVideoShareData item) {
    }
}
