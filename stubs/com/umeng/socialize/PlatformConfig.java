// Stand-in for Umeng share's platform keys: no platform has keys, so none is configured.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {
    public static class Platform {
        public boolean isConfigured() { return false; }
    }

    public static Platform getPlatform(SHARE_MEDIA media) { return new Platform(); }
}
