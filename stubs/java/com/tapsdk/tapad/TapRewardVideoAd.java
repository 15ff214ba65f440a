// Stand-in for the TapAd SDK's rewarded video (an ad service not served here, not rebuilt): a shown ad plays
// through to its reward and closes, unless a test has asked the next one to close first.
package com.tapsdk.tapad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class TapRewardVideoAd {
    private static volatile boolean closeNextBeforeReward;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdValidShow();

        void onVideoComplete();

        void onRewardVerify(String rewardName, boolean rewardVerified);

        void onAdClose();
    }

    /** Makes the next ad that is shown close before its reward, as a user who leaves it early. */
    public static void closeNextBeforeReward() {
        closeNextBeforeReward = true;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener shown = listener;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(shown::onAdShow);
        if (!closeNextBeforeReward) {
            main.post(shown::onAdValidShow);
            main.post(shown::onVideoComplete);
            main.post(() -> shown.onRewardVerify("reward", true));
        }
        closeNextBeforeReward = false;
        main.post(shown::onAdClose);
    }

    public void dispose() {
        listener = null;
    }
}
