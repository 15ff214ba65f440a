/*
 * Keeps one persisted flag recording whether the user accepted the privacy policy, and gates
 * third-party SDK setup on it. At startup, showIfNeeded either sets up the TapTap and ad SDK
 * bridges at once, when the flag is already stored, or shows a blocking dialog. The dialog's
 * accept button stores the flag and then runs that setup, and declining finishes the activity.
 * Plugins call hasAccepted before using an SDK, and call initializeThirdPartySdksIfAccepted to
 * request setup.
 */
package com.valtaren.game;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

final class PrivacyConsentManager {
    private static final String TAG = "PrivacyConsent";
    private static final String PREFS_NAME = "delivery_god_privacy";
    /**
     * Acceptances are stored under this key. Changing the key makes every user see the dialog
     * again.
     */
    private static final String KEY_ACCEPTED = "privacy_policy_accepted_v1";
    private static final String PRIVACY_URL =
        "https://policy-host.example/privacy.html";

    private PrivacyConsentManager() {
    }

    /**
     * A null context counts as not accepted. The flag is read through the application context, so
     * any activity or plugin context gives the same answer.
     */
    static boolean hasAccepted(Context context) {
        if (context == null) {
            return false;
        }
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ACCEPTED, false);
    }

    static void showIfNeeded(MainActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (hasAccepted(activity)) {
            initializeThirdPartySdks(activity.getApplication(), "privacy-already-accepted");
            return;
        }

        // The dialog is built on the UI thread. The callback passed in runs only after the accept
        // button has stored the flag.
        activity.runOnUiThread(() -> showConsentDialog(activity, () ->
                initializeThirdPartySdks(activity.getApplication(), "privacy-consent-accepted")));
    }

    static void initializeThirdPartySdksIfAccepted(Context context, String source) {
        if (context == null || !hasAccepted(context)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // Setup runs only when the application context is an Application instance; otherwise the
        // call does nothing.
        if (appContext instanceof Application) {
            initializeThirdPartySdks((Application) appContext, source);
        }
    }

    private static void showConsentDialog(MainActivity activity, ConsentCallback callback) {
        // The dialog is not cancelable, so the back button and outside taps cannot close it; the
        // user must accept or decline.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("")
                .setMessage(createConsentMessage())
                .setCancelable(false)
                .setPositiveButton("\u540c\u610f", (dialogInterface, which) -> {
                    markAccepted(activity);
                    callback.onConsentGranted();
                })
                .setNegativeButton("\u4e0d\u540c\u610f\u5e76\u9000\u51fa", (dialogInterface, which) -> activity.finish())
                .setNeutralButton("\u67e5\u770b\u9690\u79c1\u653f\u7b56", null)
                .create();

        // The neutral button gets its listener only after show, replacing the builder's null one,
        // so opening the policy leaves the dialog up instead of dismissing it. Making the message
        // view link-aware lets the URL span in the text be tapped as well.
        dialog.setOnShowListener(dialogInterface -> {
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                    .setOnClickListener(v -> openPrivacyPolicy(activity));
        });
        dialog.show();
    }

    private static SpannableString createConsentMessage() {
        String consentText = "欢迎使用本游戏！开始游戏前，请仔细阅读并充分理解以下内容：为了向您提供游戏存档、"
                + "激励视频奖励和数据统计等服务，我们会在您同意后初始化TapTap SDK和广告SDK，"
                + "并依据相关法律法规收集和使用必要的设备信息与游戏数据。未经同意，我们不会向任何第三方提供您的个人信息。"
                + "您可以随时在系统设置中管理相关权限。详细内容请阅读《隐私政策》。点击“同意”即表示您已阅读并同意上述全部内容。";
        SpannableString span = new SpannableString(consentText);
        // Links characters 159 to 165 of consentText to the policy page. Editing the text changes
        // which characters the link covers.
        span.setSpan(new URLSpan(PRIVACY_URL), 159, 165, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private static void openPrivacyPolicy(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL));
            // If no app can handle the view intent, or the start fails in any other way, the
            // failure is logged and the dialog stays up.
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "Unable to open privacy policy", e);
        }
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so
     * hasAccepted returns true right after the button press.
     */
    private static void markAccepted(Context context) {
        context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_ACCEPTED, true)
                .apply();
    }

    private static void initializeThirdPartySdks(Application application, String source) {
        if (application == null) {
            return;
        }
        // The TapTap bridge is set up before the ad bridge each time this runs, and a null
        // application skips both.
        TapTapSdkBridge.ensureInitialized(application, source);
        TapAdSdkBridge.init(application);
    }

    private interface ConsentCallback {
        void onConsentGranted();
    }
}
