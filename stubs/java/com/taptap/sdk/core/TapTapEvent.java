// Stand-in for the TapTap SDK's event logging (an analytics service not served here): logs each event locally.
package com.taptap.sdk.core;

import android.util.Log;

import org.json.JSONObject;

public final class TapTapEvent {
    private TapTapEvent() {
    }

    public static void logEvent(String name, JSONObject properties) {
        if (TapTapSdk.getContext() == null) {
            throw new IllegalStateException("TapTap SDK is not initialized");
        }
        Log.i("TapTapEvent", name + " " + properties);
    }
}
