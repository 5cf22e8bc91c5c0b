/*
 * Wraps a partial PowerManager wake lock, which keeps the CPU running while the screen may be off.
 * The isHeld checks stop acquire from stacking, so one release undoes any number of acquires, and
 * releasing an unheld lock does nothing.
 */
package de.ralnelin.audio.locks;

import android.content.Context;
import android.os.PowerManager;

public class WakeLock implements Lock {

    private PowerManager.WakeLock wakeLock;

    public WakeLock(Context context, String tag) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
    }

    @Override
    public void acquire() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void release() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public boolean isHeld() {
        return wakeLock.isHeld();
    }
}
