/*
 * Wraps a WifiManager lock in high-performance mode so the Wi-Fi radio stays fully active. As in
 * the wake lock wrapper, acquire and release first check isHeld, so repeated acquires need only
 * one release and releasing an unheld lock is a no-op.
 */
package de.ralnelin.audio.locks;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiLock implements Lock {

    private WifiManager.WifiLock wifiLock;

    public WifiLock(Context context, String tag) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag);
    }

    @Override
    public void acquire() {
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    @Override
    public void release() {
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @Override
    public boolean isHeld() {
        return wifiLock.isHeld();
    }
}
