/*
 * Fans one stream of media controller events out to many listeners. It is itself a
 * MediaControllerCallback, and each override first runs the superclass handler, then calls the
 * same method on every registered callback in list order. Listeners sit in a plain ArrayList with
 * no locking, so registration and dispatch have to stay on one thread.
 */
package de.ralnelin.audio.model;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import de.ralnelin.audio.MediaSessionController;

import java.util.ArrayList;
import java.util.List;

public class MediaControllerCallbackCollection extends MediaSessionController.MediaControllerCallback {

    /**
     * Insertion order is notification order. Duplicates are kept, so a listener added twice is
     * called twice per event.
     */
    private final List<MediaSessionController.MediaControllerCallback> mediaControllerCallbacks = new ArrayList<>();

    public void add(MediaSessionController.MediaControllerCallback callback) {
        mediaControllerCallbacks.add(callback);
    }

    public void remove(MediaSessionController.MediaControllerCallback callback) {
        // List.remove drops only the first equal entry, so one of two duplicate registrations
        // survives.
        mediaControllerCallbacks.remove(callback);
    }

    public void clear() {
        // After this, events still reach the superclass handler but no listener.
        mediaControllerCallbacks.clear();
    }

    @Override
    public void onMediaSession(MediaSessionCompat mediaSessionCompat) {
        super.onMediaSession(mediaSessionCompat);
        // The loop bound is re-read on each pass, so a listener added during dispatch is called in
        // the same round. A listener that removes itself or an earlier entry shifts the rest down
        // by one, and the next listener is skipped.
        for (int i = 0; i < mediaControllerCallbacks.size(); i++) {
            mediaControllerCallbacks.get(i).onMediaSession(mediaSessionCompat);
        }
    }

    @Override
    public void onSessionDestroyed() {
        // Destroying the session unregisters no one; listeners stay until remove or clear is
        // called.
        super.onSessionDestroyed();
        for (int i = 0; i < mediaControllerCallbacks.size(); i++) {
            mediaControllerCallbacks.get(i).onSessionDestroyed();
        }
    }

    @Override
    public void onSessionEvent(String s, Bundle bundle) {
        super.onSessionEvent(s, bundle);
        for (int i = 0; i < mediaControllerCallbacks.size(); i++) {
            mediaControllerCallbacks.get(i).onSessionEvent(s, bundle);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
        super.onPlaybackStateChanged(playbackStateCompat);
        for (int i = 0; i < mediaControllerCallbacks.size(); i++) {
            mediaControllerCallbacks.get(i).onPlaybackStateChanged(playbackStateCompat);
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
        super.onMetadataChanged(mediaMetadataCompat);
        for (int i = 0; i < mediaControllerCallbacks.size(); i++) {
            mediaControllerCallbacks.get(i).onMetadataChanged(mediaMetadataCompat);
        }
    }

    @Override
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> list) {
        super.onQueueChanged(list);
        for (int i = 0; i < mediaControllerCallbacks.size(); i++) {
            mediaControllerCallbacks.get(i).onQueueChanged(list);
        }
    }

    @Override
    public void onQueueTitleChanged(CharSequence charSequence) {
        super.onQueueTitleChanged(charSequence);
        for (int i = 0; i < mediaControllerCallbacks.size(); i++) {
            mediaControllerCallbacks.get(i).onQueueTitleChanged(charSequence);
        }
    }

    @Override
    public void onExtrasChanged(Bundle bundle) {
        super.onExtrasChanged(bundle);
        for (int i = 0; i < mediaControllerCallbacks.size(); i++) {
            mediaControllerCallbacks.get(i).onExtrasChanged(bundle);
        }
    }

    @Override
    public void onAudioInfoChanged(MediaControllerCompat.PlaybackInfo playbackInfo) {
        super.onAudioInfoChanged(playbackInfo);
        for (int i = 0; i < mediaControllerCallbacks.size(); i++) {
            mediaControllerCallbacks.get(i).onAudioInfoChanged(playbackInfo);
        }
    }

    @Override
    public void binderDied() {
        // Relayed like the session events: the superclass handler runs first, then each listener
        // in order.
        super.binderDied();
        for (int i = 0; i < mediaControllerCallbacks.size(); i++) {
            mediaControllerCallbacks.get(i).binderDied();
        }
    }
}
