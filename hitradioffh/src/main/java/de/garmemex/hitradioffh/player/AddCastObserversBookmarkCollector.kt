/*
 * Handles a bookmark request that arrives from the cast device for the song playing there. The
 * song ids from the message's custom data are written onto the fragment and then checked. With no
 * master id the user gets a no-song notice; with both ids the bookmark is toggled through the view
 * model. The notification and heart icon are picked from the bookmark state read before the
 * toggle, so they show the state the toggle moves to.
 */
package de.garmemex.hitradioffh.player

import android.widget.ImageButton
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.MessageFromCastBookmark
import timber.log.Timber

class AddCastObserversBookmarkCollector(private val fragment: PlayerFragment) {
    suspend fun run(bookmark: MessageFromCastBookmark) {
        Timber.d("castBookmark$bookmark")
        val customData = bookmark.media?.customData
        if (customData != null) {
            fragment.songMasterId = customData.masterSong
            fragment.songId = customData.id
            val stationName = fragment.playerFragmentViewModel.viewState.value?.currentStation?.name
            val artist = customData.artist
            val title = customData.title
            // A present master id with a blank song id passes neither check, so nothing is shown
            // or toggled.
            if (fragment.songMasterId.isNullOrBlank()) {
                fragment.showVotingNotification(
                    PlayerFragment.VotingNotificationKind.INFO,
                    fragment.getString(R.string.voting_notification_no_song_running)
                )
            }
            if (!fragment.songMasterId.isNullOrBlank() && !fragment.songId.isNullOrBlank()) {
                // toggle the bookmark of the song running on the cast device
                if (fragment.playerFragmentViewModel.isBookmarked(fragment.songId ?: "", fragment.songMasterId ?: "")) {
                    fragment.showVotingNotification(PlayerFragment.VotingNotificationKind.BOOKMARK_REMOVE)
                    fragment.view!!.findViewById<ImageButton>(R.id.heartButton)
                        .setImageResource(R.drawable.ic_heart_outline)
                } else {
                    fragment.showVotingNotification(PlayerFragment.VotingNotificationKind.BOOKMARK_ADD)
                    fragment.view!!.findViewById<ImageButton>(R.id.heartButton)
                        .setImageResource(R.drawable.ic_heart_filled)
                }
                // This runs after the UI update, and both ids are non-blank here, so the
                // empty-string fallbacks are never used.
                fragment.playerFragmentViewModel.onBookmark(fragment.songId ?: "", fragment.songMasterId ?: "")
            }
        } else {
            fragment.showVotingNotification(
                PlayerFragment.VotingNotificationKind.INFO,
                fragment.getString(R.string.voting_notification_no_song_running)
            )
        }
    }
}
