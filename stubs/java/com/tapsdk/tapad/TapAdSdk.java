// Stand-in for the TapAd SDK's entry point (an ad service not served here, not rebuilt): accepts a complete config.
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

public final class TapAdSdk {
    static volatile boolean initialized;

    private TapAdSdk() {
    }

    public static void init(Context context, TapAdConfig config) {
        if (config.mediaId <= 0 || TextUtils.isEmpty(config.mediaName) || TextUtils.isEmpty(config.mediaKey)) {
            throw new IllegalArgumentException("TapAd media id, name and key are required");
        }
        initialized = true;
    }
}
