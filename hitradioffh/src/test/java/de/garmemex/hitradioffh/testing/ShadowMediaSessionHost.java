package de.garmemex.hitradioffh.testing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The system's part of a media session under Robolectric. On a device the media session service
 * keeps what a session publishes (playback state, metadata, queue, extras, session events) and
 * hands it to the session's controllers, and hands the controllers' commands (transport controls,
 * sendCommand) to the session's callback. Robolectric's session service is a do-nothing stand-in,
 * so a controller in the same process (the player screen's, on AudioPlayerService's session) would
 * see no state and reach no session. This shadow keeps the state of each session and posts every
 * change to the callbacks of the controllers on its token, as the service does;
 * {@link ShadowMediaControllerHost} reads it and hands the commands to the session through
 * {@link #dispatcher}. Registered for all tests and the start command in robolectric.properties.
 */
@Implements(MediaSession.class)
public class ShadowMediaSessionHost {

    // MediaController's message codes for its callbacks
    private static final int MSG_EVENT = 1;
    private static final int MSG_UPDATE_PLAYBACK_STATE = 2;
    private static final int MSG_UPDATE_METADATA = 3;
    private static final int MSG_UPDATE_QUEUE = 5;
    private static final int MSG_UPDATE_QUEUE_TITLE = 6;
    private static final int MSG_UPDATE_EXTRAS = 7;
    private static final int MSG_DESTROYED = 8;

    private static final List<ShadowMediaSessionHost> sessions = Collections.synchronizedList(new ArrayList<>());
    /** Controllers with callbacks, each for the session its token names. */
    private static final Map<MediaController, Boolean> listeningControllers = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject private MediaSession realSession;

    PlaybackState playbackState;
    MediaMetadata metadata;
    List<MediaSession.QueueItem> queue;
    CharSequence queueTitle;
    Bundle extras;
    long flags;
    int ratingType;
    PendingIntent sessionActivity;

    @Implementation
    protected void __constructor__(Context context, String tag, Bundle sessionInfo) {
        reflector(SessionReflector.class, realSession).__constructor__(context, tag, sessionInfo);
        sessions.add(this);
    }

    /** The live session whose token a controller was made with, or null. */
    static ShadowMediaSessionHost sessionFor(MediaSession.Token token) {
        ISessionController binder = token == null ? null : token.getBinder();
        synchronized (sessions) {
            for (ShadowMediaSessionHost session : sessions) {
                if (session.realSession.getSessionToken().getBinder() == binder) return session;
            }
        }
        return null;
    }

    static void listen(MediaController controller) {
        listeningControllers.put(controller, Boolean.TRUE);
    }

    /** The session's side of the controllers' commands, as the session service calls it. */
    Dispatcher dispatcher() {
        return reflector(Dispatcher.class, realSession);
    }

    /** A command's sender: the controller's app, in this process. */
    static RemoteUserInfo caller(String packageName) {
        return new RemoteUserInfo(packageName, Process.myPid(), Process.myUid());
    }

    private void post(int what, Object obj, Bundle data) {
        List<MediaController> controllers;
        synchronized (listeningControllers) {
            controllers = new ArrayList<>(listeningControllers.keySet());
        }
        for (MediaController controller : controllers) {
            if (sessionFor(controller.getSessionToken()) == this) {
                reflector(ControllerReflector.class, controller).postMessage(what, obj, data);
            }
        }
    }

    @Implementation
    protected void setPlaybackState(PlaybackState state) {
        reflector(SessionReflector.class, realSession).setPlaybackState(state);
        playbackState = state;
        post(MSG_UPDATE_PLAYBACK_STATE, state, null);
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        reflector(SessionReflector.class, realSession).setMetadata(metadata);
        this.metadata = metadata;
        post(MSG_UPDATE_METADATA, metadata, null);
    }

    @Implementation
    protected void setQueue(List<MediaSession.QueueItem> queue) {
        reflector(SessionReflector.class, realSession).setQueue(queue);
        this.queue = queue == null ? null : new ArrayList<>(queue);
        post(MSG_UPDATE_QUEUE, queue == null ? null : new ParceledListSlice<>(this.queue), null);
    }

    @Implementation
    protected void setQueueTitle(CharSequence title) {
        reflector(SessionReflector.class, realSession).setQueueTitle(title);
        queueTitle = title;
        post(MSG_UPDATE_QUEUE_TITLE, title, null);
    }

    @Implementation
    protected void setExtras(Bundle extras) {
        reflector(SessionReflector.class, realSession).setExtras(extras);
        this.extras = extras;
        post(MSG_UPDATE_EXTRAS, extras, null);
    }

    @Implementation
    protected void sendSessionEvent(String event, Bundle extras) {
        reflector(SessionReflector.class, realSession).sendSessionEvent(event, extras);
        post(MSG_EVENT, event, extras);
    }

    @Implementation
    protected void setFlags(int flags) {
        reflector(SessionReflector.class, realSession).setFlags(flags);
        this.flags = flags;
    }

    @Implementation
    protected void setRatingType(int type) {
        reflector(SessionReflector.class, realSession).setRatingType(type);
        ratingType = type;
    }

    @Implementation
    protected void setSessionActivity(PendingIntent pi) {
        reflector(SessionReflector.class, realSession).setSessionActivity(pi);
        sessionActivity = pi;
    }

    @Implementation
    protected void release() {
        post(MSG_DESTROYED, null, null);
        sessions.remove(this);
        reflector(SessionReflector.class, realSession).release();
    }

    @Resetter
    public static void reset() {
        sessions.clear();
        listeningControllers.clear();
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct void __constructor__(Context context, String tag, Bundle sessionInfo);
        @Direct void setPlaybackState(PlaybackState state);
        @Direct void setMetadata(MediaMetadata metadata);
        @Direct void setQueue(List<MediaSession.QueueItem> queue);
        @Direct void setQueueTitle(CharSequence title);
        @Direct void setExtras(Bundle extras);
        @Direct void sendSessionEvent(String event, Bundle extras);
        @Direct void setFlags(int flags);
        @Direct void setRatingType(int type);
        @Direct void setSessionActivity(PendingIntent pi);
        @Direct void release();
    }

    /** MediaSession's entries for its session service: each posts the command to the session's callback. */
    @ForType(MediaSession.class)
    interface Dispatcher {
        void dispatchPlay(RemoteUserInfo caller);
        void dispatchPlayFromMediaId(RemoteUserInfo caller, String mediaId, Bundle extras);
        void dispatchSkipToItem(RemoteUserInfo caller, long id);
        void dispatchPause(RemoteUserInfo caller);
        void dispatchStop(RemoteUserInfo caller);
        void dispatchNext(RemoteUserInfo caller);
        void dispatchPrevious(RemoteUserInfo caller);
        void dispatchFastForward(RemoteUserInfo caller);
        void dispatchRewind(RemoteUserInfo caller);
        void dispatchSeekTo(RemoteUserInfo caller, long pos);
        void dispatchCustomAction(RemoteUserInfo caller, String action, Bundle args);
        void dispatchCommand(RemoteUserInfo caller, String command, Bundle args, ResultReceiver cb);
    }

    @ForType(MediaController.class)
    interface ControllerReflector {
        void postMessage(int what, Object obj, Bundle data);
    }
}
