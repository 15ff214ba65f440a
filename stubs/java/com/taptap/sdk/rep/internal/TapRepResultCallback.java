// Stand-in for the TapTap REP SDK's result callback (not served here).
package com.taptap.sdk.rep.internal;

public interface TapRepResultCallback {
    void onRepSuccess();

    void onRepFail(int code, String message);
}
