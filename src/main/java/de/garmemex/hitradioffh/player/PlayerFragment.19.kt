package de.garmemex.hitradioffh.player

import android.content.Intent
import android.net.Uri
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.postDelayed
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.isNotConnected
import de.garmemex.hitradioffh.misc.Event
import de.garmemex.hitradioffh.misc.NavGraphViewModel
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackBuy
import de.garmemex.hitradioffh.tracking.trackWebradioShare
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback,
    PictureCaptureCallback, VideoCaptureCallback {

    private var isNavGraphObserverRegistered: Boolean = false

    private var fadeOutVotingNotificationJob: Job? = null

    /**
     * Each kind selects the icon and text of the voting notification. Both bookmark kinds use the
     * same icon.
     */
    enum class VotingNotificationKind {
        LIKE, DISLIKE, INFO, BOOKMARK_ADD, BOOKMARK_REMOVE
    }

    private fun shareCurrentSong(onlyWhatsApp: Boolean) {
        Timber.d("shareCurrentSong: onlyWhatsApp $onlyWhatsApp")
        // Tracking only runs when event metadata exists, but sharing continues either way, with
        // empty strings for a missing station, artist or title.
        if (playerFragmentViewModel.viewState.value?.currentEventMetadata != null) {
            val tracker = (activity?.application as App).tracker
            trackWebradioShare(
                tracker!!,
                if (onlyWhatsApp) "whatsapp" else "other",
                playerFragmentViewModel.viewState.value?.currentStation?.name ?: "",
                playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.artist
                    ?: "",
                playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.title
                    ?: ""
            )
        }

        val dminfos =
            playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos

        val songTitle = dminfos?.title
        var sharetext = dminfos?.sharetext
        var landingpage = dminfos?.landingpage

        playerFragmentViewModel.onShareCurrentSong()



        // Without a song title or share text, the share falls back to the station shown in the
        // pager, using its share text and URL.
        if (songTitle == null || sharetext == null) {

            val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
            val stationAdapter = viewPager?.adapter as? StationAdapter

            val stationList = stationAdapter?.stations

            val station = if (stationAdapter != null && stationList != null) {
                // The pager position goes through convertCurrentItemToStationListPosition before
                // indexing the adapter's station list.
                stationList[stationAdapter.convertCurrentItemToStationListPosition(
                    requireView().findViewById<ViewPager2>(
                        R.id.viewPager
                    ).currentItem
                )]
            } else {
                null
            }



            sharetext = station?.sharetext
            landingpage = station?.url
            try {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    if (onlyWhatsApp) {
                        setPackage("com.whatsapp")
                    }
                    putExtra(Intent.EXTRA_TEXT, sharetext + " " + landingpage)
                    putExtra(Intent.EXTRA_TITLE, songTitle)
                }
                startActivity(Intent.createChooser(sendIntent, null))
            } catch (t: Throwable) {
                // The fallback share is guarded, but the main share path below is not, so a
                // failing chooser start there propagates.
                Timber.e(t, "shareCurrentSong: WhatsApp not available. Should never happen :-)")

            }
            return
        }

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            if (onlyWhatsApp) {
                setPackage("com.whatsapp")
            }
            putExtra(Intent.EXTRA_TEXT, sharetext + " " + landingpage)
            putExtra(Intent.EXTRA_TITLE, songTitle)
        }
        startActivity(Intent.createChooser(sendIntent, null))
    }

    private fun buyCurrentSongFromAmazon() {

        // The buy is tracked whenever metadata exists, even if the Amazon URL below is blank and
        // only the info notification is shown.
        if (playerFragmentViewModel.viewState.value?.currentEventMetadata != null) {
            val stationName = playerFragmentViewModel.viewState.value?.currentStation?.name ?: ""
            val artist =
                playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.artist
                    ?: ""
            val title =
                playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.title
                    ?: ""
            val tracker = (activity?.application as App).tracker
            trackBuy(
                tracker!!,
                "amazon",
                stationName,
                artist,
                title
            )
        }

        val url =
            playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.amazon

        // A null or blank URL shows an info notification instead of opening a custom tab.
        if (url.isNullOrBlank()) {
            showVotingNotification(
                VotingNotificationKind.INFO,
                getString(R.string.voting_notification_no_song_running)
            )
            return
        }

        val customTabsIntent = CustomTabsIntent.Builder().apply {
            addDefaultShareMenuItem()
            setShowTitle(true)
        }.build()
        customTabsIntent.launchUrl(requireActivity(), Uri.parse(url))
    }

    private fun registerNavGraphViewEffectObserver() {
        Timber.d("registerNavGraphViewEffectObserver: ${navGraphViewModel.viewEffect.value?.peekContent()}")
        Timber.d("registerNavGraphViewEffectObserver: hasBeenHandled ${navGraphViewModel.viewEffect.value?.hasBeenHandled}")

        // We need to check manually if there is an unhandled event
        if (navGraphViewModel.viewEffect.value != null) {
            this.handleViewEffectEvent(navGraphViewModel.viewEffect.value!!)
        }

        navGraphViewModel.viewEffect.observe(viewLifecycleOwner) { viewAction ->
            this.handleViewEffectEvent(viewAction)
        }

        // Records that the view effect observer is now attached.
        this.isNavGraphObserverRegistered = true
    }

    fun changeWebViewUrl(url: String) {
        playerFragmentViewModel.onChangeWebView(url)
    }

    private fun handleViewEffectEvent(event: Event<out NavGraphViewModel.ViewEffect>) {
        Timber.d("handleViewEffectEvent: ${event.peekContent()}")

        // When contentIfNotHandled yields null, no branch matches and nothing happens.
        when (val action = event.contentIfNotHandled) {
            is NavGraphViewModel.ViewEffect.PlayStation -> {
                Timber.d("handleViewEffectEvent: PlayStation")
                // Without a Chromecast connection, local playback is started through the media
                // controller before the station is selected. With a connection, only the station
                // is selected.
                if (playerFragmentViewModel.chromeCastState.value.isNotConnected()) {
                    MediaControllerCompat.getMediaController(requireActivity())?.transportControls?.play()
                    this.playStation(action.stationKey)
                } else {
                    this.playStation(action.stationKey)
                }
                return
            }

            is NavGraphViewModel.ViewEffect.SwitchToWeb -> {
                Timber.d("WebViewURL - handleViewEffectEvent: SwitchToWeb ${action.url}")
                Timber.d("handleViewEffectEvent: SwitchToWeb ${action.url} ${action.shouldCollapseFullPlayer}")
                // The full-screen player is closed only when asked to and only if it is currently
                // visible.
                if (action.shouldCollapseFullPlayer) {
                    val fullScreenPlayer =
                        requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                    if (fullScreenPlayer.visibility == View.VISIBLE) {
                        this.closeFullScreenPlayer()
                    }
                }
                playerFragmentViewModel.onChangeWebView(action.url)
                return
            }

            is NavGraphViewModel.ViewEffect.CloseFullScreenPlayer -> {
                this.closeFullScreenPlayer()
                return
            }

            is NavGraphViewModel.ViewEffect.RefreshCurrentWebPage -> {
                playerFragmentViewModel.onRefreshWebPage()
                return
            }

            is NavGraphViewModel.ViewEffect.OpenSleepTimerSettings -> {
                this.chooseSleepTimer()
                return
            }
        }
    }

    fun showVotingNotification(kind: VotingNotificationKind, infoText: String? = null) {
        // The notification is posted 35 ms later. It is shown only if the pager is still found in
        // the view by then.
        requireView().findViewById<ConstraintLayout>(R.id.playerFragmentLayout).postDelayed(35) {
            // Only show the notification while the player views are still present
            if (requireView().findViewById<ViewPager2>(R.id.viewPager) != null) {
                this.realShowVotingNotification(kind, infoText)
            }
        }
    }

    private fun showAutoPlayingNotification(kind: VotingNotificationKind, infoText: String? = null) {
        // Same as showVotingNotification, but with a 30 ms delay.
        requireView().findViewById<ConstraintLayout>(R.id.playerFragmentLayout).postDelayed(30) {
            // Only show the notification while the player views are still present
            if (requireView().findViewById<ViewPager2>(R.id.viewPager) != null) {
                this.realShowVotingNotification(kind, infoText)
            }
        }
    }

    private fun realShowVotingNotification(kind: VotingNotificationKind, infoText: String? = null) {
        Timber.d("showVotingNotification")

        // The full-screen views are used while the full-screen player is visible, otherwise the
        // mini player views.
        val fullScreenPlayer = requireView().findViewById<ConstraintLayout?>(R.id.fullScreenPlayer)
        val isFullScreen = fullScreenPlayer != null && fullScreenPlayer.visibility == View.VISIBLE

        val notificationView = requireView().findViewById<View>(
            if (isFullScreen) R.id.votingNotificationView else R.id.miniPlayerVotingView
        )
        val notificationIcon = requireView().findViewById<ImageView>(
            if (isFullScreen) R.id.votingNotificationIcon else R.id.miniPlayerVotingIcon
        )
        val notificationText = requireView().findViewById<TextView>(
            if (isFullScreen) R.id.votingNotificationText else R.id.miniPlayerVotingText
        )

        // A previous fade may have left alpha at 0 and the view GONE, so both are reset before
        // reuse.
        notificationView.visibility = View.VISIBLE
        notificationView.alpha = 1f
        notificationIcon.visibility = View.VISIBLE
        notificationIcon.alpha = 1f
        notificationText.visibility = View.VISIBLE
        notificationText.alpha = 1f
        // Voting and bookmark buttons stay disabled until the fade-out finishes. The mini player
        // buttons may be absent, hence the null-safe calls.
        requireView().findViewById<ImageButton>(R.id.thumbsUpButton).isEnabled = false
        requireView().findViewById<ImageButton?>(R.id.miniPlayerThumbsUp)?.isEnabled = false
        requireView().findViewById<ImageButton?>(R.id.miniPlayerThumbsDown)?.isEnabled = false
        requireView().findViewById<ImageButton>(R.id.thumbsDownButton).isEnabled = false
        requireView().findViewById<ImageButton>(R.id.heartButton).isEnabled = false

        when (kind) {
            VotingNotificationKind.LIKE -> {
                notificationIcon.setImageResource(R.drawable.up_fill_big)
                notificationText.text = getString(R.string.voting_notification_like)
            }

            VotingNotificationKind.DISLIKE -> {
                notificationIcon.setImageResource(R.drawable.down_fill_big)
                notificationText.text = getString(R.string.voting_notification_dislike)
            }

            VotingNotificationKind.INFO -> {
                notificationIcon.setImageResource(R.drawable.info_fill_big)
                // A null infoText leaves whatever text the view already shows.
                if (infoText != null) {
                    notificationText.text = infoText
                }
            }

            VotingNotificationKind.BOOKMARK_ADD -> {
                notificationIcon.setImageResource(R.drawable.ic_heart_big_filled)
                notificationText.text = getString(R.string.bookmark_added)
            }

            VotingNotificationKind.BOOKMARK_REMOVE -> {
                notificationIcon.setImageResource(R.drawable.ic_heart_big_filled)
                notificationText.text = getString(R.string.bookmark_removed)
            }
        }

        // The scale is reset so that every call bounces from 1 to 1.3 over 500 ms instead of
        // starting from the last scale.
        notificationIcon.scaleX = 1f
        notificationIcon.scaleY = 1f

        notificationIcon.animate()
            .scaleX(1.3f)
            .scaleY(1.3f)
            .setInterpolator(BounceInterpolator())
            .setDuration(500)

        // Cancelling the pending job restarts the countdown, so the newest notification stays
        // fully visible for 3000 ms. The job runs in lifecycleScope and ends with the fragment.
        this.fadeOutVotingNotificationJob?.cancel()
        this.fadeOutVotingNotificationJob =
            lifecycleScope.launch {
                // Visible for 3000 ms, then faded over 1500 ms, so the buttons return about 4.5 s
                // after the last call.
                delay(3000)

                // Fade out to transparent
                notificationView.animate()
                    .alpha(0f)
                    .setDuration(1500)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setListener(object : android.animation.AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: android.animation.Animator) {
                            // Only once the fade has fully ended are the view hidden and the
                            // buttons enabled again.
                            notificationView.visibility = View.GONE
                            requireView().findViewById<ImageButton>(R.id.thumbsUpButton).isEnabled =
                                true
                            requireView().findViewById<ImageButton?>(R.id.miniPlayerThumbsUp)?.isEnabled =
                                true
                            requireView().findViewById<ImageButton?>(R.id.miniPlayerThumbsDown)?.isEnabled =
                                true
                            requireView().findViewById<ImageButton>(R.id.thumbsDownButton).isEnabled =
                        true
                            requireView().findViewById<ImageButton>(R.id.heartButton).isEnabled =
                        true


                        }
                    })
            }
    }


}
