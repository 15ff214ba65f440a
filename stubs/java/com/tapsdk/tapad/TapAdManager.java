// Stand-in for the TapAd SDK's manager (an ad service not served here, not rebuilt).
package com.tapsdk.tapad;

import android.app.Activity;

public final class TapAdManager {
    private static final TapAdManager INSTANCE = new TapAdManager();

    public static TapAdManager get() {
        return INSTANCE;
    }

    public TapAdNative createAdNative(Activity activity) {
        return new TapAdNative();
    }
}
