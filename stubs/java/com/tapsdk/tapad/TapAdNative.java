// Stand-in for the TapAd SDK's ad loader (an ad service not served here, not rebuilt): every valid request loads an ad.
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

public final class TapAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!TapAdSdk.initialized) {
            main.post(() -> listener.onError(-1, "TapAd SDK is not initialized"));
        } else if (request.spaceId <= 0) {
            main.post(() -> listener.onError(-2, "Invalid space id"));
        } else {
            TapRewardVideoAd ad = new TapRewardVideoAd();
            main.post(() -> listener.onRewardVideoAdLoad(ad));
            main.post(() -> listener.onRewardVideoCached(ad));
        }
    }
}
