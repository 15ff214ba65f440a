/*
 * Robolectric tests drive the DeliverySave plugin through AppLauncher.call with a slot and an
 * optional payload, then check the reply's success, payload and message fields. Every call builds
 * and sets up a new MainActivity, so a value read back in a later call must have outlived the
 * activity that stored it.
 */
package com.valtaren.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.JSObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliverySavePluginTest {
    private static JSObject call(String method, String slot, String payload) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSObject data = new JSObject().put("slot", slot);
        if (payload != null) {
            data.put("payload", payload);
        }
        return AppLauncher.call(activity, "DeliverySave", method, data);
    }

    @Test
    public void setThenGetGivesPayloadAfterRestart() {
        assertTrue(call("set", "slot1", "{\"cash\":10}").optBoolean("success"));
        JSObject got = call("get", "slot1", null);
        assertTrue(got.optBoolean("success"));
        assertEquals("{\"cash\":10}", got.optString("payload"));
    }

    @Test
    public void removeThenGetGivesNullPayload() {
        call("set", "a-1", "x");
        assertTrue(call("remove", "a-1", null).optBoolean("success"));
        // After remove, payload must be JSONObject.NULL; a missing key would make opt return null
        // and fail this check.
        assertEquals(JSONObject.NULL, call("get", "a-1", null).opt("payload"));
    }

    @Test
    public void invalidSlotIsRefused() {
        // Covers a path-like slot, an empty slot and a 65-character slot. The default of true in
        // optBoolean means a reply without a success field also fails.
        for (String slot : new String[] {"../x", "", "s".repeat(65)}) {
            JSObject ret = call("set", slot, "x");
            assertFalse(ret.optBoolean("success", true));
            assertEquals("Invalid save slot", ret.optString("message"));
        }
    }
}
