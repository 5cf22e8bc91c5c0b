package de.valbenix.radioapp.testing;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;

/**
 * A MediaController linked with the session of its token (see ShadowLinkedMediaSession): it reads
 * the session's metadata and playback state, and its callbacks hear the session's changes. What a
 * test sets on the controller itself is read while the session has set nothing.
 */
@Implements(MediaController.class)
public class ShadowLinkedMediaController extends ShadowMediaController {

    @RealObject
    private MediaController controller;

    @Implementation
    @Override
    protected MediaMetadata getMetadata() {
        MediaMetadata metadata = ShadowLinkedMediaSession.link(controller.getSessionToken()).metadata;
        return metadata != null ? metadata : super.getMetadata();
    }

    @Implementation
    @Override
    protected PlaybackState getPlaybackState() {
        PlaybackState state = ShadowLinkedMediaSession.link(controller.getSessionToken()).playbackState;
        return state != null ? state : super.getPlaybackState();
    }

    @Implementation
    @Override
    protected void registerCallback(MediaController.Callback callback, Handler handler) {
        super.registerCallback(callback, handler);
        ShadowLinkedMediaSession.addControllerCallback(controller.getSessionToken(), callback, handler);
    }

    @Implementation
    @Override
    protected void unregisterCallback(MediaController.Callback callback) {
        super.unregisterCallback(callback);
        ShadowLinkedMediaSession.removeControllerCallback(controller.getSessionToken(), callback);
    }
}
