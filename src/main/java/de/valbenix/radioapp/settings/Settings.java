/*
 * Gathers fixed app constants in nested holder classes: alarm assets and time format, radio paths
 * and intervals, SQLite timestamp format and sleep timer default. It also keeps process-wide
 * playback preferences in private static fields. Nothing here is persisted, so the preferences
 * last only as long as the process. Each setter logs the old and new value through log before
 * storing, and only setVolume checks its input.
 */
package de.valbenix.radioapp.settings;

import de.valbenix.radioapp.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class Settings {

    public static final class Alarm {

        public static final String AUDIO_JINGLE_ASSET_PATH = "alarm/jingle.mp3";
        public static final String AUDIO_WAKEUP_ASSET_PATH = "alarm/wakeup.mp3";

        public static final String TIME_FORMAT = "HH:mm";

        /**
         * Shared formatter built from TIME_FORMAT, producing 24-hour text such as "07:05".
         */
        public static final DateFormat TIME_FORMATTER = new SimpleDateFormat(TIME_FORMAT);

        public static int DEFAULT_VOLUME = 85;

    }

    public static final class Radio {
        public static final long RETRY_PLAYBACK_INTERVAL_MS = 5000L;
        /**
         * Pattern with no hour field; a length of three minutes five seconds renders as "3:05".
         */
        public static final String DATE_TIME_FORMAT_SONG_LENGTH = "m:ss";
        public static final long COVER_SWITCHING_FREQUENCY_MS = 5000L;
        /**
         * Held as an int, unlike the long values suffixed _MS around it.
         */
        public static final int SONGINFO_POLL_FREQUENCY = 15000;
        public static final String SONGCOVER_FILENAME = "songcover";
        /**
         * Derived by concatenation: "songcover" + "_temp" gives "songcover_temp".
         */
        public static final String SONGCOVER_TEMPORARY_FILENAME = SONGCOVER_FILENAME + "_temp";
        public static final String SONGCOVER_INTERNAL_PATH = "radio/songcovers/";
        /**
         * Resolves to "radio/songcovers/songcover_temp"; the line below gives
         * "radio/songcovers/songcover".
         */
        public static final String SONGCOVER_INTERNAL_TEMPORARY_PATH_AND_FILENAME = SONGCOVER_INTERNAL_PATH + SONGCOVER_FILENAME + "_temp";
        public static final String SONGCOVER_INTERNAL_PATH_AND_FILENAME = SONGCOVER_INTERNAL_PATH + SONGCOVER_FILENAME;

        public static final String CHANNELCOVER_INTERNAL_PATH = "radio/channelcovers/";
        /**
         * Same string as the internal path, "radio/channelcovers/", so asset and internal lookups
         * share one relative path.
         */
        public static final String CHANNELCOVER_ASSET_PATH = CHANNELCOVER_INTERNAL_PATH;

        public static final StreamType DEFAULT_STREAM_TYPE = StreamType.AAC;
        public static final StreamQuality DEFAULT_STREAM_QUALITY = StreamQuality.LQ;
    }

    public static final class SQLite {

        /**
         * Fields go from largest to smallest unit and are zero-padded, so timestamps in this
         * format sort correctly as text, down to milliseconds.
         */
        public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

        public static final DateFormat DATE_TIME_FORMATTER = new SimpleDateFormat(DATE_TIME_FORMAT);

    }

    public static final class Sleeptimer {

        /**
         * Evaluates to 900.
         */
        public static final int DEFAULT_SLEEP_TIME = 15 * 60;

    }

    private static boolean showDebugLog = true;
    /**
     * Plain int codes for stream quality, separate from the StreamQuality enum; setStreamQuality
     * accepts any int without checking it.
     */
    public static int STREAM_QUALITY_LQ = 0;
    public static int STREAM_QUALITY_HQ = 1;

    private static int mStreamQuality = STREAM_QUALITY_LQ;
    private static int mVolumeMin = 3;
    private static int mVolumeMax = 100;
    /**
     * Starts at the initial minimum, 3. setVolume would not accept 3, because its bounds are
     * exclusive.
     */
    private static int mVolume = mVolumeMin;
    private static boolean mStartRadioAtLaunch = false;


    private Settings() {
    }

    public static int getStreamQuality() {
        return mStreamQuality;
    }

    public static void setStreamQuality(int streamQuality) {
        log("Settings", "set stream quality from " + mStreamQuality + " to " + streamQuality);
        mStreamQuality = streamQuality;
    }

    public static boolean hasStartRadioAtLaunch() {
        return mStartRadioAtLaunch;
    }

    public static void setStartRadioAtLaunch(boolean startRadioAtLaunch) {
        log("Settings", "set start radio at launch from " + mStartRadioAtLaunch + " to " + startRadioAtLaunch);
        mStartRadioAtLaunch = startRadioAtLaunch;
    }

    public static int getVolume() { return mVolume; }

    /**
     * Accepts only values strictly between the current min and max. With the defaults 3 and 100,
     * values 4 to 99 are stored, while 3, 100 and anything outside are dropped silently, though
     * still logged. The bounds are read at call time, so changing min or max affects later calls
     * but does not clamp the current volume.
     */
    public static void setVolume(int volume) {
        log("Settings", "set start radio from " + mVolume + " to " + volume);
        if (volume > mVolumeMin && volume < mVolumeMax)
            mVolume = volume;
    }

    public static int getVolumeMax() {
        return mVolumeMax;
    }

    public static void setVolumeMax(int volumeMax) {
        log("Settings", "set volume max from " + mVolumeMax + " to " + volumeMax);
        mVolumeMax = volumeMax;
    }

    public static int getVolumeMin() {
        return mVolumeMin;
    }

    public static void setVolumeMin(int volumeMin) {
        log("Settings", "set volume min from " + mVolumeMin + " to " + volumeMin);
        mVolumeMin = volumeMin;
    }

    /**
     * Writes only while showDebugLog is true.
     */
    private static void log(String className, String text) {
        if (showDebugLog) {
            Log.d(className, text);
        }
    }
}
