package de.garmemex.hitradioffh.testing;

import android.app.PendingIntent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A media controller on a session of this process, under Robolectric: reads the state the session
 * published and hands its commands to the session, as the system's media session service does
 * between the two (see {@link ShadowMediaSessionHost}). Callbacks are registered with the real
 * controller, so the session's changes reach them on their handlers. A controller whose session
 * is not in this process keeps Robolectric's behaviour. Registered in robolectric.properties.
 */
@Implements(MediaController.class)
public class ShadowMediaControllerHost extends ShadowMediaController {

    @RealObject private MediaController realController;

    private ShadowMediaSessionHost session() {
        return ShadowMediaSessionHost.sessionFor(realController.getSessionToken());
    }

    @Override
    @Implementation
    protected PlaybackState getPlaybackState() {
        ShadowMediaSessionHost session = session();
        return session == null ? super.getPlaybackState() : session.playbackState;
    }

    @Override
    @Implementation
    protected MediaMetadata getMetadata() {
        ShadowMediaSessionHost session = session();
        return session == null ? super.getMetadata() : session.metadata;
    }

    @Implementation
    protected List<MediaSession.QueueItem> getQueue() {
        ShadowMediaSessionHost session = session();
        return session == null ? null : session.queue;
    }

    @Implementation
    protected CharSequence getQueueTitle() {
        ShadowMediaSessionHost session = session();
        return session == null ? null : session.queueTitle;
    }

    @Override
    @Implementation
    protected Bundle getExtras() {
        ShadowMediaSessionHost session = session();
        return session == null ? super.getExtras() : session.extras;
    }

    @Implementation
    protected long getFlags() {
        ShadowMediaSessionHost session = session();
        return session == null ? 0 : session.flags;
    }

    @Override
    @Implementation
    protected int getRatingType() {
        ShadowMediaSessionHost session = session();
        return session == null ? super.getRatingType() : session.ratingType;
    }

    @Override
    @Implementation
    protected PendingIntent getSessionActivity() {
        ShadowMediaSessionHost session = session();
        return session == null ? super.getSessionActivity() : session.sessionActivity;
    }

    @Override
    @Implementation
    protected void registerCallback(MediaController.Callback callback, Handler handler) {
        super.registerCallback(callback, handler);
        reflector(ControllerReflector.class, realController).registerCallback(callback, handler);
        ShadowMediaSessionHost.listen(realController);
    }

    @Override
    @Implementation
    protected void unregisterCallback(MediaController.Callback callback) {
        super.unregisterCallback(callback);
        reflector(ControllerReflector.class, realController).unregisterCallback(callback);
    }

    @Implementation
    protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
        ShadowMediaSessionHost session = session();
        if (session != null) {
            session.dispatcher().dispatchCommand(ShadowMediaSessionHost.caller(realController.getPackageName()), command, args, cb);
        }
    }

    @ForType(MediaController.class)
    interface ControllerReflector {
        @Direct void registerCallback(MediaController.Callback callback, Handler handler);
        @Direct void unregisterCallback(MediaController.Callback callback);
    }

    /** The controller's transport controls, handed to the session's callback. */
    @Implements(MediaController.TransportControls.class)
    public static class ShadowTransportControls {

        @RealObject private MediaController.TransportControls realControls;

        /** Runs a command on the controller's session; without one it goes nowhere, as before. */
        private void send(Command command) {
            MediaController controller = reflector(ControlsReflector.class, realControls).getController();
            ShadowMediaSessionHost session = ShadowMediaSessionHost.sessionFor(controller.getSessionToken());
            if (session != null) {
                command.run(session.dispatcher(), ShadowMediaSessionHost.caller(controller.getPackageName()));
            }
        }

        private interface Command {
            void run(ShadowMediaSessionHost.Dispatcher session, android.media.session.MediaSessionManager.RemoteUserInfo caller);
        }

        @Implementation
        protected void play() {
            send((session, caller) -> session.dispatchPlay(caller));
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            send((session, caller) -> session.dispatchPlayFromMediaId(caller, mediaId, extras));
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            send((session, caller) -> session.dispatchSkipToItem(caller, id));
        }

        @Implementation
        protected void pause() {
            send((session, caller) -> session.dispatchPause(caller));
        }

        @Implementation
        protected void stop() {
            send((session, caller) -> session.dispatchStop(caller));
        }

        @Implementation
        protected void seekTo(long pos) {
            send((session, caller) -> session.dispatchSeekTo(caller, pos));
        }

        @Implementation
        protected void fastForward() {
            send((session, caller) -> session.dispatchFastForward(caller));
        }

        @Implementation
        protected void skipToNext() {
            send((session, caller) -> session.dispatchNext(caller));
        }

        @Implementation
        protected void rewind() {
            send((session, caller) -> session.dispatchRewind(caller));
        }

        @Implementation
        protected void skipToPrevious() {
            send((session, caller) -> session.dispatchPrevious(caller));
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            send((session, caller) -> session.dispatchCustomAction(caller, action, args));
        }
    }

    @ForType(MediaController.TransportControls.class)
    interface ControlsReflector {
        @Accessor("this$0") MediaController getController();
    }
}
