/*
 * Holds CPU and Wi-Fi locks while either of two independent reasons, an alarm or a playing stream,
 * is active. Callers set a reason through alarmWakeLock or streamWakeLock. Each of these records
 * its flag and calls refreshWakeLocks, which takes the locks when the first reason turns on and
 * releases them once both are off. The locked flag keeps either step from being repeated.
 * initApplicationContext must run before any lock is taken, because the system services are looked
 * up from the stored context; the public entry points synchronize on the class.
 */
package de.valbenix.radioapp.controller;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import de.valbenix.radioapp.util.FileLog;
import de.valbenix.radioapp.util.Log;

public class WakeLockUtil {

    public static final String TAG = "WakeLockUtil";

    private static Context context;

    private static volatile PowerManager.WakeLock WAKE_LOCK_CPU = null;
    private static final String WAKE_LOCK_CPU_TAG = "wakelock_cpu_" + WakeLockUtil.class.getSimpleName();

    private static volatile PowerManager.WakeLock WAKE_LOCK_SCREEN = null;
    private static final String WAKE_LOCK_SCREEN_TAG = "wakelock_screen_" + WakeLockUtil.class.getSimpleName();

    private static volatile WifiManager.WifiLock WIFI_LOCK;
    private static final String WIFI_LOCK_TAG = "wifilock_" + WakeLockUtil.class.getSimpleName();

    /**
     * Reasons for holding the locks; the locks stay held while at least one of them is true.
     */
    public static boolean alarmWakeLock = false;
    public static boolean streamWakeLock = false;

    /**
     * Set true at the end of aquireWakeLocks and false at the end of releaseLocks, whether or not
     * each single lock call succeeded.
     */
    public static boolean locked = false;

    public static void initApplicationContext(final Application application) {
        context = application.getApplicationContext();
    }

    public synchronized static void alarmWakeLock(boolean alarmWakeLock) {
        FileLog.writeFileLog(TAG, TAG + ": alarmWakeLock = " + alarmWakeLock);
        WakeLockUtil.alarmWakeLock = alarmWakeLock;
        refreshWakeLocks();
    }

    public synchronized static void streamWakeLock(boolean streamWakeLock) {
        FileLog.writeFileLog(TAG, TAG + ": streamWakeLock = " + streamWakeLock);
        WakeLockUtil.streamWakeLock = streamWakeLock;
        refreshWakeLocks();
    }

    private synchronized static void refreshWakeLocks() {
        Log.d(TAG, "WAKE LOCK REFRESH");
        Log.d(TAG, "WAKE LOCK alarmWakeLock = " + alarmWakeLock);
        Log.d(TAG, "WAKE LOCK streamWakeLock = " + streamWakeLock);

        // Example: turning the stream on takes the locks. Turning the alarm on while streaming
        // finds locked true and does nothing. Turning the stream off keeps the locks because the
        // alarm is still on, and turning the alarm off then releases them.
        if (!alarmWakeLock && !streamWakeLock) {
            if (locked) {
                FileLog.writeFileLog(TAG, TAG + ": releaseLocks");
                releaseLocks();
            } else {
                FileLog.writeFileLog(TAG, TAG + ": releaseLocks (already unlocked)");
            }
        } else {
            if (!locked) {
                FileLog.writeFileLog(TAG, TAG + ": aquireWakeLocks");
                aquireWakeLocks();
            } else {
                FileLog.writeFileLog(TAG, TAG + ": aquireWakeLocks (already locked)");
            }
        }

        Log.d(TAG, "WAKE LOCK ---> NEW STATE: locked = " + locked);
    }

    @SuppressLint("NewApi")
    private synchronized static void aquireWakeLocks() {

        Log.d(TAG, "ACQUIRE LOCKS");

        // stream or alarm
        {
            // keep cpu awake
            try {

                // Created once and reused; PARTIAL_WAKE_LOCK keeps the CPU running with the screen
                // off.
                if (WAKE_LOCK_CPU == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    WAKE_LOCK_CPU = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_CPU_TAG);
                }

                // Wake locks are reference counted by default, so releasing a held lock before
                // acquiring it keeps its hold count at one, and a single release frees it.
                if (WAKE_LOCK_CPU.isHeld()) {
                    WAKE_LOCK_CPU.release();
                }

                WAKE_LOCK_CPU.acquire();

            } catch (Exception e) {
                FileLog.writeFileLog(TAG, "ERROR: WakeLockUtil: WAKE_LOCK_CPU failed");
                Log.e(TAG, e.toString());
            }
        }

        {

            try {

                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                if (Build.VERSION.SDK_INT >= 17) {
                    Log.i(TAG, "WAKING UP DEVICE EXPLICITLY");
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        // stream or alarm, need internet conn
        try {
            // keep wifi awake
            if (WIFI_LOCK == null) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // WIFI_MODE_FULL keeps the Wi-Fi radio active, so the stream or alarm can still
                // reach the network while the device sleeps.
                WIFI_LOCK = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG);
            }

            // Same release-then-acquire pattern as the CPU lock, so one release in releaseLocks is
            // enough.
            if (WIFI_LOCK.isHeld()) {
                WIFI_LOCK.release();
            }

            WIFI_LOCK.acquire();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            FileLog.writeFileLog(TAG, "ERROR: WakeLockUtil: WIFI_LOCK failed");
        }

        locked = true;
    }

    /**
     * Each lock is released in its own try block, so a failure on one still lets the others be
     * released. The references are set to null so the next acquire builds new locks.
     */
    private static void releaseLocks() {

        Log.d(TAG, "RELEASE LOCKS");

        try {

            if (WIFI_LOCK != null) {
                WIFI_LOCK.release();
                WIFI_LOCK = null;
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }


        try {

            if (WAKE_LOCK_CPU != null && WAKE_LOCK_CPU.isHeld()) {
                WAKE_LOCK_CPU.release();
                WAKE_LOCK_CPU = null;
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }


        try {

            if (WAKE_LOCK_SCREEN != null && WAKE_LOCK_SCREEN.isHeld()) {
                WAKE_LOCK_SCREEN.release();
                WAKE_LOCK_SCREEN = null;
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        locked = false;
    }

    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private WakeLockUtil() {
    }

}
