// Stand-in for ExoPlayer 2.14's extension-mediasession MediaSessionConnector (not served by Maven
// Central at 2.14): only its QueueNavigator interface, the queue side of a media session.
package com.google.android.exoplayer2.ext.mediasession;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {
    private MediaSessionConnector() {
    }

    /** Moves the player through the session's queue. */
    public interface QueueNavigator {
        void onSkipToPrevious(Player player, ControlDispatcher controlDispatcher);

        void onSkipToQueueItem(Player player, ControlDispatcher controlDispatcher, long id);

        void onSkipToNext(Player player, ControlDispatcher controlDispatcher);
    }
}
