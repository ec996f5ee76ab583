// Stand-in for vivo push's set-up options.
package com.vivo.push;

public class PushConfig {
    private boolean agreePrivacyStatement;

    public static class Builder {
        private final PushConfig config = new PushConfig();

        public Builder agreePrivacyStatement(boolean agree) { config.agreePrivacyStatement = agree; return this; }

        public PushConfig build() { return config; }
    }
}
