/*
 * Streams the current ad's media file in a bound service and reports playback progress through
 * tracking URLs. onStartCommand holds a Wi-Fi lock and starts an asynchronous prepare; once
 * prepared, onPrepared starts playback and sends the start, quartile, midpoint and complete events
 * through the RMSLoader a subclass supplies. All ad data comes from the static RMSLoader.rmsData,
 * so it must hold a parsed ad before the service starts. onDestroy stops and releases the player
 * and lets go of the lock.
 */
package de.ralnelin.rms;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import de.ralnelin.android.logger.Log;

import java.io.IOException;

/**
 * Service for playing the media file url of the current ad and sending its tracking events.
 * Subclasses implement the <code>getRMSLoader</code> method.
 */
@Deprecated
abstract public class AdSoundService extends Service implements OnPreparedListener {
    private static final String TAG = "AdSoundService";
    /**
     * Replaced on every start; package-private so code in this package can reach the current
     * player.
     */
    MediaPlayer player = null;
    private WifiManager.WifiLock wifiLock = null;
    private final IBinder binder = new LocalBinder();

    abstract RMSLoader getRMSLoader();

    @Override
    public void onPrepared(MediaPlayer player) {
        this.player.start();
        getRMSLoader().sendTracking(RMSLoader.rmsData.getTrackingStart());
        Log.d("SendTracking", "start");
        long startTime = System.currentTimeMillis();
        // Ad length in milliseconds, e.g. 1 min 30 s gives 60000 + 30000 = 90000, so the quartile
        // events fire at 22500, 45000 and 67500 ms.
        long duration = (RMSLoader.rmsData.getDurationMins() * 60 * 1000) + (RMSLoader.rmsData.getDurationSecs() * 1000);
        long time = 0;
        boolean isFirstQuartile = false;
        boolean isMid = false;
        boolean isThirdQuartile = false;

        // Polls the clock until the ad length has passed; each flag makes sure its event is sent
        // once even though its condition stays true on later passes.
        while (time < duration) {
            time = System.currentTimeMillis() - startTime;
            if (time >= duration * 0.25 && !isFirstQuartile) {
                getRMSLoader().sendTracking(RMSLoader.rmsData.getTrackingFirstQuartile());
                Log.d("SendTracking", "firstQuartile: " + time);
                isFirstQuartile = true;
            }
            if (time >= duration * 0.50 && !isMid) {
                getRMSLoader().sendTracking(RMSLoader.rmsData.getTrackingMidpoint());
                Log.d("SendTracking", "mid: " + time);
                isMid = true;
            }
            if (time >= duration * 0.75 && !isThirdQuartile) {
                getRMSLoader().sendTracking(RMSLoader.rmsData.getTrackingThirdQuartile());
                Log.d("SendTracking", "thirdQuartile: " + time);
                isThirdQuartile = true;
            }
        }

        // Sent once the loop ends, whatever the player's own state is.
        getRMSLoader().sendTracking(RMSLoader.rmsData.getTrackingComplete());
        Log.d("SendTracking", "complete: " + time);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The lock is created once and reused on later starts.
        if (wifiLock == null) {
            wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        }
        // Wi-Fi locks are reference-counted by default, so acquiring again on a repeated start
        // would need a second release that onDestroy never makes.
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        playAdSound();
        return 0;
    }

    private void playAdSound() {
        Log.d("PlayAdSound", "start");
        // Releases the player from an earlier start so a repeated start does not leave it holding
        // resources.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(RMSLoader.rmsData.getMediaFileUrl());
            // The listener must be set before prepareAsync so onPrepared is called when preparing
            // finishes.
            player.setOnPreparedListener(this);
            player.prepareAsync();
        } catch (IllegalStateException e) {
            Log.e(TAG, "playAdSound: ",e );
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "playAdSound: ",e );
        } catch (SecurityException e) {
            Log.e(TAG, "playAdSound: ",e );
        } catch (IOException e) {
            Log.e(TAG, "playAdSound: ",e );
        }
    }

    /**
     * Lets clients bound in the same process get the service instance itself.
     */
    public class LocalBinder extends Binder {
        AdSoundService getService() {
            return AdSoundService.this;
        }
    }
}
