// Stand-in for the TapAd SDK's config (an ad service not served here, not rebuilt).
package com.tapsdk.tapad;

public final class TapAdConfig {
    final long mediaId;
    final String mediaName;
    final String mediaKey;

    private TapAdConfig(Builder builder) {
        mediaId = builder.mediaId;
        mediaName = builder.mediaName;
        mediaKey = builder.mediaKey;
    }

    public static final class Builder {
        private long mediaId;
        private String mediaName;
        private String mediaKey;

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            this.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mediaKey = mediaKey;
            return this;
        }

        /**
         * Ignored here, as is shakeEnabled; the SDK's builder applies both flags to its config.
         */
        public Builder enableDebug(boolean enabled) {
            return this;
        }

        public Builder shakeEnabled(boolean enabled) {
            return this;
        }

        public TapAdConfig build() {
            return new TapAdConfig(this);
        }
    }
}
