package de.ralnelin.audio;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import de.ralnelin.audio.model.AudioStream;

import java.util.List;

/**
 * @see android.support.v4.media.session.MediaSessionCompat.Callback
 */

public interface MediaSessionController<T> {

    /**
     * Creates a new {@link MediaSessionCompat}.
     *
     * @param context a {@link Context} object
     * @return a newly instanced {@link MediaSessionCompat}
     */
    MediaSessionCompat createMediaSession(Context context);

    /**
     * Returns the {@link MediaSessionCompat} set via {@link #onMediaSession(MediaSessionCompat)}.
     *
     * @return the current {@link MediaSessionCompat} or {@code null}, if none is set.
     */
    MediaSessionCompat getMediaSession();

    /**
     * Called when a media session is set or removed.
     *
     * @param mediaSessionCompat the {@link MediaSessionCompat} to use, or {@code null}
     */
    void onMediaSession(MediaSessionCompat mediaSessionCompat);

    /**
     * Initiated the starting of a new item to play.
     *
     * @param mediaId the id the MediaProvider can resolve to an item
     * @param extras  the Bundle containing any additional data for the mediaId
     */
    void onPlayFromMediaId(String mediaId, Bundle extras);

    /**
     * Methods contains search item to play audio given an internal query.
     *
     * @param query  the internal query to search playable content
     * @param extras the Bundle containing also internal data to decide to play an item
     */
    void onPlayFromSearch(String query, Bundle extras);

    /**
     * @see MediaSessionCompat.Callback#onPlay()
     */
    void onPlayCurrent();

    /**
     * @see MediaSessionCompat.Callback#onSkipToNext()
     */
    void onSkipToNext();

    /**
     * @see MediaSessionCompat.Callback#onSkipToPrevious()
     */
    void onSkipToPrevious();

    /**
     * Updates the platform {@link MediaMetadataCompat} for the internal
     * {@link #getMediaSession()}.
     * <p/>
     * Add additional or a special algorithm to update the meta data even more here.
     *
     * @param metaDataCompat a {@link MediaMetadataCompat} object to be passed
     *                       for presenting any metadata across the platform
     */
    void updateMetadata(MediaMetadataCompat metaDataCompat);

    /**
     * Called when the playback state has changed, to set a new {@link PlaybackStateCompat}.
     *
     * @param state     the new playback state
     * @param audioItem the actual {@link AudioStream} currently playing
     */
    void playbackStateChanged(int state, AudioStream audioItem);

    /**
     * Returns the current playback state, that should match the one from
     * {@link #playbackStateChanged(int, AudioStream)}.
     *
     * @return the current {@link PlaybackStateCompat} or {@code null}, if none present.
     */
    @Nullable
    PlaybackStateCompat getPlaybackState();

    /**
     * Called when the {@link MediaSessionCompat} is not needed anymore.
     */
    void release();

    /**
     * Returns the {@link MediaProvider} for the instance.
     *
     * @return the custom {@link MediaProvider} or {@code null}, if none present.
     */
    @Nullable
    MediaProvider<T> getMediaProvider();

    /**
     * Adds a listener, that can be removed explicitly if not needed anymore.
     *
     * @param callback a MediaControllerCallback which will receive the media controller callbacks
     */
    void addMediaControllerCallback(MediaControllerCallback callback);

    /**
     * Removes a registered {@link MediaControllerCallback}.
     *
     * @param callback the MediaControllerCallback to remove
     */
    void removeMediaControllerCallback(MediaControllerCallback callback);

    /**
     * Getter for playable data to {@link #onPlayFromMediaId(String, Bundle)}.
     *
     * @param <T> any object, that will contain a search/id query and some internal data
     */
    interface MediaProvider<T> {
        /**
         * The root mediaID, if the service supports the {@link MediaBrowserServiceCompat} behaviour.
         *
         * @see #getMediaItem(String, Bundle)
         */
        String MEDIA_ID_ROOT = "__ROOT__";

        /**
         * @see MediaBrowserServiceCompat#onGetRoot(String, int, Bundle)
         */
        MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints);

        /**
         * @see MediaBrowserServiceCompat#onLoadChildren(String, MediaBrowserServiceCompat.Result)
         */
        void onLoadChildren(@NonNull String parentId, @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result);

        /**
         * Get the correct item to start playback for a specific mediaId
         *
         * @param mediaId the mediaId from {@link MediaBrowserServiceCompat}.
         * @param extras  any additional data, needed if the instance is starting to play,
         *                in order to return a correct {@link T}
         * @return a {@link T} object to be ready to play
         */
        T getMediaItem(String mediaId, Bundle extras);
    }

    /**
     * Base for listeners passed to addMediaControllerCallback. As a MediaControllerCompat.Callback
     * it can override the controller's playback state and metadata hooks and also learn about
     * session changes.
     */
    abstract class MediaControllerCallback extends MediaControllerCompat.Callback {
        /**
         * Empty by default, so subclasses override it only if they need the session.
         * Implementations should accept null, because a session can be removed as well as set.
         */
        public void onMediaSession(MediaSessionCompat mediaSession) {
        }
    }

}
