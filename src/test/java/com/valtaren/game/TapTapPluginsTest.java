/*
 * Exercises the TapTapAnalytics and TapTapRep plugins through MainActivity's bridge under
 * Robolectric. start builds the activity and may tap agree on the consent dialog. track sends
 * trackEvent with a fixed properties object holding level 3. Refusals are read from the answer's
 * reason or code. Success is checked through the TapTapEvent stub's log and the view intent that
 * the REP stub starts on the application.
 */
package com.valtaren.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.taptap.sdk.core.TapTapSdk;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapTapPluginsTest {
    private static final String URL = "https://www.example.com/rep";

    private static MainActivity start(boolean agree) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (agree) {
            AppLauncher.click(AlertDialog.BUTTON_POSITIVE);
        }
        return activity;
    }

    private static JSObject track(MainActivity activity, String name) {
        JSObject data = new JSObject().put("name", name).put("properties", new JSObject().put("level", 3));
        return AppLauncher.call(activity, "TapTapAnalytics", "trackEvent", data);
    }

    @Test
    public void trackEventRefusesBadNames() {
        MainActivity activity = start(true);
        assertEquals("invalid_event_name", track(activity, "1st_level").optString("reason"));
        // This name is 81 letters long. The test expects it refused, as well as a name that starts
        // with a digit.
        assertEquals("invalid_event_name", track(activity, "a".repeat(81)).optString("reason"));
    }

    @Test
    public void trackEventNeedsConsent() {
        assertEquals("privacy_required", track(start(false), "level_start").optString("reason"));
    }

    @Test
    public void trackEventReachesSdk() {
        JSObject ret = track(start(true), "level_start");
        assertTrue(ret.optBoolean("success") && ret.optBoolean("tracked"));
        // The event stub logs the name, a space and the properties' JSON, so level 3 shows up as
        // level_start {"level":3}.
        assertTrue(ShadowLog.getLogsForTag("TapTapEvent").stream()
                .anyMatch(log -> log.msg.equals("level_start {\"level\":3}")));
    }

    @Test
    public void openRefusesEmptyUrlAndMissingConsent() {
        MainActivity activity = start(false);
        // start(false) leaves consent unstored. The first call carries no url key and the second
        // carries a url, so each call reaches a different refusal.
        assertEquals(100002, AppLauncher.call(activity, "TapTapRep", "open", new JSObject()).optInt("code"));
        assertEquals(100005, AppLauncher.call(activity, "TapTapRep", "open",
                new JSObject().put("url", URL)).optInt("code"));
    }

    @Test
    public void openShowsUrlAfterWait() {
        MainActivity activity = start(true);
        // The SDK keeps the first test's application across tests: point it at this one's, as in a single app run.
        TapTapSdk.init(activity, BuildConfig.TAPTAP_CLIENT_ID, BuildConfig.TAPTAP_CLIENT_TOKEN);
        AtomicReference<JSObject> ret = new AtomicReference<>();
        // This calls the bridge directly rather than AppLauncher.call. That helper would idle the
        // looper until an answer came, which would hide the delay checked next.
        activity.callPluginMethod("TapTapRep", "open", new PluginCall(new JSObject().put("url", URL), ret::set));
        // After 700 ms of looper time there is still no answer. After 100 ms more there is one, so
        // the plugin answers after 700 ms and no later than 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(ret.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ret.get().optBoolean("success"));
        // A default of -1 makes a missing code fail the check rather than pass as 0.
        assertEquals(0, ret.get().optInt("code", -1));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());
    }
}
