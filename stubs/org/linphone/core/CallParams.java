// Stand-in for the linphone SDK's org.linphone.core.CallParams: the media settings of a call.
package org.linphone.core;

public class CallParams {
    private boolean video;
    private boolean lowBandwidth;

    CallParams copy() {
        CallParams p = new CallParams();
        p.video = video;
        p.lowBandwidth = lowBandwidth;
        return p;
    }

    public boolean videoEnabled() {
        return video;
    }

    public void enableVideo(boolean enabled) {
        video = enabled;
    }

    public boolean lowBandwidthEnabled() {
        return lowBandwidth;
    }
}
