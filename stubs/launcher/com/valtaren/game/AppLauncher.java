// The host's part: Android itself is Robolectric here; this launcher starts MainActivity from the manifest and stands
// in for the web code's plugin calls and the user's taps, read from standard input (see README).
package com.valtaren.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final long STEP_MS = 100L;
    private static final long CALL_BOUND_MS = 15 * 60 * 1000L;

    private ActivityController<MainActivity> controller;
    private AlertDialog printedDialog;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Hands one call to the activity's bridge and runs the main looper until it is answered, or null past a bound. */
    static JSObject call(MainActivity activity, String plugin, String method, JSObject data) {
        AtomicReference<JSObject> result = new AtomicReference<>();
        activity.callPluginMethod(plugin, method, new PluginCall(data, result::set));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A web caller's promise waits with no limit, but this loop gives up after CALL_BOUND_MS
        // of looper time. At 100 ms per step, 900000 ms comes to 9000 idleFor rounds, and
        // Robolectric's simulated clock runs through them without real waiting.
        for (long waited = 0; result.get() == null && waited < CALL_BOUND_MS; waited += STEP_MS) {
            looper.idleFor(Duration.ofMillis(STEP_MS));
        }
        return result.get();
    }

    /** Taps a button of the latest dialog (DialogInterface.BUTTON_*) and runs what it posted. */
    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        printDialog();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                handle(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    private void handle(String line) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        switch (line) {
            case "agree":
            case "disagree":
            case "policy":
                click(line.equals("agree") ? AlertDialog.BUTTON_POSITIVE
                        : line.equals("disagree") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
                System.out.println("consent stored: " + PrivacyConsentManager.hasAccepted(app)
                        + ", activity finishing: " + controller.get().isFinishing());
                break;
            case "restart":
                controller.get().finish();
                controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(MainActivity.class).setup();
                printDialog();
                break;
            default:
                String[] parts = line.split("\\s+", 3);
                JSObject data = new JSObject(parts.length > 2 ? parts[2] : "{}");
                JSObject result = call(controller.get(), parts[0], parts.length > 1 ? parts[1] : "", data);
                System.out.println(result == null ? "no answer" : result.toString());
        }
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
                intent = shadowOf(app).getNextStartedActivity()) {
            System.out.println("started: " + intent.getAction() + " " + intent.getDataString());
        }
    }

    private void printDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || dialog == printedDialog || !dialog.isShowing()) {
            System.out.println("no consent dialog");
            return;
        }
        printedDialog = dialog;
        System.out.println("consent dialog: " + shadowOf(dialog).getMessage());
        System.out.println("buttons: " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + " / " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
                + " / " + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
    }
}
