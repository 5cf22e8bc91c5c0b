/*
 * Dagger module that supplies the AudioPlayerController and an AudioModule whose factory methods
 * build this app's player, media session, notification and audio output controllers. The
 * controller is scoped as a singleton, built with the Application as context, and the same
 * instance is handed to each media session controller. The audio player gets an extra file-logging
 * listener only when file logging is enabled.
 */
package de.valbenix.radioapp.player;

import android.app.Application;

import dagger.Provides;

import de.ralnelin.audio.AudioModule;
import de.ralnelin.audio.AudioOutputController;
import de.ralnelin.audio.MediaSessionController;
import de.ralnelin.audio.NotificationController;
import de.ralnelin.audio.player.AudioPlayer;
import de.ralnelin.audio.player.AudioPlayerListener;
import de.valbenix.radioapp.util.FileLog;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Module class providing the AudioModule and all its dependencies.
 */
@dagger.Module
public class PlayerModule {
    /**
     * Tag for the file-log line written when a player is created below.
     */
    private final String TAG = PlayerModule.class.getSimpleName();

    @Provides @Inject @Singleton
    public AudioPlayerController provideAudioPlayerController(Application application){
        return new AudioPlayerController(application);
    }

    @Provides @Inject
    public AudioModule provideAudioModule(final Application application, final AudioPlayerController audioPlayerController){
        return new AudioModule(){

            @Override
            public AudioPlayer createAudioPlayer() {
                // Delegates to the overload below with the captured application.
                return createAudioPlayer(application);
            }

            @Override
            public MediaSessionController provideMediaSessionController() {
                return new ValbeNixMediaSessionController(application, audioPlayerController);
            }

            @Override
            public NotificationController provideNotificationController() {
                return new ValbeNixNotificationController(application);
            }

            @Override
            public AudioOutputController provideAudioOutputController() {
                return new ValbeNixAudioOutputController(application);
            }

            public AudioPlayer createAudioPlayer(Application application) {
                ValbeNixAudioPlayer player = new ValbeNixAudioPlayer(application);
                // When file logging is on, the listener writes each player error and each state
                // change to the file log.
                if(FileLog.FILE_LOG_ENABLED){
                    FileLog.writeFileLog(TAG, "Creating ExoAudioPlayer with file-logging AudioPlayerListener");
                    player.addListener(new AudioPlayerListener() {

                        @Override
                        public void onPlayerError() {
                            FileLog.writeFileLog("AudioPlayerListener", "onPlayerError");
                        }

                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            FileLog.writeFileLog("AudioPlayerListener", "PLAY STATE: isPlaying = "+playWhenReady+" / "+playbackState);
                        }
                    });
                }
                return player;
            }
        };
    }
}
