// Stand-in for the TapAd SDK's ad request (an ad service not served here, not rebuilt).
package com.tapsdk.tapad;

public final class AdRequest {
    final long spaceId;

    private AdRequest(long spaceId) {
        this.spaceId = spaceId;
    }

    public static final class Builder {
        private long spaceId;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        /**
         * Ignores its argument, unlike the SDK's builder; only the space id is kept.
         */
        public Builder withRewardName(String rewardName) {
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            return this;
        }

        public Builder withExtra1(String extra) {
            return this;
        }

        public Builder withUserId(String userId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(spaceId);
        }
    }
}
