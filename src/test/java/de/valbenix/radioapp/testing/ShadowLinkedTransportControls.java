/*
 * Turns each transport command of a controller into the matching call on the MediaSession.Callback
 * that ShadowLinkedMediaSession keeps for the controller's session token. The call is posted, not
 * run at once, so a test must let the session's looper run before it sees the effect. If the
 * session has set no callback, the command is dropped.
 */
package de.valbenix.radioapp.testing;

import android.media.session.MediaController;
import android.media.session.MediaSession;

import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * A controller's transport controls hand their command to the callback of the controller's
 * session, on the session's handler, as the system does (see ShadowLinkedMediaSession).
 */
@Implements(MediaController.TransportControls.class)
public class ShadowLinkedTransportControls {

    @RealObject
    private MediaController.TransportControls controls;

    private void send(Consumer<MediaSession.Callback> command) {
        // TransportControls is an inner class of MediaController, and its hidden outer-instance
        // field holds the controller whose token names the session.
        MediaController controller = ReflectionHelpers.getField(controls, "this$0");
        ShadowLinkedMediaSession.Link link = ShadowLinkedMediaSession.link(controller.getSessionToken());
        MediaSession.Callback callback = link.callback;
        if (callback != null) {
            // setCallback always sets link.handler together with callback, and handlerOrMyLooper
            // never returns null, so the handler exists here.
            link.handler.post(() -> command.accept(callback));
        }
    }

    @Implementation
    protected void play() {
        send(MediaSession.Callback::onPlay);
    }

    @Implementation
    protected void pause() {
        send(MediaSession.Callback::onPause);
    }

    @Implementation
    protected void stop() {
        send(MediaSession.Callback::onStop);
    }

    @Implementation
    protected void skipToNext() {
        send(MediaSession.Callback::onSkipToNext);
    }

    @Implementation
    protected void skipToPrevious() {
        send(MediaSession.Callback::onSkipToPrevious);
    }
}
