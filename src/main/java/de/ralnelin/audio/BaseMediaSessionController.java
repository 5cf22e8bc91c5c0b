package de.ralnelin.audio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import de.ralnelin.audio.model.AudioStream;
import de.ralnelin.audio.model.MediaControllerCallbackCollection;

/**
 * Base implementation of {@link MediaSessionController}.
 * <p/>
 * This class only defines the implementation with {@link MediaSessionCompat} helpers for
 * defining different handling mechanisms in implementations.
 * <p/>
 * The protected methods defined define a base for normal operations.
 * You may override them if you have something different in mind.
 * <p/>
 * Behaviour of the implemented interface methods:
 * <li>
 * {@link #onPlayFromSearch(String, Bundle)} - not handled by default.
 * </li>
 * <li>
 * {@link #onPlayFromMediaId(String, Bundle)} - implemented just for convenience, using
 * the {@link #onPlay(Object, Bundle)} internally after using
 * {@link MediaProvider#getMediaItem(String, Bundle)}
 * to create the object, but you might do something else yourself here
 * </li>
 * <li>
 * {@link #updateMetadata(MediaMetadataCompat)} - replaces the current internal
 * {@link MediaMetadataCompat} object and sets it to the active {@link #getMediaSession()}
 * </li>
 * <li>
 * {@link #playbackStateChanged(int, AudioStream)} - sets the passed state via
 * {@link PlaybackStateCompat.Builder#setState(int, long, float)} and starts, pauses or
 * stops the meta data update job accordingly.
 * </li>
 *
 * @param <T> a different media type to be used with the {@link MediaProvider}
 *            for different types of media.
 * @see MediaSessionCompat
 */
public abstract class BaseMediaSessionController<T> implements MediaSessionController<T> {
    /**
     * Set only through onMediaSession; createMediaSession returns a new session without storing
     * it, so the caller has to pass that session back in.
     */
    private MediaSessionCompat mediaSessionCompat;
    /**
     * Current meta data info, if store and update locally.
     *
     * @see #updateMetadata(MediaMetadataCompat)
     * @see #getMediaSession()
     */
    protected MediaMetadataCompat metaData;
    /**
     * Kept even while no session is attached, so getPlaybackState reports the last state built by
     * createMediaSession or updatePlaybackState.
     */
    private PlaybackStateCompat playbackState;
    /**
     * Final and created once, so callbacks added before a session exists stay in the collection
     * and are registered with each session passed to onMediaSession.
     */
    private final MediaControllerCallbackCollection mediaControllerCallbackCollection = new MediaControllerCallbackCollection();


    @Override
    public MediaSessionCompat createMediaSession(Context context) {
        // The session starts with STATE_NONE at position 0 and speed 1. It advertises no actions
        // until updatePlaybackState runs. It is not made active here.
        final MediaSessionCompat mediaSessionCompat = new MediaSessionCompat(context, "audio player session");

        playbackState = new PlaybackStateCompat.Builder().setState(
                PlaybackStateCompat.STATE_NONE,
                0L,
                1).build();

        mediaSessionCompat.setPlaybackState(playbackState);
        // Without these flags the session does not receive media button and transport control
        // calls.
        mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        return mediaSessionCompat;
    }

    @Override
    public void onMediaSession(MediaSessionCompat mediaSessionCompat) {
        if (this.mediaSessionCompat != null) {
            // This removes the collection from the previous session's controller before
            // registering it with the incoming session below, so passing the same session twice
            // does not register it twice.
            this.mediaSessionCompat.getController().unregisterCallback(mediaControllerCallbackCollection);
        }
        this.mediaSessionCompat = mediaSessionCompat;
        // The collection is told even when the session is null, so its callbacks can drop their
        // session reference.
        mediaControllerCallbackCollection.onMediaSession(mediaSessionCompat);
        if (this.mediaSessionCompat != null) {
            // Metadata set while no session was attached, or set on an earlier session, is applied
            // to the new one before it goes active.
            restoreMetaData();
            this.mediaSessionCompat.getController().registerCallback(mediaControllerCallbackCollection);
            // The session is activated only after its metadata and controller callback are in
            // place.
            this.mediaSessionCompat.setActive(true);
        }
    }

    protected void restoreMetaData() {
        if (mediaSessionCompat != null && metaData != null) {
            mediaSessionCompat.setMetadata(metaData);
        }
    }

    @Override
    public MediaSessionCompat getMediaSession() {
        return mediaSessionCompat;
    }


    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        // Not handled by default.
    }

    @Override
    public void updateMetadata(MediaMetadataCompat metaData) {
        // This keeps an already loaded album art bitmap when new metadata carries the same art URI
        // but no bitmap. For example, with old URI "u" plus a bitmap and new URI "u" without one,
        // the old bitmap is copied into the new metadata. If the URI differs or the new data has
        // its own bitmap, the new data is used unchanged.
        if (metaData != null && !metaData.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)) {
            // we don't want to destroy existing big icons, if the actual data didn't contain an update
            // in case the album art uri is the same
            if (this.metaData != null
                    && this.metaData.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
                    && this.metaData.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)
                    && this.metaData.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI).equals(metaData.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))) {
                metaData = new MediaMetadataCompat.Builder(metaData)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, this.metaData.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)).build();
            }
        }
        // Stored even without a session, so restoreMetaData can apply it later. A null value is
        // stored and passed on as well.
        this.metaData = metaData;

        if (mediaSessionCompat != null) {
            mediaSessionCompat.setMetadata(metaData);
        }
    }

    @Override
    public void playbackStateChanged(int state, AudioStream audio) {
        // The session state is published before the update job is started, paused or stopped.
        // States other than the four below, such as buffering, leave the job as it is.
        updatePlaybackState(state);
        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
                stopMetaDataUpdateJob();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                pauseMetaDataUpdateJob();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                startMetaDataUpdateJob();
                break;
        }
    }

    /**
     * Start the process of receiving updates on the metadata. If polling is used for example,
     * this can start here.
     */
    protected abstract void startMetaDataUpdateJob();

    /**
     * Pause the job to retrieve meta data updates. This is called when playback is paused.
     */
    protected abstract void pauseMetaDataUpdateJob();

    /**
     * Stops the process of receiving updates for now.
     * <p/>
     * This should release all references and return the object to its initial state, if possible.
     */
    protected abstract void stopMetaDataUpdateJob();

    protected void updatePlaybackState(int state) {
        // Position is always 0 and speed always 1. The same action set is advertised for every
        // state.
        playbackState = new PlaybackStateCompat.Builder().setState(state, 0L, 1)
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .build();
        // Goes through getMediaSession, so an override of it decides which session receives the
        // state.
        if (getMediaSession() != null) {
            getMediaSession().setPlaybackState(playbackState);
        }
    }

    @Override
    public PlaybackStateCompat getPlaybackState() {
        return playbackState;
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        final MediaProvider<T> mediaProvider = getMediaProvider();
        // Without a provider the request is ignored. Whatever getMediaItem returns, including
        // null, is passed to onPlay.
        if (mediaProvider != null) {
            onPlay(mediaProvider.getMediaItem(mediaId, extras), extras);
        }
    }

    /**
     * Plays a new item on the player.
     *
     * @param media  any media item to start playback with
     * @param bundle any additional data passed via the {@link #onPlayFromMediaId(String, Bundle)}
     *               method if any
     */
    public   abstract void onPlay(T media, Bundle bundle) ;

    @Override
    public void addMediaControllerCallback(MediaControllerCallback callback) {
        mediaControllerCallbackCollection.add(callback);
    }

    @Override
    public void removeMediaControllerCallback(MediaControllerCallback callback) {
        mediaControllerCallbackCollection.remove(callback);
    }

    @Override
    public void release() {
        // Only the callbacks are cleared. The session and the metadata update job are left
        // untouched.
        mediaControllerCallbackCollection.clear();
    }
}
