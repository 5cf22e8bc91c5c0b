/*
 * Reports player events to receivers in the same app by local broadcast. ERROR carries no extras,
 * while PLAYBACK_STATE carries playWhenReady and the playback state. The filter from
 * createIntentFilter matches both actions, so a receiver registered with it gets every message
 * sent here.
 */
package de.ralnelin.audio.player;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class AudioPlayerCallback {

    public static final String ERROR = "player.error";
    public static final String PLAYBACK_STATE = "player.state";

    public static final String EXTRA_PLAY_WHEN_READY = "player.extra.playWhenReady";
    public static final String EXTRA_PLAYBACK_STATE = "player.extra.playbackState";

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(ERROR);
        intentFilter.addAction(PLAYBACK_STATE);
        return intentFilter;
    }

    private static void sendBroadcast(Context context, Intent intent) {
        // LocalBroadcastManager delivers only inside this app's process, so these Intents are
        // never seen by other apps.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void error(Context context) {
        Intent exoPlayerServiceIntent = new Intent(ERROR);
        sendBroadcast(context, exoPlayerServiceIntent);
    }

    public static void newState(Context context, boolean playWhenReady, int playbackState) {
        Intent exoPlayerServiceIntent = new Intent(PLAYBACK_STATE);
        exoPlayerServiceIntent.putExtra(EXTRA_PLAY_WHEN_READY, playWhenReady);
        exoPlayerServiceIntent.putExtra(EXTRA_PLAYBACK_STATE, playbackState);
        sendBroadcast(context, exoPlayerServiceIntent);
    }

    /**
     * Sends exactly the same broadcast as newState, so receivers cannot tell a requested state
     * report from a state change.
     */
    public static void currentState(Context context, boolean playWhenReady, int playbackState) {
        Intent exoPlayerServiceIntent = new Intent(PLAYBACK_STATE);
        exoPlayerServiceIntent.putExtra(EXTRA_PLAY_WHEN_READY, playWhenReady);
        exoPlayerServiceIntent.putExtra(EXTRA_PLAYBACK_STATE, playbackState);
        sendBroadcast(context, exoPlayerServiceIntent);
    }
}
