package de.garmemex.hitradioffh.player

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.forEach
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.alarmclock.AlarmClockEntryListActivity
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackOverflowMenuItem
import timber.log.Timber

class PlayerFragment :
    Fragment(),
    OnBackPressed,
    AudioRecordingCallback,
    PictureCaptureCallback,
    VideoCaptureCallback {

    /**
     * These three fields decide whether the vote and bookmark buttons are greyed out.
     */
    private var isInChromecastVideoMode = false
    internal var isInPodcastMode = false
    internal var songMasterId: String? = null

    // shows the remaining sleep timer time as mm:ss
    private var sleepTimerRemainingSecondsObserver = Observer<Int?> {
        val sleepTimerView = requireView().findViewById<TextView>(R.id.sleepTimerView)
        // Null or zero seconds hides the view instead of showing "00:00".
        if (it != null && it > 0) {
            // Integer division and remainder split the seconds, e.g. 125 gives "02" and "05",
            // shown as "02:05".
            val minutes = "%02d".format(it / 60)
            val seconds = "%02d".format(it % 60)
            sleepTimerView.text = "$minutes:$seconds"
            sleepTimerView.visibility = View.VISIBLE
        } else {
            sleepTimerView.visibility = View.GONE
        }
    }

    private fun onStartSleepTimer() {
        Timber.d("onStartSleepTimer: called")
        // Bound to viewLifecycleOwner, so updates stop by themselves when the view is destroyed.
        playerFragmentViewModel.sleepTimerSeconds.observe(viewLifecycleOwner, sleepTimerRemainingSecondsObserver)
    }

    private fun onStopSleepTimer() {
        val sleepTimerView = requireView().findViewById<TextView>(R.id.sleepTimerView)
        sleepTimerView.visibility = View.GONE
        // Hidden first, because once the observer is removed nothing else hides the last shown
        // time.
        playerFragmentViewModel.sleepTimerSeconds.removeObserver(sleepTimerRemainingSecondsObserver)
    }

    private fun showOverflowPopup(v: View) {
        val popup = PopupMenu(context, v)
        popup.inflate(R.menu.fullplayer_overview_menu)
        popup.menu.findItem(R.id.menu_item_whatsapp).isVisible = isWhatsAppAvailable()
        // Runs after the WhatsApp visibility is set, so a blank-titled item stays hidden whatever
        // came before.
        popup.menu.forEach { menuItem ->
            if (menuItem.title.isNullOrBlank()) menuItem.isVisible = false
        }
        // if amazon URL is not available -> hide amazon buy item
        if (playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.amazon.isNullOrBlank()) {
            popup.menu.findItem(R.id.menu_item_buy_amazon).isVisible = false
        }
        // The empty string keeps tracking calls working when no station is known yet.
        val channelName = playerFragmentViewModel.viewState.value?.currentStation?.name ?: ""

        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_item_alarmclock -> {
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Wecker", channelName)
                    startActivity(Intent(activity, AlarmClockEntryListActivity::class.java))
                }
                R.id.menu_item_sleeptimer -> {
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Sleep-Timer", channelName)
                    chooseSleepTimer()
                }
                R.id.menu_item_regionselect -> {
                    // select region
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Region wählen", channelName)
                    closeFullScreenPlayer()
                    playerFragmentViewModel.onRegionSelectSelected()
                    // show progress indicator
                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        val progressIndicator = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        progressIndicator?.visibility = View.VISIBLE
                    }
                }
                R.id.menu_item_webradiolist -> {
                    // station chooser
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Kanal wählen", channelName)
                    closeFullScreenPlayer()
                    playerFragmentViewModel.onStationChooserSelected()
                    // show progress indicator
                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        val progressIndicator = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        progressIndicator?.visibility = View.VISIBLE
                    }
                }
                R.id.menu_item_playlist -> {
                    // playlist for current station
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Playlist", channelName)
                    closeFullScreenPlayer()
                    playerFragmentViewModel.onPlaylistSelected()
                    // show progress indicator
                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        val progressIndicator = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        progressIndicator?.visibility = View.VISIBLE
                    }
                }
                R.id.menu_item_bookmarks -> {
                    // bookmarks
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Merkliste", channelName)
                    closeFullScreenPlayer()
                    playerFragmentViewModel.onBookmarksSelected()
                    // show progress indicator
                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        val progressIndicator = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        progressIndicator?.visibility = View.VISIBLE
                    }
                }
                R.id.menu_item_buy_amazon -> {
                    // buy from amazon
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Amazon", channelName)
                    buyCurrentSongFromAmazon()
                }
                R.id.menu_item_settings -> {
                    // show web player settings
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Einstellungen", channelName)
                    closeFullScreenPlayer()
                    playerFragmentViewModel.onWebPlayerSettings()
                    // show progress indicator
                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        val progressIndicator = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        progressIndicator?.visibility = View.VISIBLE
                    }
                }
                R.id.menu_item_share -> {
                    // share current song
                    shareCurrentSong(false)
                }
                R.id.menu_item_whatsapp -> {
                    // share current song to whatsapp
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "WhatsApp", channelName)
                    shareCurrentSong(true)
                }
                else -> Timber.d("showOverflowPopup: unknown menu item")
            }
            // Every click counts as handled, including unknown items.
            true
        }
        popup.show()
    }

    private fun greyOutVoteAndBookmarkIfNecessary() {
        // grey out without a song master id, except in chromecast video mode or podcast mode
        var shouldGreyOut = !isInChromecastVideoMode && !isInPodcastMode && songMasterId.isNullOrBlank()

        // while chromecast is connected and playing, grey out only if the song master id is missing
        if (playerFragmentViewModel.chromeCastState.value.isConnected()
            && playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PLAYING
            && !isInPodcastMode && !isInChromecastVideoMode && songMasterId != null
        ) {
            // A non-null but blank id still ends up here, so while casting and playing it is not
            // greyed out, even though the first rule would grey it.
            shouldGreyOut = false
        }

        // 0.5f is the greyed look and 1f is fully opaque; these calls only change alpha and leave
        // the buttons clickable.
        requireView().findViewById<ImageButton>(R.id.thumbsDownButton).alpha = if (shouldGreyOut) 0.5f else 1f
        requireView().findViewById<ImageButton>(R.id.miniPlayerThumbsDown)?.alpha = if (shouldGreyOut) 0.5f else 1f
        requireView().findViewById<ImageButton>(R.id.thumbsUpButton).alpha = if (shouldGreyOut) 0.5f else 1f
        requireView().findViewById<ImageButton>(R.id.miniPlayerThumbsUp).alpha = if (shouldGreyOut) 0.5f else 1f
        requireView().findViewById<ImageButton>(R.id.heartButton).alpha = if (shouldGreyOut) 0.5f else 1f
    }

    /**
     * Only stores the chosen minutes in shared preferences and does not start a timer.
     */
    private fun chooseSleepTimer() {
        val sleeptimerValuesArray = resources.getStringArray(R.array.sleep_timer_values)
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val savedSleeptimerMinutes = defaultSharedPreferences.getInt("sleeptimer_minutes", 0)
        // indexOf gives -1 when the saved minutes match no entry, including the default of 0 if
        // "0" is not in the array.
        val currentIndex = sleeptimerValuesArray.indexOf(savedSleeptimerMinutes.toString())

        // single choice dialog
        MaterialDialog(requireActivity()).show {
            title(res = R.string.prefs_sleep_timer_title)
            listItemsSingleChoice(R.array.sleep_timer_entries,
                initialSelection = if (currentIndex != -1 ) currentIndex else 0) { _, index, _ ->
                with(defaultSharedPreferences.edit()) {
                    // Index comes from the sleep_timer_entries list but reads sleep_timer_values,
                    // so both arrays must have the same length and order, and each value must
                    // parse as an Int or toInt() throws.
                    putInt("sleeptimer_minutes", sleeptimerValuesArray[index].toInt())
                    // commit() writes synchronously, so the new value can be read right after the
                    // dialog callback.
                    commit()
                }
            }
            // Ties the dialog to this fragment's lifecycle, so it is dismissed with the fragment.
            lifecycleOwner(this@PlayerFragment)
        }
    }
}
