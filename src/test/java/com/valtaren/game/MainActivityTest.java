/*
 * Drives MainActivity's first-run privacy consent under Robolectric. Each test builds a fresh
 * activity, reads the latest AlertDialog through ShadowAlertDialog and taps its buttons with
 * AppLauncher.click, which also runs what the tap posted to the main looper. Agree must store
 * consent and make TapTapSdkBridge ready. Disagree must finish the activity with nothing stored.
 * The neutral button must start a view intent for the policy page and leave the dialog up.
 */
package com.valtaren.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String POLICY_URL = "https://policy-host.example/privacy.html";

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstStartShowsConsentWithPolicyLink() {
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        Spanned message = (Spanned) shadowOf(dialog).getMessage();
        // Index 0 takes the first URLSpan. If the message held no link, the array would be empty
        // and this line would throw instead of failing an assertion.
        URLSpan link = message.getSpans(0, message.length(), URLSpan.class)[0];
        assertEquals(POLICY_URL, link.getURL());
        // Only the text under the link is compared. It is cut out by the span's start and end, not
        // taken from the whole message.
        assertEquals("\u300a\u9690\u79c1\u653f\u7b56\u300b",
                message.subSequence(message.getSpanStart(link), message.getSpanEnd(link)).toString());
        assertEquals("\u540c\u610f", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void agreeStoresConsentAndInitialisesSdks() {
        MainActivity activity = start();
        AppLauncher.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(PrivacyConsentManager.hasAccepted(activity));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(TapTapSdkBridge.isReadyForBusinessCall());
    }

    @Test
    public void disagreeFinishesActivity() {
        MainActivity activity = start();
        AppLauncher.click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(PrivacyConsentManager.hasAccepted(activity));
    }

    @Test
    public void policyOpensUrlAndDialogStays() {
        start();
        AppLauncher.click(AlertDialog.BUTTON_NEUTRAL);
        // Robolectric hands back the oldest activity intent started on the application, or null if
        // none was started. The neutral tap must have started one, or getAction throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(POLICY_URL, intent.getDataString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void startAfterConsentShowsNoDialog() {
        start();
        AppLauncher.click(AlertDialog.BUTTON_POSITIVE);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The consent stored by the first activity's agree tap is still there for this second
        // activity within the same test.
        start();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is still the first one, now dismissed by agree. That shows the second
        // start built no dialog at all.
        assertTrue(latest == first && !latest.isShowing());
    }
}
