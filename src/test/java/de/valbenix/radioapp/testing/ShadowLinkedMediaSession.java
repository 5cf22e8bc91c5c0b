package de.valbenix.radioapp.testing;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * On a device the system links a MediaSession with the MediaControllers made from its token: the
 * controllers' transport controls reach the session's callback, and the session's metadata and
 * playback state reach the controllers (and their callbacks). Robolectric's session and controller
 * are not linked, so a notification or a media button that skips the channel reaches no session,
 * and a controller reads no metadata. This shadow, with ShadowLinkedMediaController and
 * ShadowLinkedTransportControls, keeps that link for sessions of this process, by their token.
 * Registered for all tests in robolectric.properties.
 */
@Implements(MediaSession.class)
public class ShadowLinkedMediaSession extends ShadowMediaSession {

    /** What the system keeps for one session: its callback, and what its controllers read and hear. */
    static final class Link {
        MediaSession.Callback callback;
        Handler handler;
        MediaMetadata metadata;
        PlaybackState playbackState;
        final Map<MediaController.Callback, Handler> controllerCallbacks = new LinkedHashMap<>();
    }

    private static final Map<MediaSession.Token, Link> links = Collections.synchronizedMap(new IdentityHashMap<>());

    @RealObject
    private MediaSession session;

    static Link link(MediaSession.Token token) {
        synchronized (links) {
            Link link = links.get(token);
            if (link == null) {
                link = new Link();
                links.put(token, link);
            }
            return link;
        }
    }

    private static Handler handlerOrMyLooper(Handler handler) {
        return handler != null ? handler : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        Link link = link(session.getSessionToken());
        link.callback = callback;
        link.handler = handlerOrMyLooper(handler);
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        Link link = link(session.getSessionToken());
        link.metadata = metadata;
        for (Map.Entry<MediaController.Callback, Handler> callback : controllerCallbacks(link).entrySet()) {
            callback.getValue().post(() -> callback.getKey().onMetadataChanged(metadata));
        }
    }

    @Implementation
    protected void setPlaybackState(PlaybackState state) {
        Link link = link(session.getSessionToken());
        link.playbackState = state;
        for (Map.Entry<MediaController.Callback, Handler> callback : controllerCallbacks(link).entrySet()) {
            callback.getValue().post(() -> callback.getKey().onPlaybackStateChanged(state));
        }
    }

    @Implementation
    protected void release() {
        Link link = links.remove(session.getSessionToken());
        if (link != null) {
            for (Map.Entry<MediaController.Callback, Handler> callback : controllerCallbacks(link).entrySet()) {
                callback.getValue().post(() -> callback.getKey().onSessionDestroyed());
            }
        }
    }

    static void addControllerCallback(MediaSession.Token token, MediaController.Callback callback, Handler handler) {
        Link link = link(token);
        synchronized (link.controllerCallbacks) {
            link.controllerCallbacks.put(callback, handlerOrMyLooper(handler));
        }
    }

    static void removeControllerCallback(MediaSession.Token token, MediaController.Callback callback) {
        Link link = link(token);
        synchronized (link.controllerCallbacks) {
            link.controllerCallbacks.remove(callback);
        }
    }

    private static Map<MediaController.Callback, Handler> controllerCallbacks(Link link) {
        synchronized (link.controllerCallbacks) {
            return new LinkedHashMap<>(link.controllerCallbacks);
        }
    }

    @Resetter
    public static void reset() {
        ShadowMediaSession.reset();
        links.clear();
    }
}
