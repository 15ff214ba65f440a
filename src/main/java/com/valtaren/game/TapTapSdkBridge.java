/*
 * Initializes the TapTap SDK once, using the client ID and token from BuildConfig, and reports
 * whether that succeeded. Both methods synchronize on the class. A missing config or a failed init
 * leaves initialized false, so a later call tries again; source is used only to label log lines.
 */
package com.valtaren.game;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taptap.sdk.core.TapTapSdk;

final class TapTapSdkBridge {
    private static final String TAG = "TapTapSdk";
    private static boolean initialized;

    private TapTapSdkBridge() {}

    static synchronized boolean ensureInitialized(Context context, String source) {
        if (initialized) {
            return true;
        }
        if (TextUtils.isEmpty(BuildConfig.TAPTAP_CLIENT_ID)
                || TextUtils.isEmpty(BuildConfig.TAPTAP_CLIENT_TOKEN)) {
            Log.i(TAG, "TapTap client config is empty; SDK init skipped. source=" + source);
            return false;
        }

        try {
            // The SDK receives the application context, not the caller's context.
            TapTapSdk.init(context.getApplicationContext(),
                    BuildConfig.TAPTAP_CLIENT_ID, BuildConfig.TAPTAP_CLIENT_TOKEN);
            initialized = true;
            Log.i(TAG, "TapTap SDK initialized. source=" + source);
            return true;
        } catch (Throwable throwable) {
            Log.w(TAG, "TapTap SDK init failed. source=" + source, throwable);
            return false;
        }
    }

    static synchronized boolean isReadyForBusinessCall() {
        return initialized;
    }
}
