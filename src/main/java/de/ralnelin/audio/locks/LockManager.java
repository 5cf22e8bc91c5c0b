/*
 * Bundles a partial wake lock and a high-performance Wi-Fi lock so callers take or drop both with
 * one call. Acquire and release walk the same fixed two-element array in the same order, wake lock
 * first.
 */
package de.ralnelin.audio.locks;

import android.content.Context;

public class LockManager {
    private static final String TAG = "LockManager";
    private static final String WAKE_LOCK_TAG = "LockManagerWakeLock";
    private static final String WIFI_LOCK_TAG = "LockManagerWifiLock";

    private final Lock[] locks;

    public LockManager(Context context) {
        locks = new Lock[]{
                new WakeLock(context, WAKE_LOCK_TAG),
                new WifiLock(context, WIFI_LOCK_TAG)
        };
    }

    public void acquire() {
        for (int i = 0; i < locks.length; i++) {
            locks[i].acquire();
        }
    }

    public void release() {
        for (int i = 0; i < locks.length; i++) {
            locks[i].release();
        }
    }
}
