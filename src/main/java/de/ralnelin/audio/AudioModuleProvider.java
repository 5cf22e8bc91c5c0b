package de.ralnelin.audio;

/**
 * Implemented by your instance of android.app.Application to provide the AudioModule
 * used by the AudioService.
 */
public interface AudioModuleProvider {
    /**
     * AudioService throws in onCreate if this returns null.
     */
    AudioModule provideAudioModule();
}
