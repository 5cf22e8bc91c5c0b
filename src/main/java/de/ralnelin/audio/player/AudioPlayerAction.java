/*
 * Builds Intents aimed at AudioService and starts the service with them. This is how callers
 * request play, stop or a state report. The action string selects the command, and for PLAY,
 * EXTRA_DATA carries an ArrayList of AudioStream.
 */
package de.ralnelin.audio.player;

import android.content.Context;
import android.content.Intent;

import de.ralnelin.audio.AudioService;
import de.ralnelin.audio.model.AudioStream;

import java.util.ArrayList;

public class AudioPlayerAction {

    public static final String PLAY = "player.play";
    public static final String STOP = "player.stop";
    public static final String REQUEST_PLAYBACK_STATE = "player.request.state";

    public static final String EXTRA_DATA = "data";

    private static Intent createIntent(Context context) {
        return new Intent(context.getApplicationContext(), AudioService.class);
    }

    private static void sendActionToAudioService(Context context, Intent intent) {
        // startService creates the service if it is not running and hands each Intent to its
        // onStartCommand.
        context.startService(intent);
    }

    public static void play(Context context, AudioStream data) {
        // A single stream is wrapped in a one-element list so both play overloads send the same
        // extra type under EXTRA_DATA.
        ArrayList<AudioStream> audioPlayerData = new ArrayList<>();
        audioPlayerData.add(data);

        Intent intent = createIntent(context);
        intent.setAction(AudioPlayerAction.PLAY);
        intent.putExtra(AudioPlayerAction.EXTRA_DATA, audioPlayerData);
        sendActionToAudioService(context, intent);
    }


    public static void play(Context context, ArrayList<AudioStream> data) {
        Intent intent = createIntent(context);
        intent.setAction(AudioPlayerAction.PLAY);
        // The caller's list goes in unchanged; an empty list is sent as-is.
        intent.putExtra(AudioPlayerAction.EXTRA_DATA, data);

        sendActionToAudioService(context, intent);
    }

    public static void stop(Context context) {
        Intent intent = createIntent(context);
        intent.setAction(AudioPlayerAction.STOP);

        sendActionToAudioService(context, intent);
    }

    public static void requestCurrentState(Context context) {
        Intent intent = createIntent(context);
        intent.setAction(AudioPlayerAction.REQUEST_PLAYBACK_STATE);

        sendActionToAudioService(context, intent);
    }
}
