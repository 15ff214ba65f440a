/*
 * Lets the web layer log custom events through TapTapEvent. The event name, then privacy consent,
 * then SDK readiness are checked in that order before logging. Every outcome, including failures,
 * is resolved with success and tracked set to the same value, plus a short reason code and a
 * message.
 */
package com.valtaren.game;

import android.text.TextUtils;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.taptap.sdk.core.TapTapEvent;

import java.util.regex.Pattern;

@CapacitorPlugin(name = "TapTapAnalytics")
public class TapTapAnalyticsPlugin extends Plugin {
    private static final String TAG = "TapTapAnalytics";
    private static final int MAX_EVENT_NAME_LENGTH = 80;
    /**
     * A name must start with a letter and hold only letters, digits and underscores. "level_up"
     * passes, while "1st_win" and "level-up" fail. Together with the 80-character cap, an
     * 81-letter name also fails.
     */
    private static final Pattern CUSTOM_EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    @PluginMethod
    public void trackEvent(PluginCall call) {
        String name = call.getString("name", "");
        if (!isValidEventName(name)) {
            resolve(call, false, "invalid_event_name", "Invalid TapDB event name");
            return;
        }

        if (!PrivacyConsentManager.hasAccepted(getContext())) {
            resolve(call, false, "privacy_required", "Privacy policy consent is required");
            return;
        }

        // Tries to initialize on demand. A false return stops the event instead of logging it to
        // an SDK that is not set up.
        if (!TapTapSdkBridge.ensureInitialized(getContext(), "analytics-track")) {
            resolve(call, false, "sdk_unavailable", "TapTap SDK is not initialized");
            return;
        }

        try {
            JSObject properties = call.getObject("properties");
            // Missing properties become an empty object, so the event is still logged without
            // extra data.
            TapTapEvent.logEvent(name, properties == null ? new JSObject() : properties);
            resolve(call, true, "", "");
        } catch (Exception e) {
            Log.w(TAG, "TapDB event failed: " + name, e);
            resolve(
                call,
                false,
                "track_failed",
                e.getMessage() == null ? "Track event failed" : e.getMessage()
            );
        }
    }

    private boolean isValidEventName(String name) {
        return !TextUtils.isEmpty(name)
            && name.length() <= MAX_EVENT_NAME_LENGTH
            && CUSTOM_EVENT_NAME.matcher(name).matches();
    }

    /**
     * success and tracked always carry the same flag. On success, reason and message are empty
     * strings.
     */
    private void resolve(PluginCall call, boolean tracked, String reason, String message) {
        JSObject ret = new JSObject();
        ret.put("success", tracked);
        ret.put("tracked", tracked);
        ret.put("reason", reason);
        ret.put("message", message);
        call.resolve(ret);
    }
}
