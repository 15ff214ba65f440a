// Stand-in for the TapTap SDK's core (a sign-in/analytics service not served here): init with the client's id and token.
package com.taptap.sdk.core;

import android.content.Context;
import android.text.TextUtils;

public final class TapTapSdk {
    private static Context context;

    private TapTapSdk() {
    }

    public static synchronized void init(Context context, String clientId, String clientToken) {
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientToken)) {
            throw new IllegalArgumentException("TapTap client id and token are required");
        }
        TapTapSdk.context = context.getApplicationContext();
    }

    /** The application context given to init, or null before it. */
    public static synchronized Context getContext() {
        return context;
    }
}
