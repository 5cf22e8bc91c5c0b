/*
 * Static front end for two tracking back ends: Google Analytics screen and event hits, and
 * IOLSession view and audio events. updateTrackerOptOut reads the two consent flags, each forced
 * to false unless ENABLED is set, and caches them. It then starts or terminates the IOLSession
 * session and sets the Analytics app opt-out to match. Every tracking method checks these cached
 * flags, so nothing is sent before updateTrackerOptOut runs. The IOLSession event text and audio
 * category are looked up in a table supplied through setIVW, falling back to its "default" entry.
 * Each tracked hit is also logged and, while the debug flags allow, shown as a toast.
 */
package de.valbenix.radioapp.tracking;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.ellefen.app.android.radio.R;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;
import de.valbenix.radioapp.BaseApplication;
import de.valbenix.radioapp.configuration.DatenschutzConfiguration;
import de.valbenix.radioapp.util.Log;

public class GlobalTracker {

    // debug flags
    public static boolean logEnabled = true;
    /**
     * While true, every logged hit also pops up a long Toast with the same text.
     */
    public static boolean logAsToastEnabled = true;

    /**
     * Master switch read by both *InConfig checks; while false, updateTrackerOptOut turns both
     * back ends off.
     */
    public static boolean ENABLED;
    private static boolean gaTrackingEnabled;
    private static boolean szmTrackingEnabled;

    /**
     * Null until setIVW is called; getIVW then returns null, so the SZM methods log no IOLSession
     * event.
     */
    private static IVWVO ivwVO;
    /**
     * Updated by both szmTrackEvent overloads whenever SZM tracking is on, even when no text was
     * found and no event was sent; replayed by szmTrackLastView.
     */
    private static String lastSzmTrackedScreenName;

    private static String TAG = "GlobalTracker";

    /**
     * Needs to be called again after ENABLED or the consent configuration changes, because the
     * flags are cached here and not re-read by the tracking calls.
     */
    public static void updateTrackerOptOut(Context context) {

        szmTrackingEnabled = isSZMTrackingEnabledInConfig(context);
        if (!szmTrackingEnabled) {
            Log.i(TAG, "updateTrackerOptOut - IOL IS DISABLED - terminateSession");
            IOLSession.terminateSession();
        } else {
            Log.i(TAG, "updateTrackerOptOut - TRACKER IOL IS ENABLED - startSession");
            IOLSession.startSession();
        }

        gaTrackingEnabled = isGaTrackingEnabledInConfig(context);
        if (!gaTrackingEnabled) {
            Log.i(TAG, "updateTrackerOptOut - TRACKER GOOGLE ANALYTICS IS DISABLED - setAppOptOut(true)");
            GoogleAnalytics.getInstance(context).setAppOptOut(true);
        } else {
            Log.i(TAG, "updateTrackerOptOut - TRACKER GOOGLE ANALYTICS IS ENABLED - setAppOptOut(false)");
            GoogleAnalytics.getInstance(context).setAppOptOut(false);
        }

        Log.i(TAG, "szmTrackingEnabled = " + szmTrackingEnabled);
        Log.i(TAG, "gaTrackingEnabled = " + gaTrackingEnabled);
    }

    public static boolean isGaTrackingEnabled() {
        return gaTrackingEnabled;
    }

    public static boolean isSZMTrackingEnabled() {
        return szmTrackingEnabled;
    }

    /**
     * Returns null for a null context, or when the application context is not a BaseApplication,
     * so every caller has to handle a missing tracker.
     */
    @Nullable
    public static Tracker getGoogleAnalyticsTracker(final Context context) {

        if (context == null || context.getApplicationContext() == null)
            return null;

        final Context applicationContext = context.getApplicationContext();

        if (applicationContext instanceof BaseApplication)
            return ((BaseApplication) applicationContext).getGoogleAnalyticsTracker();

        return null;
    }

    // Track Screen
    public static void gaTrackScreen(final Context context, final int screenNameId) {
        gaTrackScreen(context, getString(context, screenNameId));
    }

    /**
     * The hit is logged before the tracker lookup, so the debug toast appears even when no tracker
     * is available.
     */
    public static void gaTrackScreen(final Context context, final String screenName) {
        if (isGaTrackingEnabled()) {
            log(context, screenName);

            final Tracker tracker = getGoogleAnalyticsTracker(context);
            if (tracker != null) {
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    /**
     * Joins the resolved heading and the message with " - ", e.g. heading "Player" and message
     * "Error" give screen name "Player - Error".
     */
    public static void gaTrackScreen(Context context, int headingId, String message) {
        gaTrackScreen(context, getString(context, headingId) + " - " + message);
    }

    // Track Event
    public static void gaTrackEvent(final Context context, final int categoryId, final int actionId) {
        // Fills in an empty label and value 0. Resource IDs are then resolved step by step: the
        // action in the overload at 418, the category in the one at 426, and finally the
        // all-string overload at 430 sends the hit.
        gaTrackEvent(context, categoryId, actionId, "", 0);
    }

    public static void gaTrackEvent(final Context context, final int categoryId, final int actionId, final String label) {
        gaTrackEvent(context, categoryId, actionId, label, 0);
    }

    public static void gaTrackEvent(final Context context, final int categoryId, final int actionId, final int labelId) {
        gaTrackEvent(context, categoryId, actionId, labelId, 0);
    }

    public static void gaTrackEvent(final Context context, final String category, final String action, final String label) {
        gaTrackEvent(context, category, action, label, 0);
    }


    public static void gaTrackEvent(Context context, int categoryId, String action, String label) {
        gaTrackEvent(context, categoryId, action, label, 0);
    }

    public static void gaTrackEvent(final Context context, final int categoryId, final int actionId, final String label, final long value) {
        gaTrackEvent(context, categoryId, getString(context, actionId), label, value);
    }

    /**
     * Resolves both action and label from resources before handing over to the overload that still
     * takes a category ID.
     */
    public static void gaTrackEvent(Context context, int categoryId, int actionId, int labelId, long value) {
        gaTrackEvent(context, categoryId, getString(context, actionId), getString(context, labelId), value);
    }

    public static void gaTrackEvent(Context context, int categoryId, String action, String label, long value) {
        gaTrackEvent(context, getString(context, categoryId), action, label, value);
    }

    /**
     * Sends one event hit with all four fields; returns without sending when no tracker is
     * available, after the hit has already been logged.
     */
    public static void gaTrackEvent(final Context context, final String category, final String action, final String label, final long value) {
        if (isGaTrackingEnabled()) {
            log(context, category, action, label, value);

            final Tracker tracker = getGoogleAnalyticsTracker(context);
            if (tracker == null)
                return;

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    /**
     * Sends the last tracked screen again; does nothing if none has been tracked yet or the stored
     * name is empty.
     */
    public static void szmTrackLastView(Context context) {
        String last = lastSzmTrackedScreenName;
        if (last != null && !last.isEmpty()) {
            szmTrackEvent(context, last);
        }
    }

    /**
     * The resource string is resolved before the enabled check, so an invalid screenId fails even
     * while SZM tracking is off.
     */
    public static void szmTrackEvent(Context context, int screenId) {

        String screenName = getString(context, screenId);

        if (isSZMTrackingEnabled()) {
            // If the screen has no entry, or its text is empty, the "default" entry's text is used
            // instead; if that is also missing or empty, only the local log runs.
            String szmText = getIVWText(screenName);
            if (szmText == null || szmText.equals(""))
                szmText = getIVWText("default");


            logSZM(context, screenName);
            if (szmText != null && !szmText.equals("")) {
                IOLSession.logEvent(IOLEventType.ViewAppeared, szmText, null);
            }

            lastSzmTrackedScreenName = screenName;
        }
    }

    public static void szmTrackEvent(Context context, String virtualPageViewPath) {

        if (isSZMTrackingEnabled()) {
            String szmText = getIVWText(virtualPageViewPath);
            if (szmText == null || szmText.equals(""))
                szmText = getIVWText("default");

            logSZM(context, virtualPageViewPath);
            if (szmText != null && !szmText.equals("")) {
                IOLSession.logEvent(IOLEventType.ViewAppeared, szmText, null);
            }

            lastSzmTrackedScreenName = virtualPageViewPath;
        }

    }

    /**
     * Resolves the screen name from resources, then uses the same lookup as the string overload.
     */
    public static void szmTrackAudioEvent(Context context, int screenId) {
        szmTrackAudioEvent(context, getString(context, screenId));

    }

    public static void szmTrackAudioEvent(Context context, String screenName) {
        if (isSZMTrackingEnabled()) {
            // Looks up the audio category instead of the text; when it is null or empty the
            // "default" entry's audio category is tried, and an event is sent unless the result is
            // null.
            String szmAudioCategory = getIVWAudio(screenName);
            Log.i(TAG, "szmAudioCategory [" + screenName + "] = " + szmAudioCategory);

            if (szmAudioCategory == null || szmAudioCategory.equals("")) {
                szmAudioCategory = getIVWAudio("default");
                Log.i(TAG, "szmAudioCategory [default] = " + szmAudioCategory);

            }

            logSZM(context, screenName + " - audio");

            if (szmAudioCategory != null) {
                IOLSession.logEvent(IOLEventType.AudioPlay, szmAudioCategory, null);
            }
        }
    }

    public static void setIVW(IVWVO ivwVO) {
        Log.i(TAG, "Update IVWVO Info Online Tracking Data");
        GlobalTracker.ivwVO = ivwVO;
    }

    private static String getString(final Context context, final int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Any exception from building or showing the toast is caught and logged through
     * android.util.Log, so a failed toast never interrupts tracking.
     */
    private static void logAndShowToast(Context context, String prefix, String msg) {
        if (logEnabled) {
            Log.d(prefix, msg);
        }
        if (logAsToastEnabled) {
            try {
                Toast.makeText(context, prefix + " " + msg, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                android.util.Log.e(TAG, "logAndShowToast: failed to show toast", e);
            }
        }
    }

    private static void log(Context context, String category, String action, String label, long value) {
        logAndShowToast(context, "GA", "category: " + category + "; action: " + action + "; label: " + label + "; value: " + value);
    }

    private static void log(Context context, String screenName) {
        logAndShowToast(context, "GA", "screen name: " + screenName);
    }

    private static void logSZM(Context context, String screenName) {
        logAndShowToast(context, "SZM", "" + screenName);
    }

    /**
     * Sends under a fixed feedback-widget category and phone send-type label; the label argument
     * is passed on as the action resource ID.
     */
    public static void gaTrackOnPhoneCall(Context context, int label) {
        gaTrackEvent(
                context,
                R.string.ga_category_feedbackwidget_feedback,
                label,
                R.string.ga_label_feedbackwidget_send_type_phone);
    }

    /**
     * Builds a fresh DatenschutzConfiguration on each call and returns its getVerbesserungApp
     * value, but only while ENABLED is set.
     */
    private static boolean isGaTrackingEnabledInConfig(final Context context) {
        if (!ENABLED)
            return false;

        DatenschutzConfiguration datenschutzConfiguration = new DatenschutzConfiguration();
        return datenschutzConfiguration.getVerbesserungApp();
    }

    private static boolean isSZMTrackingEnabledInConfig(final Context context) {
        if (!ENABLED)
            return false;

        DatenschutzConfiguration datenschutzConfiguration = new DatenschutzConfiguration();
        return datenschutzConfiguration.getSZMessung();
    }

    private static String getIVWText(final String pagePath) {
        return getIVW(pagePath, false);
    }

    private static String getIVWAudio(final String pagePath) {
        return getIVW(pagePath, true);
    }

    /**
     * Returns null when no table is set or it has no entry for pagePath; otherwise forAudio picks
     * getAudio over getText.
     */
    private static String getIVW(final String pagePath, final boolean forAudio) {
        if (ivwVO != null) {
            IVWContentVO ivwContentVO = ivwVO.get(pagePath);
            if (ivwContentVO != null) {
                if (forAudio) {
                    return ivwContentVO.getAudio();
                } else {
                    return ivwContentVO.getText();
                }
            }
        }
        return null;
    }

}
