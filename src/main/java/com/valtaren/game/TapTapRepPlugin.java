/*
 * Opens a TapTap REP URL on request from the web layer. open first checks the URL. Then, on the UI
 * thread, it checks consent, requests SDK setup and waits a fixed delay before openRepUrl checks
 * readiness and hands the URL to TapTapRep.open. Each outcome, whether an early failure or an SDK
 * callback, is resolved as success, code and message.
 */
package com.valtaren.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.taptap.sdk.rep.TapTapRep;
import com.taptap.sdk.rep.internal.TapRepResultCallback;

@CapacitorPlugin(name = "TapTapRep")
public class TapTapRepPlugin extends Plugin {
    private static final String TAG = "";
    /**
     * Fixed pause in milliseconds between requesting setup and opening the URL. If the SDK is
     * still not ready by then, openRepUrl fails with code 100003.
     */
    private static final long OPEN_AFTER_INIT_DELAY_MS = 800L;

    @PluginMethod
    public void open(PluginCall call) {
        String url = call.getString("url", "");
        if (TextUtils.isEmpty(url)) {
            resolve(call, false, 100002, "URL is empty");
            return;
        }

        // Consent and setup run on the UI thread. The delayed open is posted to the main looper,
        // so openRepUrl runs there too.
        getActivity().runOnUiThread(() -> {
            if (!PrivacyConsentManager.hasAccepted(getActivity())) {
                resolve(call, false, 100005, "Privacy policy consent is required");
                return;
            }

            PrivacyConsentManager.initializeThirdPartySdksIfAccepted(getActivity(), "");
            TapTapSdkBridge.ensureInitialized(getActivity(), "");
            // Wait briefly after initialization before opening the URL.
            new Handler(Looper.getMainLooper()).postDelayed(
                () -> openRepUrl(call, url),
                OPEN_AFTER_INIT_DELAY_MS
            );
        });
    }

    private void openRepUrl(PluginCall call, String url) {
        // Readiness is checked only once, after the delay; no further retry follows.
        if (!TapTapSdkBridge.isReadyForBusinessCall()) {
            Log.w(TAG, "TapTap REP open blocked: SDK is still not ready after init retry");
            resolve(call, false, 100003, "TapTap SDK is not initialized");
            return;
        }

        try {
            TapTapRep.open(url, new TapRepResultCallback() {
                @Override
                public void onRepSuccess() {
                    Log.i(TAG, "");
                    TapTapRepPlugin.this.resolve(call, true, 0, "");
                }

                @Override
                public void onRepFail(int code, String message) {
                    // A null SDK message becomes an empty string, so the result always holds a
                    // string message.
                    String safeMessage = message == null ? "" : message;
                    Log.w(TAG, "" + code + ", " + safeMessage);
                    TapTapRepPlugin.this.resolve(call, false, code, safeMessage);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "", e);
            // Any exception thrown by TapTapRep.open is mapped to code 100004, with a fallback
            // text when the exception has no message.
            resolve(call, false, 100004, e.getMessage() == null ? "Unknown error" : e.getMessage());
        }
    }

    private void resolve(PluginCall call, boolean success, int code, String message) {
        JSObject ret = new JSObject();
        ret.put("success", success);
        ret.put("code", code);
        ret.put("message", message);
        call.resolve(ret);
    }
}
