/*
 * Lets the web layer request a rewarded ad for a given reward type through showRewardedAd. The
 * request stops early, with a resolved result, when TapAdSdkBridge does not support the reward
 * type or when the privacy policy has not been accepted. Otherwise SDK setup is requested through
 * the consent manager, and the request is handed to TapAdSdkBridge, whose callback result is
 * copied into the reply.
 */
package com.valtaren.game;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "DirichletAd")
public class DirichletAdPlugin extends Plugin {
    private static final String TAG = "DirichletAd";

    @PluginMethod
    public void showRewardedAd(PluginCall call) {
        String rewardType = call.getString("rewardType", "");
        String requestId = call.getString("requestId", "");
        // When the caller omits showTimeoutMs, the timeout falls back to the bridge's default.
        Long showTimeoutMs = call.getLong("showTimeoutMs", TapAdSdkBridge.DEFAULT_SHOW_TIMEOUT_MS);
        // The start time only feeds elapsedMs in the two early-exit replies. On the normal path
        // the bridge result supplies elapsedMs.
        long startedAt = System.currentTimeMillis();
        Log.i(TAG, "Plugin showRewardedAd called. requestId="
                + requestId + ", rewardType=" + rewardType + ", showTimeoutMs=" + showTimeoutMs);

        if (!TapAdSdkBridge.isSupportedRewardType(rewardType)) {
            JSObject ret = new JSObject();
            ret.put("rewarded", false);
            ret.put("rewardType", rewardType);
            ret.put("requestId", requestId);
            ret.put("code", TapAdSdkBridge.ERROR_INVALID_PARAM);
            ret.put("message", "Unsupported reward type");
            ret.put("elapsedMs", System.currentTimeMillis() - startedAt);
            call.resolve(ret);
            return;
        }

        // Consent is checked after the reward type, so an unsupported type reports the
        // invalid-parameter code even when consent is missing.
        if (!PrivacyConsentManager.hasAccepted(getActivity())) {
            JSObject ret = new JSObject();
            ret.put("rewarded", false);
            ret.put("rewardType", rewardType);
            ret.put("requestId", requestId);
            ret.put("code", 100005);
            ret.put("message", "Privacy policy consent is required");
            ret.put("elapsedMs", System.currentTimeMillis() - startedAt);
            call.resolve(ret);
            return;
        }

        // Requests SDK setup through the consent manager before handing off, so the bridge is
        // reached only after setup has been requested for this application.
        PrivacyConsentManager.initializeThirdPartySdksIfAccepted(getActivity(), "rewarded-ad");

        TapAdSdkBridge.showRewardedAd(
                getActivity(),
                rewardType,
                requestId,
                showTimeoutMs,
                result -> {
                    Log.i(TAG, "Plugin showRewardedAd result. requestId="
                            + result.requestId
                            + ", rewardType=" + rewardType
                            + ", rewarded=" + result.rewarded
                            + ", code=" + result.code
                            + ", elapsedMs=" + result.elapsedMs
                            + ", message=" + result.message);
                    JSObject ret = new JSObject();
                    ret.put("rewarded", result.rewarded);
                    // rewardType echoes the caller's value, while requestId is taken from the
                    // bridge result.
                    ret.put("rewardType", rewardType);
                    ret.put("requestId", result.requestId);
                    ret.put("code", result.code);
                    ret.put("message", result.message);
                    ret.put("elapsedMs", result.elapsedMs);
                    call.resolve(ret);
                }
        );
    }
}
