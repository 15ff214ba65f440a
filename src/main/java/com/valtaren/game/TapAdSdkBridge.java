/*
 * Connects the game to the TapAd rewarded-video SDK through reflection and dynamic proxies, so
 * every SDK class is looked up by name at run time instead of being linked at compile time. init
 * builds an SDK config once per process from the BuildConfig media fields. showRewardedAd moves to
 * the main thread, checks the request and loads an ad with a proxy load listener; once an ad
 * loads, it attaches a proxy interaction listener and shows the ad. All the listeners and the two
 * posted timeouts share a set of AtomicBoolean flags for each request, and every asynchronous
 * outcome passes through finishOnce, so the caller's callback fires at most once. invokeCompatible
 * and findCompatibleMethod choose SDK methods by name and argument compatibility, and they parse
 * strings into numbers when a parameter is numeric.
 */
package com.valtaren.game;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapAdSdkBridge {
    private static final String TAG = "DirichletAd";
    /**
     * The load timeout: if no load error and no loaded ad arrives within 20000 ms, the request
     * finishes with ERROR_TIMEOUT.
     */
    private static final long LOAD_TIMEOUT_MS = 20000L;
    /**
     * After onAdClose with no reward seen, the result waits this long so that a late
     * onRewardVerify or onVideoComplete can still count as success.
     */
    private static final long CLOSE_REWARD_GRACE_MS = 3000L;

    /**
     * Codes returned in RewardResult.code. This one is package-visible, while the rest are
     * private; SDK load errors pass the SDK's own numeric code through instead.
     */
    static final int ERROR_INVALID_PARAM = 100003;
    private static final int ERROR_NOT_CONFIGURED = 100004;
    private static final int ERROR_TIMEOUT = 102002;
    private static final int ERROR_SHOW_FAILED = 104001;

    /**
     * Request handling, both timeouts and result delivery all run on the main looper through this
     * handler. Because of that, a timeout can be cancelled with removeCallbacks using the same
     * Runnable instance.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * initAttempted makes init a one-shot call even when it fails. initialized becomes true only
     * after TapAdSdk.init returns without throwing, and it gates every show request.
     */
    private static boolean initAttempted;
    private static boolean initialized;
    /**
     * Cached on the first getAdNative call, created with that request's Activity, and reused for
     * every later request.
     */
    private static Object tapAdNative;

    /**
     * Receives the outcome of one showRewardedAd call. Early validation failures invoke it
     * directly on the main thread; finishOnce always delivers it through MAIN.post.
     */
    interface RewardResultCallback {
        void onResult(RewardResult result);
    }

    /**
     * Immutable result. requestId is echoed back unchanged, and elapsedMs is measured from the
     * start of showRewardedAdOnMain and is never negative.
     */
    static final class RewardResult {
        final String requestId;
        final boolean rewarded;
        final int code;
        final String message;
        final long elapsedMs;

        RewardResult(String requestId, boolean rewarded, int code, String message, long elapsedMs) {
            this.requestId = requestId;
            this.rewarded = rewarded;
            this.code = code;
            this.message = message;
            this.elapsedMs = elapsedMs;
        }
    }

    private TapAdSdkBridge() {}

    /**
     * A missing SDK class or method makes the reflective builder calls throw; the catch records
     * this by leaving initialized false, so later show requests answer ERROR_NOT_CONFIGURED.
     */
    static synchronized void init(Application application) {
        if (initAttempted) {
            return;
        }
        // Set before the config check, so an empty config or a failed SDK call also stops every
        // later attempt.
        initAttempted = true;

        if (!hasSdkConfig()) {
            Log.i(TAG, "TapAd SDK config is empty; native rewarded ads are disabled.");
            return;
        }

        try {
            Class<?> builderClass = Class.forName("com.tapsdk.tapad.TapAdConfig$Builder");
            Object builder = builderClass.getDeclaredConstructor().newInstance();
            // invokeCompatible matches by name and argument type, so a String ID is accepted
            // whether the builder takes a String or a numeric parameter; in the numeric case
            // convertArg parses it.
            invokeCompatible(builder, "withMediaId", BuildConfig.DIRICHLET_MEDIA_ID);
            invokeCompatible(builder, "withMediaName", BuildConfig.DIRICHLET_MEDIA_NAME);
            invokeCompatible(builder, "withMediaKey", BuildConfig.DIRICHLET_MEDIA_KEY);
            // The false literal is autoboxed to Boolean, and box() lets it match a primitive
            // boolean parameter.
            invokeCompatible(builder, "enableDebug", false);
            invokeCompatible(builder, "shakeEnabled", false);
            // The controller is optional: null means the type is missing or is not an interface,
            // and then the builder keeps its own defaults.
            Object privacyController = createPrivacyController();
            if (privacyController != null) {
                invokeCompatible(builder, "withCustomController", privacyController);
            }
            Object config = invokeCompatible(builder, "build");
            Class<?> sdkClass = Class.forName("com.tapsdk.tapad.TapAdSdk");
            // TapAdSdk.init is resolved as a static method and invoked with a null target.
            invokeStaticCompatible(sdkClass, "init", application, config);
            initialized = true;
            Log.i(TAG, "TapAd SDK initialized.");
        } catch (Throwable throwable) {
            initialized = false;
            Log.w(TAG, "TapAd SDK init skipped or failed.", throwable);
        }
    }

    /**
     * Whitelist of reward types. Anything else is rejected with ERROR_INVALID_PARAM, and a null
     * rewardType gives false because the literals are the receivers of equals.
     */
    static boolean isSupportedRewardType(String rewardType) {
        return "cash".equals(rewardType)
                || "speed2".equals(rewardType)
                || "speed3".equals(rewardType)
                || "settlementProfit".equals(rewardType)
                || "nationalCandidateRefresh".equals(rewardType)
                || "globalRpsRetry".equals(rewardType)
                || "branchGradeS".equals(rewardType)
                || "franchiseGradeS".equals(rewardType)
                || "peakEndorserRefresh".equals(rewardType)
                || "peakProfessorRefresh".equals(rewardType)
                || "peakMediaRefresh".equals(rewardType);
    }

    /**
     * Can be called from any thread and returns immediately. Validation, loading and result
     * delivery all happen later on the main looper.
     */
    static void showRewardedAd(Activity activity, String rewardType, String requestId,
                               long showTimeoutMs, RewardResultCallback callback) {
        MAIN.post(() -> showRewardedAdOnMain(activity, rewardType, requestId, showTimeoutMs, callback));
    }

    /**
     * Used when the caller passes zero or a negative value; for example, a showTimeoutMs of 0
     * becomes 600000 ms.
     */
    static final long DEFAULT_SHOW_TIMEOUT_MS = 600000L;

    /**
     * Checks run in a fixed order: live activity, known reward type, SDK initialized and
     * configured, then a non-empty space ID. The first failure is answered synchronously, and only
     * a request that passes all four starts a load.
     */
    private static void showRewardedAdOnMain(Activity activity, String rewardType,
                                             String requestId, long showTimeoutMs,
                                             RewardResultCallback callback) {
        // Every elapsedMs reported for this request is measured from this moment, including
        // results from the show phase.
        long startMs = System.currentTimeMillis();
        if (activity == null || activity.isFinishing()) {
            callback.onResult(new RewardResult(requestId, false, ERROR_SHOW_FAILED,
                    "Activity is not available", elapsedSince(startMs)));
            return;
        }
        if (!isSupportedRewardType(rewardType)) {
            callback.onResult(new RewardResult(requestId, false, ERROR_INVALID_PARAM,
                    "Unsupported reward type", elapsedSince(startMs)));
            return;
        }
        if (!initialized || !hasSdkConfig()) {
            callback.onResult(new RewardResult(requestId, false, ERROR_NOT_CONFIGURED,
                    "TapAd SDK is not configured", elapsedSince(startMs)));
            return;
        }

        // Most reward types fall back to the cash space ID when their own field is empty, so an
        // empty value here means neither field was set.
        String spaceId = getSpaceId(rewardType);
        if (TextUtils.isEmpty(spaceId)) {
            callback.onResult(new RewardResult(requestId, false, ERROR_INVALID_PARAM,
                    "Reward spaceId is empty", elapsedSince(startMs)));
            return;
        }

        Log.i(TAG, "Reward ad requested. requestId=" + requestId
                + ", rewardType=" + rewardType + ", spaceId=" + spaceId);

        // Per-request state shared by the load listener, the interaction listener and the timeout
        // Runnables. finished guards the callback; rewardStarted stops a second load callback,
        // such as onRewardVideoCached followed by onRewardVideoAdLoad, from showing the ad twice;
        // the remaining flags record SDK events that decide the outcome on close or timeout.
        AtomicBoolean finished = new AtomicBoolean(false);
        AtomicBoolean rewardStarted = new AtomicBoolean(false);
        AtomicBoolean videoClicked = new AtomicBoolean(false);
        AtomicBoolean rewardVerified = new AtomicBoolean(false);
        AtomicBoolean videoCompleted = new AtomicBoolean(false);
        AtomicBoolean skippedVideo = new AtomicBoolean(false);
        AtomicBoolean adClosed = new AtomicBoolean(false);

        // Runs only if no load callback cancels it first. If the request has already finished,
        // finishOnce turns it into a no-op.
        Runnable loadTimeout = () -> finishOnce(finished, callback, requestId, startMs, false,
                ERROR_TIMEOUT, "Ad load timeout");
        MAIN.postDelayed(loadTimeout, LOAD_TIMEOUT_MS);

        try {
            // Any reflection failure during setup, such as a missing class or method or
            // incompatible arguments, goes to the catch below and ends the request with
            // ERROR_SHOW_FAILED.
            Object adNative = getAdNative(activity);
            Object request = buildRewardRequest(spaceId, rewardType);
            Class<?> listenerClass = Class.forName("com.tapsdk.tapad.TapAdNative$RewardVideoAdListener");
            // The proxy implements the SDK listener interface. Each callback is logged and then
            // dispatched by method name.
            Object loadListener = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class<?>[] { listenerClass },
                    (proxy, method, args) -> {
                        String methodName = method.getName();
                        Log.i(TAG, "Reward load callback: requestId=" + requestId
                                + ", " + methodName + "(" + describeArgs(args) + ")");
                        if ("onError".equals(methodName)) {
                            MAIN.removeCallbacks(loadTimeout);
                            int code = ERROR_SHOW_FAILED;
                            // The first argument becomes the code when it is numeric; otherwise
                            // the code is ERROR_SHOW_FAILED. The second argument becomes the
                            // message through String.valueOf, so a null message turns into the
                            // text "null".
                            if (args != null && args.length > 0 && args[0] instanceof Number) {
                                code = ((Number) args[0]).intValue();
                            }
                            String message = args != null && args.length > 1
                                    ? String.valueOf(args[1])
                                    : "Ad load failed";
                            finishOnce(finished, callback, requestId, startMs, false, code, message);
                            return null;
                        } else if ("onRewardVideoCached".equals(methodName)
                                || "onRewardVideoAdLoad".equals(methodName)) {
                            MAIN.removeCallbacks(loadTimeout);
                            // An ad that arrives after a timeout or error has already finished the
                            // request is disposed instead of shown, because nobody is waiting for
                            // its result.
                            if (finished.get()) {
                                Object lateAd = args != null && args.length > 0 ? args[0] : null;
                                if (lateAd != null) {
                                    disposeQuietly(lateAd);
                                }
                                Log.i(TAG, "Reward load callback ignored after request finished. requestId="
                                        + requestId);
                                return null;
                            }
                            // Both load callback names reach showRewardAd, and its rewardStarted
                            // check lets only the first one proceed.
                            if (args != null && args.length > 0) {
                                showRewardAd(activity, args[0], callback, requestId, startMs,
                                        normalizeShowTimeoutMs(showTimeoutMs), finished,
                                        rewardStarted, videoClicked, rewardVerified,
                                        videoCompleted, skippedVideo, adClosed);
                            }
                        }
                        // Unhandled callbacks, including Object methods such as hashCode called on
                        // the proxy, get a zero, false or null default, so a primitive return type
                        // never receives null.
                        return defaultReturnValue(method.getReturnType());
                    });
            invokeCompatible(adNative, "loadRewardVideoAd", request, loadListener);
        } catch (Throwable throwable) {
            // Drops the queued timeout before reporting, so the timeout Runnable does not run
            // later for a request that has already failed.
            MAIN.removeCallbacks(loadTimeout);
            Log.w(TAG, "Reward ad load failed.", throwable);
            finishOnce(finished, callback, requestId, startMs, false, ERROR_SHOW_FAILED,
                    readableMessage(throwable));
        }
    }

    /**
     * Creates the object through TapAdManager.get().createAdNative(activity). Later calls return
     * the cached instance whatever Activity they pass, and the only caller runs on the main
     * looper.
     */
    private static Object getAdNative(Activity activity) throws Exception {
        if (tapAdNative != null) {
            return tapAdNative;
        }
        Class<?> tapAdManagerClass = Class.forName("com.tapsdk.tapad.TapAdManager");
        Object tapAdManager = invokeStaticCompatible(tapAdManagerClass, "get");
        tapAdNative = invokeCompatible(tapAdManager, "createAdNative", activity);
        return tapAdNative;
    }

    /**
     * withRewardAmount receives the string "1", which convertArg parses if the builder expects an
     * int or long. The reward type is also attached through withExtra1, and the user ID is a fixed
     * literal.
     */
    private static Object buildRewardRequest(String spaceId, String rewardType) throws Exception {
        Class<?> builderClass = Class.forName("com.tapsdk.tapad.AdRequest$Builder");
        Object builder = builderClass.getDeclaredConstructor().newInstance();
        invokeCompatible(builder, "withSpaceId", spaceId);
        invokeCompatible(builder, "withRewardName", rewardName(rewardType));
        invokeCompatible(builder, "withRewardAmount", "1");
        invokeCompatible(builder, "withExtra1", rewardType);
        invokeCompatible(builder, "withUserId", "delivery_god_local_player");
        return invokeCompatible(builder, "build");
    }

    /**
     * Turns the loaded ad's interaction callbacks into a single result. Success, with code 100000,
     * is reported as soon as onRewardVerify with a true second argument or onVideoComplete
     * arrives. A close with no such signal waits CLOSE_REWARD_GRACE_MS before reporting failure,
     * and the show timeout ends the request if nothing else does.
     */
    private static void showRewardAd(Activity activity, Object ad, RewardResultCallback callback,
                                     String requestId, long requestStartMs, long showTimeoutMs,
                                     AtomicBoolean finished, AtomicBoolean rewardStarted,
                                     AtomicBoolean videoClicked,
                                     AtomicBoolean rewardVerified,
                                     AtomicBoolean videoCompleted,
                                     AtomicBoolean skippedVideo,
                                     AtomicBoolean adClosed) {
        // Only the first load callback may start the show; any later one returns here with nothing
        // to do.
        if (!rewardStarted.compareAndSet(false, true)) {
            return;
        }

        // The show timeout is counted from when the show starts, while elapsedMs still counts from
        // the original request. If a reward flag is already set it reports success, otherwise it
        // disposes the ad and reports ERROR_TIMEOUT.
        Runnable rewardTimeout = () -> {
            if (rewardVerified.get() || videoCompleted.get()) {
                finishOnce(finished, callback, requestId, requestStartMs, true,
                        100000, rewardVerified.get()
                                ? "Reward verified before timeout"
                                : "Video completed before timeout");
                return;
            }
            disposeQuietly(ad);
            finishOnce(finished, callback, requestId, requestStartMs, false, ERROR_TIMEOUT,
                    "Ad show timeout");
        };
        // showTimeoutMs has already been normalized, so this is never zero or negative.
        MAIN.postDelayed(rewardTimeout, showTimeoutMs);

        try {
            Class<?> listenerClass = Class.forName(
                    "com.tapsdk.tapad.TapRewardVideoAd$RewardAdInteractionListener");
            Object interactionListener = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class<?>[] { listenerClass },
                    (proxy, method, args) -> {
                        String methodName = method.getName();
                        Log.i(TAG, "Reward interaction callback: requestId=" + requestId
                                + ", " + methodName + "(" + describeArgs(args) + ")");
                        if ("".equals(methodName)
                                || "onAdValidShow".equals(methodName)) {
                            // This flag is read only by the grace-period message, where it picks
                            // "Ad closed before completion" over "Ad closed before reward".
                            videoClicked.set(true);
                            return null;
                        } else if ("onRewardVerify".equals(methodName)) {
                            // Only Boolean.TRUE in the second argument counts. A false or missing
                            // verification leaves the request open for close or timeout to decide.
                            // The message records whether the close had already happened, which is
                            // possible inside the grace window.
                            if (args != null && args.length > 1 && Boolean.TRUE.equals(args[1])) {
                                rewardVerified.set(true);
                                MAIN.removeCallbacks(rewardTimeout);
                                finishOnce(finished, callback, requestId, requestStartMs, true,
                                        100000,
                                        adClosed.get() ? "Reward verified after close" : "Reward verified");
                            }
                            return null;
                        } else if ("onVideoComplete".equals(methodName)) {
                            // Completion counts as a reward on its own, whether or not
                            // onRewardVerify ever arrives.
                            videoCompleted.set(true);
                            MAIN.removeCallbacks(rewardTimeout);
                            finishOnce(finished, callback, requestId, requestStartMs, true,
                                    100000,
                                    adClosed.get() ? "Video completed after close" : "Video completed");
                            return null;
                        } else if ("onVideoError".equals(methodName)) {
                            // A video error never ends the request by itself; failure is left to
                            // onAdClose or the show timeout.
                            if (!rewardVerified.get() && !videoCompleted.get()) {
                                Log.i(TAG, "Reward video error deferred until ad close.");
                            } else {
                                Log.i(TAG, "Reward video error ignored after completion/verification.");
                            }
                            return null;
                        } else if ("onSkippedVideo".equals(methodName)) {
                            // Recorded only when no reward signal has arrived yet.
                            if (!rewardVerified.get()
                                    && !videoCompleted.get()) {
                                skippedVideo.set(true);
                            }
                            return null;
                        } else if ("onAdClose".equals(methodName)) {
                            // Closing cancels the show timeout. The request then ends immediately
                            // if a reward was already seen, or after the grace delay if not.
                            MAIN.removeCallbacks(rewardTimeout);
                            adClosed.set(true);
                            if (rewardVerified.get() || videoCompleted.get()) {
                                finishOnce(finished, callback, requestId, requestStartMs, true,
                                        100000,
                                        rewardVerified.get() ? "Reward verified" : "Video completed");
                                // The ad is disposed only after the result has been queued.
                                disposeQuietly(ad);
                            } else {
                                // Give late reward callbacks a short grace period after the ad closes.
                                MAIN.postDelayed(() -> {
                                    // The flags are read again when the delay fires. For example,
                                    // an onRewardVerify arriving 1000 ms after close makes
                                    // lateSuccess true. If that verify call has already finished
                                    // the request, this finishOnce is ignored and only the dispose
                                    // below has any effect.
                                    boolean lateSuccess = rewardVerified.get()
                                            || videoCompleted.get();
                                    // Message priority: verified, then completed, then whether
                                    // onAdValidShow was seen.
                                    finishOnce(finished, callback, requestId, requestStartMs, lateSuccess,
                                            lateSuccess ? 100000 : ERROR_SHOW_FAILED,
                                            rewardVerified.get()
                                                    ? "Reward verified after close"
                                                    : videoCompleted.get()
                                                            ? "Video completed after close"
                                                            : videoClicked.get()
                                                                    ? "Ad closed before completion"
                                                                    : "Ad closed before reward");
                                    disposeQuietly(ad);
                                }, CLOSE_REWARD_GRACE_MS);
                            }
                            return null;
                        }
                        return defaultReturnValue(method.getReturnType());
                    });
            // The listener is attached before the show call, so callbacks fired while showing
            // reach it.
            invokeCompatible(ad, "setRewardAdInteractionListener", interactionListener);
            invokeCompatible(ad, "showRewardVideoAd", activity);
        } catch (Throwable throwable) {
            // A failed show cancels its timeout, disposes the ad and reports ERROR_SHOW_FAILED
            // with the cause's message.
            MAIN.removeCallbacks(rewardTimeout);
            Log.w(TAG, "Reward ad show failed.", throwable);
            disposeQuietly(ad);
            finishOnce(finished, callback, requestId, requestStartMs, false, ERROR_SHOW_FAILED,
                    readableMessage(throwable));
        }
    }

    /**
     * The single exit for every asynchronous outcome. The compareAndSet lets through exactly one
     * caller, whichever of load error, timeout, reward or close comes first; later calls return
     * silently. Delivery always goes through MAIN.post, even when an SDK listener calls this from
     * another thread.
     */
    private static void finishOnce(AtomicBoolean finished, RewardResultCallback callback,
                                   String requestId, long requestStartMs, boolean rewarded,
                                   int code, String message) {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        // The elapsed time is fixed at this moment, not when the posted callback later runs.
        long elapsedMs = elapsedSince(requestStartMs);
        Log.i(TAG, "Reward result. requestId=" + requestId
                + ", rewarded=" + rewarded
                + ", code=" + code
                + ", elapsedMs=" + elapsedMs
                + ", message=" + message);
        MAIN.post(() -> callback.onResult(new RewardResult(requestId, rewarded, code, message, elapsedMs)));
    }

    /**
     * Clamped at zero, so a backwards step of the wall clock cannot produce a negative duration;
     * for example, a start of 5000 and a now of 4990 give 0.
     */
    private static long elapsedSince(long requestStartMs) {
        return Math.max(0L, System.currentTimeMillis() - requestStartMs);
    }

    /**
     * Non-boolean queries get defaultReturnValue, so methods returning objects yield null. Any
     * failure, including a missing class, returns null, and init continues without a controller.
     */
    private static Object createPrivacyController() {
        try {
            Class<?> customControllerClass =
                    Class.forName("com.tapsdk.tapad.TapAdCustomController");
            if (!customControllerClass.isInterface()) {
                return null;
            }
            // Answers every boolean permission query with false.
            InvocationHandler handler = (proxy, method, args) -> {
                Class<?> returnType = method.getReturnType();
                if (returnType == boolean.class || returnType == Boolean.class) {
                    return false;
                }
                return defaultReturnValue(returnType);
            };
            return Proxy.newProxyInstance(customControllerClass.getClassLoader(),
                    new Class<?>[] { customControllerClass },
                    handler);
        } catch (Throwable throwable) {
            Log.i(TAG, "TapAd privacy controller unavailable; using SDK defaults.");
            return null;
        }
    }

    /**
     * All three media fields must be non-empty; both init and every show request check this.
     */
    private static boolean hasSdkConfig() {
        return !TextUtils.isEmpty(BuildConfig.DIRICHLET_MEDIA_ID)
                && !TextUtils.isEmpty(BuildConfig.DIRICHLET_MEDIA_NAME)
                && !TextUtils.isEmpty(BuildConfig.DIRICHLET_MEDIA_KEY);
    }

    /**
     * The three peak* types share one space ID. Every type except cash, speed2 and speed3 falls
     * back to the cash space ID when its own field is empty.
     */
    private static String getSpaceId(String rewardType) {
        if ("cash".equals(rewardType)) {
            return BuildConfig.DIRICHLET_REWARD_CASH_SPACE_ID;
        }
        if ("speed2".equals(rewardType)) {
            return BuildConfig.DIRICHLET_REWARD_SPEED2_SPACE_ID;
        }
        if ("speed3".equals(rewardType)) {
            return BuildConfig.DIRICHLET_REWARD_SPEED3_SPACE_ID;
        }
        if ("settlementProfit".equals(rewardType)) {
            return firstNonEmpty(BuildConfig.DIRICHLET_REWARD_SETTLEMENT_PROFIT_SPACE_ID,
                    BuildConfig.DIRICHLET_REWARD_CASH_SPACE_ID);
        }
        if ("nationalCandidateRefresh".equals(rewardType)) {
            return firstNonEmpty(BuildConfig.DIRICHLET_REWARD_NATIONAL_CANDIDATE_REFRESH_SPACE_ID,
                    BuildConfig.DIRICHLET_REWARD_CASH_SPACE_ID);
        }
        if ("globalRpsRetry".equals(rewardType)) {
            return firstNonEmpty(BuildConfig.DIRICHLET_REWARD_GLOBAL_RPS_RETRY_SPACE_ID,
                    BuildConfig.DIRICHLET_REWARD_CASH_SPACE_ID);
        }
        if ("branchGradeS".equals(rewardType)) {
            return firstNonEmpty(BuildConfig.DIRICHLET_REWARD_BRANCH_GRADE_S_SPACE_ID,
                    BuildConfig.DIRICHLET_REWARD_CASH_SPACE_ID);
        }
        if ("franchiseGradeS".equals(rewardType)) {
            return firstNonEmpty(BuildConfig.DIRICHLET_REWARD_FRANCHISE_GRADE_S_SPACE_ID,
                    BuildConfig.DIRICHLET_REWARD_CASH_SPACE_ID);
        }
        if ("peakEndorserRefresh".equals(rewardType)) {
            return firstNonEmpty(BuildConfig.DIRICHLET_REWARD_PEAK_CANDIDATE_REFRESH_SPACE_ID,
                    BuildConfig.DIRICHLET_REWARD_CASH_SPACE_ID);
        }
        if ("peakProfessorRefresh".equals(rewardType)) {
            return firstNonEmpty(BuildConfig.DIRICHLET_REWARD_PEAK_CANDIDATE_REFRESH_SPACE_ID,
                    BuildConfig.DIRICHLET_REWARD_CASH_SPACE_ID);
        }
        if ("peakMediaRefresh".equals(rewardType)) {
            return firstNonEmpty(BuildConfig.DIRICHLET_REWARD_PEAK_CANDIDATE_REFRESH_SPACE_ID,
                    BuildConfig.DIRICHLET_REWARD_CASH_SPACE_ID);
        }
        return "";
    }

    /**
     * Supplies the value passed to withRewardName for each reward type; any unlisted type falls
     * through to the final return.
     */
    private static String rewardName(String rewardType) {
        if ("cash".equals(rewardType)) {
            return "";
        }
        if ("speed2".equals(rewardType)) {
            return "";
        }
        if ("speed3".equals(rewardType)) {
            return "";
        }
        if ("settlementProfit".equals(rewardType)) {
            return "";
        }
        if ("nationalCandidateRefresh".equals(rewardType)) {
            return "";
        }
        if ("globalRpsRetry".equals(rewardType)) {
            return "";
        }
        if ("branchGradeS".equals(rewardType)) {
            return "";
        }
        if ("franchiseGradeS".equals(rewardType)) {
            return "";
        }
        if ("peakEndorserRefresh".equals(rewardType)) {
            return "刷新代言人候选";
        }
        if ("peakProfessorRefresh".equals(rewardType)) {
            return "";
        }
        if ("peakMediaRefresh".equals(rewardType)) {
            return "";
        }
        return "";
    }

    /**
     * A null or empty first argument falls back to second, and second is returned as-is even if it
     * is empty too.
     */
    private static String firstNonEmpty(String first, String second) {
        return TextUtils.isEmpty(first) ? second : first;
    }

    /**
     * Static variant. If no method accepts the arguments, a NoSuchMethodException is thrown, and
     * callers catch it as a Throwable. setAccessible allows a non-public declared match to be
     * called.
     */
    private static Object invokeStaticCompatible(Class<?> targetClass, String methodName,
                                                 Object... args) throws Exception {
        Method method = findCompatibleMethod(targetClass, methodName, args);
        if (method == null) {
            throw new NoSuchMethodException(targetClass.getName() + "." + methodName);
        }
        method.setAccessible(true);
        return method.invoke(null, convertArgs(method.getParameterTypes(), args));
    }

    /**
     * Instance variant. A null target throws NullPointerException from getClass before any lookup.
     * An exception thrown by the target itself arrives wrapped in InvocationTargetException.
     */
    private static Object invokeCompatible(Object target, String methodName,
                                           Object... args) throws Exception {
        Method method = findCompatibleMethod(target.getClass(), methodName, args);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
        }
        method.setAccessible(true);
        return method.invoke(target, convertArgs(method.getParameterTypes(), args));
    }

    // Public methods are searched first, then declared ones.
    private static Method findCompatibleMethod(Class<?> targetClass, String methodName,
                                               Object[] args) {
        // The first accepting method wins. Among overloads of the same arity, the choice depends
        // on the order getMethods returns them in, which reflection does not guarantee. getMethods
        // covers inherited public methods, and getDeclaredMethods then adds this class's
        // non-public ones.
        Method[] methods = targetClass.getMethods();
        for (Method method : methods) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            // Arity must match exactly, so canAccept and convertArgs can index both arrays in
            // parallel.
            if (parameterTypes.length != args.length) {
                continue;
            }
            if (canAccept(parameterTypes, args)) {
                return method;
            }
        }
        methods = targetClass.getDeclaredMethods();
        for (Method method : methods) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length != args.length) {
                continue;
            }
            if (canAccept(parameterTypes, args)) {
                return method;
            }
        }
        return null;
    }

    /**
     * A null argument fits any reference parameter but no primitive one. A non-null argument fits
     * when it is an instance of the boxed type, or when it is a String or a Number and the
     * parameter is numeric; for example, "1" is accepted for an int parameter. A Number is passed
     * through unchanged, so Method.invoke must widen it, which works for Integer to long but not
     * for a narrowing conversion.
     */
    private static boolean canAccept(Class<?>[] parameterTypes, Object[] args) {
        for (int i = 0; i < parameterTypes.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                if (parameterTypes[i].isPrimitive()) {
                    return false;
                }
                continue;
            }
            Class<?> boxed = box(parameterTypes[i]);
            if (!boxed.isInstance(arg)
                    && !(arg instanceof String && Number.class.isAssignableFrom(boxed))
                    && !(arg instanceof Number && Number.class.isAssignableFrom(boxed))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts each argument against the parameter at the same position.
     */
    private static Object[] convertArgs(Class<?>[] parameterTypes, Object[] args) {
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            converted[i] = convertArg(parameterTypes[i], args[i]);
        }
        return converted;
    }

    /**
     * Only a String bound for a numeric parameter is converted, by the matching parse method. A
     * non-numeric string throws NumberFormatException, which the callers' catch blocks report;
     * every other value is returned unchanged.
     */
    private static Object convertArg(Class<?> parameterType, Object value) {
        if (value == null) {
            return null;
        }
        Class<?> boxed = box(parameterType);
        if (boxed.isInstance(value)) {
            return value;
        }
        if (value instanceof String && Number.class.isAssignableFrom(boxed)) {
            String text = (String) value;
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            if (boxed == Integer.class) {
                return Integer.parseInt(text);
            }
            if (boxed == Long.class) {
                return Long.parseLong(text);
            }
            if (boxed == Float.class) {
                return Float.parseFloat(text);
            }
            if (boxed == Double.class) {
                return Double.parseDouble(text);
            }
            if (boxed == Short.class) {
                return Short.parseShort(text);
            }
            if (boxed == Byte.class) {
                return Byte.parseByte(text);
            }
        }
        return value;
    }

    /**
     * Maps primitives to their wrappers so that isInstance can test boxed arguments; the only
     * primitive left at the end is void.
     */
    private static Class<?> box(Class<?> parameterType) {
        if (!parameterType.isPrimitive()) {
            return parameterType;
        }
        if (parameterType == boolean.class) {
            return Boolean.class;
        }
        if (parameterType == int.class) {
            return Integer.class;
        }
        if (parameterType == long.class) {
            return Long.class;
        }
        if (parameterType == float.class) {
            return Float.class;
        }
        if (parameterType == double.class) {
            return Double.class;
        }
        if (parameterType == short.class) {
            return Short.class;
        }
        if (parameterType == byte.class) {
            return Byte.class;
        }
        if (parameterType == char.class) {
            return Character.class;
        }
        return Void.class;
    }

    /**
     * Proxy handlers return this for unhandled methods. A primitive return type needs a non-null
     * wrapper, because a proxy returning null for one throws NullPointerException.
     */
    private static Object defaultReturnValue(Class<?> returnType) {
        if (returnType == void.class) {
            return null;
        }
        if (returnType == boolean.class) {
            return false;
        }
        if (returnType == int.class) {
            return 0;
        }
        if (returnType == long.class) {
            return 0L;
        }
        if (returnType == float.class) {
            return 0.0f;
        }
        if (returnType == double.class) {
            return 0.0d;
        }
        if (returnType == short.class) {
            return (short) 0;
        }
        if (returnType == byte.class) {
            return (byte) 0;
        }
        if (returnType == char.class) {
            return '\0';
        }
        return null;
    }

    /**
     * Any failure is swallowed, including a missing dispose method, so cleanup never interrupts
     * result reporting.
     */
    private static void disposeQuietly(Object ad) {
        try {
            invokeCompatible(ad, "dispose");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Prefers the cause, because reflective invocation wraps the real exception. When the message
     * is empty, the simple class name is used instead.
     */
    private static String readableMessage(Throwable throwable) {
        Throwable target = throwable.getCause() != null ? throwable.getCause() : throwable;
        String message = target.getMessage();
        return TextUtils.isEmpty(message) ? target.getClass().getSimpleName() : message;
    }

    /**
     * Used only for logging. Strings, numbers and booleans are printed, and other objects appear
     * only by simple class name; for example, {3, "net"} becomes "0=3, 1=net".
     */
    private static String describeArgs(Object[] args) {
        if (args == null || args.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            Object value = args[i];
            builder.append(i).append("=");
            if (value == null) {
                builder.append("null");
            } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                builder.append(String.valueOf(value));
            } else {
                builder.append(value.getClass().getSimpleName());
            }
        }
        return builder.toString();
    }

    /**
     * Turns zero or a negative value into DEFAULT_SHOW_TIMEOUT_MS and leaves any positive value
     * unchanged.
     */
    private static long normalizeShowTimeoutMs(long showTimeoutMs) {
        return showTimeoutMs <= 0L ? DEFAULT_SHOW_TIMEOUT_MS : showTimeoutMs;
    }
}
