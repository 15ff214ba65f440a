/*
 * Checks the DirichletAd plugin's showRewardedAd answers. Each test starts a fresh MainActivity
 * under Robolectric, may tap agree on the consent dialog, and sends the call through
 * AppLauncher.call. That helper runs the main looper until the plugin resolves, so the ad stub's
 * posted callbacks have all run before the answer is read.
 */
package com.valtaren.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.getcapacitor.JSObject;
import com.tapsdk.tapad.TapRewardVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirichletAdPluginTest {
    private static JSObject show(boolean agree, String rewardType) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (agree) {
            AppLauncher.click(AlertDialog.BUTTON_POSITIVE);
        }
        JSObject data = new JSObject().put("rewardType", rewardType).put("requestId", "r1");
        return AppLauncher.call(activity, "DirichletAd", "showRewardedAd", data);
    }

    @Test
    public void unsupportedRewardTypeIsRefused() {
        assertEquals(100003, show(true, "gold").optInt("code"));
    }

    @Test
    public void adNeedsConsent() {
        assertEquals(100005, show(false, "cash").optInt("code"));
    }

    @Test
    public void watchedAdIsRewarded() {
        JSObject ret = show(true, "cash");
        assertTrue(ret.optBoolean("rewarded"));
        assertEquals(100000, ret.optInt("code"));
        assertEquals("r1", ret.optString("requestId"));
    }

    @Test
    public void adClosedBeforeRewardIsNotRewarded() {
        // The stub keeps this as a static flag and clears it on the next show. It must therefore
        // be set before show, and it affects only that one ad.
        TapRewardVideoAd.closeNextBeforeReward();
        JSObject ret = show(true, "settlementProfit");
        // The default of true means a missing "rewarded" key fails the assertion, so the answer
        // must carry the key and it must be false.
        assertFalse(ret.optBoolean("rewarded", true));
        assertEquals(104001, ret.optInt("code"));
        assertEquals("Ad closed before reward", ret.optString("message"));
    }
}
