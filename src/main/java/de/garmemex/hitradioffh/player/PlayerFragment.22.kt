package de.garmemex.hitradioffh.player

import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageSwitcher
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.MessageFromCastMetaData
import de.garmemex.hitradioffh.misc.Event
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackPlayerIcon
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback,
    PictureCaptureCallback,
    VideoCaptureCallback {

    enum class VotingNotificationKind {
        LIKE,
        DISLIKE,
        INFO,
        BOOKMARK_ADD,
        BOOKMARK_REMOVE
    }

    internal var songId: String? = null
    internal var songMasterId: String? = null


    private var loadNextArtistImageCallback: Runnable? = null
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment.
     */
    private val handler: Handler = Handler()

    private var artistImagesTimer: CountDownTimer? = null




    private fun showCoverImageInViewPagerFromCast(
        adapter: StationAdapter?,
        metadata: MessageFromCastMetaData?,
        currentlyUsedImage: String?
    ) {
        // With no context the fragment is detached, and requireView() below would throw.
        if (context == null) {
            return
        }


            val mAdapter = adapter ?: requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter as? StationAdapter

            if (mAdapter != null) {
                // The raw pager index is not the station list index; the adapter converts it,
                // while notifyItemChanged below takes the raw index.
                val currentPosition =
                    mAdapter.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)


                // without an image given, the first cover image of the cast metadata is used
                var coverImageFromCast = currentlyUsedImage
                if (coverImageFromCast.isNullOrEmpty()) {
                    // Only showMetadataFromCast calls this, and only when images is non-empty, so
                    // index 0 exists here.
                    coverImageFromCast = metadata?.media?.metadata?.images?.get(0)?.url
                }

                val layout = requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                // Album data is updated only while the full-screen player is visible.
                if (layout.visibility == View.VISIBLE) {
                    val changeHappened = mAdapter.setAlbumData(
                        currentPosition,
                        coverImageFromCast,
                        {
                            Timber.d(
                                "showCoverImageInViewPagerFromCastCallback: "
                            )
                        },
                        null
                    )
                    // Rebinding happens only when setAlbumData reports a change.
                    if (changeHappened) {
                        mAdapter.notifyItemChanged(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
                    }

                    val rawPosition = requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem

                    Timber.d(
                        "showCoverImageInViewPager: setAlbumData $currentPosition $coverImageFromCast rawPosition: $rawPosition"
                    )

                }

        }
    }


    internal fun showMetadataFromCast(metadata: MessageFromCastMetaData?) {

        if (metadata == null) {
            return
        }

        if (requireView().findViewById<TextView>(R.id.artistTextView) == null) {
            return
        }

        if (requireView().findViewById<TextView>(R.id.miniPlayerArtist) == null) {
            return
        }

        // The custom data fields win; the title and subtitle from the cast metadata are fallbacks.
        val song = metadata.media?.customData?.artist ?: metadata.media?.metadata?.title
        val artist = metadata.media?.customData?.title ?: metadata.media?.metadata?.subtitle
        val currentStation = playerFragmentViewModel.viewState.value?.currentStation

        val stationName = currentStation?.name

        requireView().findViewById<TextView>(R.id.artistTextView).text = song
        requireView().findViewById<TextView>(R.id.songTitleTextView).text = artist

        requireView().findViewById<TextView>(R.id.stationNameTextView).text = stationName

        requireView().findViewById<TextView>(R.id.miniPlayerStationName)?.text = stationName
        requireView().findViewById<TextView>(R.id.miniPlayerArtist)?.text = song
        requireView().findViewById<TextView>(R.id.miniPlayerTitle)?.text = artist

        val cover = metadata.media?.metadata?.images
        val songMasterId = metadata.media?.customData?.masterSong

        // Without a master song id both ids are cleared, so the like state of the previous song
        // does not carry over.
        if (!songMasterId.isNullOrEmpty() ) {
            this.songMasterId = songMasterId
            this.songId = metadata.media?.customData?.id
            renderLikeStateForSong()
        }else{
            this.songId = null
            this.songMasterId = null
            renderLikeStateForSong()
        }


        Timber.d("renderCurrentGradient: cover $cover")


        // The start colour comes from the song cover and the end colour from the station; each
        // falls back to the station colour.
        var fullScreenStartCover =
            metadata.media?.customData?.coverColor
        var fullScreenEndCover =
            currentStation?.endColor


        Timber.d("renderCurrentStationCast:  renderCurrentBackgroundGradient" + fullScreenStartCover + "::" + fullScreenEndCover)


        // fall back to the station colours
        if (fullScreenStartCover.isNullOrBlank()) {
            fullScreenStartCover = currentStation?.startColor
        }
        if (fullScreenEndCover.isNullOrBlank()) {
            fullScreenEndCover = currentStation?.endColor
        }

        // If either colour is still blank, no gradient is drawn and the previous one stays.
        if (!fullScreenEndCover.isNullOrBlank() && !fullScreenStartCover.isNullOrBlank()) {
            renderCurrentBackgroundGradient(
                fullScreenStartCover,
                fullScreenEndCover
            )
        }

        if (!cover.isNullOrEmpty()) {
            showCoverImageInViewPagerFromCast(null, metadata, null)
        }

        // Runs after the song ids above are updated, so it sees the current song.
        greyOutVoteAndBookmarkIfNecessary()
    }


    private fun showStationChooser() {


        val layout = requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
        if (layout.visibility == View.VISIBLE) {
            closeFullScreenPlayer()
        }

        // In car auto-playlist mode the chooser is blocked: only an info notification is shown,
        // with no tracking and no view model call.
        if (isCarConnected() && playerFragmentViewModel.isAutoPlaylistMode())
        {
            showAutoPlayingNotification(VotingNotificationKind.INFO, getString(R.string.auto_player_usage_warning))
            return
        }

        val mAdapter = requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter as? StationAdapter

        if (mAdapter != null) {
            val currentPosition =
                mAdapter.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)

                val station = mAdapter.getStations()[currentPosition]

                // Tracking runs only when the pager has a StationAdapter, and before the view
                // model is told of the selection.
                trackPlayerIcon(
                    (activity?.application as App).tracker,
                    "Musik Home",
                    station.name
                )

        }

        playerFragmentViewModel.onStationChooserSelected()
    }

    private fun startTimerForArtistImages() {
        Timber.d("startTimerForArtistImages called")

        val isSlideshowOnlyInWLANEnabled = PreferenceManager
            .getDefaultSharedPreferences(this.context).getBoolean("slideShowOnlyInWLANEnabled", false)

        // The pending callback and timer are cancelled before the Wi-Fi check, so turning on the
        // Wi-Fi-only setting stops a running slideshow.
        if (loadNextArtistImageCallback != null) {
            handler.removeCallbacks(loadNextArtistImageCallback!!)
        }

        artistImagesTimer?.cancel()

        if (isSlideshowOnlyInWLANEnabled && !isDeviceOnWifi()){
            Timber.d("startTimerForArtistImages: device is not on wifi and slideShowOnlyInWLANEnabled is true")
            return
        }


        // Interval equals duration, so this is one 2-second delay before the slideshow starts;
        // onTick does nothing.
        artistImagesTimer = object : CountDownTimer(2000, 2000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                val artistImageView = requireView().findViewById<ImageSwitcher>(R.id.artistImageView)
                if (artistImageView != null) {
                    startShowingArtistImages()

                    // The reference is cleared only when the image view was found.
                    this@PlayerFragment.artistImagesTimer = null
                }


            }
        }.start()

    }

    private fun observeViewEffect(event: Event<*>) {
        // Each event is delivered once, so observing again after a configuration change does not
        // replay it.
        event.getContentIfNotHandled()?.let { screenEvent ->
            when (screenEvent) {
                is PlayerFragmentViewModel.ViewEffect.GetAlertsPayload -> {
                    // The three payload effects resolve the JS bridge promise with the given id.
                    replyJSBridgeWithPayload(screenEvent.promiseId, screenEvent.jsonResponse)
                }
                is PlayerFragmentViewModel.ViewEffect.GetChannelListPayload -> {
                    replyJSBridgeWithPayload(screenEvent.promiseId, screenEvent.jsonResponse)
                }
                is PlayerFragmentViewModel.ViewEffect.GetTitleInfoPayload -> {
                    replyJSBridgeWithPayload(screenEvent.promiseId, screenEvent.jsonResponse)

                }
                is PlayerFragmentViewModel.ViewEffect.RefreshCurrentWebPage -> {
                    Timber.d("RefreshCurrentWebPage event: webView.reload()")
                    requireView().findViewById<WebView>(R.id.webView).reload()


                }

                is PlayerFragmentViewModel.ViewEffect.RefreshBookmarkIcon -> {

                    Timber.d("RefreshBookmarkIcon")

                    // This return leaves observeViewEffect entirely, so the heart icon keeps its
                    // current image when no song is known.
                    if (songMasterId.isNullOrBlank() || songId.isNullOrBlank()) {
                        return
                    }

                    // The blank check above makes both ids non-null here; the empty fallbacks only
                    // satisfy the non-null parameters.
                    val wasBookmarked = playerFragmentViewModel.isBookmarked(songId ?: "", songMasterId ?: "")

                    Timber.d("viewEffect: RefreshBookmarkIcon: wasBookmarked $wasBookmarked ")


                    if (wasBookmarked) {
                        requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_filled)
                    } else {
                        requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_outline)
                        requireView().findViewById<ImageButton>(R.id.heartButton).tag = "outline"
                    }

                }
            }
        }

    }


}
