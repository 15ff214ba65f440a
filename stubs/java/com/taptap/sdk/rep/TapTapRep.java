// Stand-in for the TapTap REP SDK (not served here): opens an http(s) page in the viewer that Android picks.
package com.taptap.sdk.rep;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.rep.internal.TapRepResultCallback;

public final class TapTapRep {
    private TapTapRep() {
    }

    public static void open(String url, TapRepResultCallback callback) {
        Context context = TapTapSdk.getContext();
        if (context == null) {
            callback.onRepFail(1, "TapTap SDK is not initialized");
            return;
        }
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            callback.onRepFail(2, "Unsupported URL: " + url);
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        callback.onRepSuccess();
    }
}
