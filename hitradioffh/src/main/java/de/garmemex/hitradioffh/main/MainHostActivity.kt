/*
 * Wraps the navigation graph in a drawer layout and handles what spans screens. A login request
 * from the view model becomes a navigation to the login web page. Stations or podcast lists chosen
 * by web pages are played. The auto-mode and podcast dialogs are shown and dismissed by fragment
 * tag, and the drawer is locked or unlocked on request. A back press goes first to an open drawer,
 * then to the current navigation fragment if it implements OnBackPressed, and only then to the
 * default handling.
 */
package de.garmemex.hitradioffh.main

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.repository.MediaQueueRepository
import de.garmemex.hitradioffh.audio.repository.Podcast
import de.garmemex.hitradioffh.auto.AutoModeDialogFragment
import de.garmemex.hitradioffh.misc.NavGraphViewModel
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.player.PlayerCallBack
import de.garmemex.hitradioffh.player.PodcastDialogFragment

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * The app's one activity: a navigation drawer at the end edge around the navigation host of the
 * graph main_nav, whose start is the player screen.
 */
@Suppress("DEPRECATION")
class MainHostActivity : AppCompatActivity(), DrawerRemoteControl {

    /**
     * Activity-scoped view model, public so other components can reach it; onCreate observes its
     * loginRequested events.
     */
    val viewModel by viewModel<MainHostViewModel>()
    private val navGraphViewModel by viewModel<NavGraphViewModel>()
    private val mediaQueueRepository by inject<MediaQueueRepository>()

    /** Plays what the web pages pick: a station by its key, or a podcast list. */
    val playerCallback: PlayerCallBack = object : PlayerCallBack {
        override fun playStation(stationKey: String) {
            navGraphViewModel.onPlayStation(stationKey)
        }

        override fun playerPlaylist(podcasts: List<Podcast>) {
            // Written with commit, so the flag is stored synchronously before the repository
            // receives the podcasts on the next line.
            PreferenceManager.getDefaultSharedPreferences(this@MainHostActivity).edit()
                .putBoolean("podcastStartPlaying", true).commit()
            mediaQueueRepository.setPodcasts(podcasts)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_host)
        // Because the content is wrapped in an Event, it is read once, so a new observer after a
        // configuration change does not open the login page again.
        viewModel.loginRequested.observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                navGraphViewModel.onSwitchToWeb(getString(R.string.URL_LOGIN_PAGE), shouldCollapseFullPlayer = true)
            }
        }
    }

    /** The player screen's media controller is ready. */
    fun onMediaControllerSet() {
        Timber.d("onMediaControllerSet")
    }

    fun openAutoModeDialogFragment(openViaPlayer: Boolean) {
        Timber.d("openAutoModeDialogFragment: openViaPlayer $openViaPlayer")
        // The tag lookup keeps a second auto-mode dialog from being added while one with that tag
        // is still in the fragment manager.
        if (supportFragmentManager.findFragmentByTag(TAG_AUTO_MODE) == null) {
            AutoModeDialogFragment().show(supportFragmentManager, TAG_AUTO_MODE)
        }
    }

    /**
     * Gives false both when no fragment has the tag and when the fragment exists but is not
     * visible.
     */
    fun isAutoModeFragmentVisible(): Boolean = supportFragmentManager.findFragmentByTag(TAG_AUTO_MODE)?.isVisible == true

    fun dismissAutoModeDialogFragment(): Boolean = dismiss(TAG_AUTO_MODE)

    fun openPodcastDialogFragment(animateUp: Boolean) {
        Timber.d("openPodcastDialogFragment: animateUp $animateUp")
        if (supportFragmentManager.findFragmentByTag(TAG_PODCAST) == null) {
            PodcastDialogFragment().show(supportFragmentManager, TAG_PODCAST)
        }
    }

    fun isPodcastFragmentVisible(): Boolean = supportFragmentManager.findFragmentByTag(TAG_PODCAST)?.isVisible == true

    fun dismissPodcastDialogFragment(animateUp: Boolean = true): Boolean = dismiss(TAG_PODCAST)

    private fun dismiss(tag: String): Boolean {
        // Returns false when no fragment has the tag or it is not a DialogFragment; otherwise it
        // dismisses the dialog and reports true.
        val fragment = supportFragmentManager.findFragmentByTag(tag) as? androidx.fragment.app.DialogFragment ?: return false
        fragment.dismiss()
        return true
    }

    /**
     * Looked up on every access, so it is usable only after setContentView in onCreate.
     */
    private val drawerLayout: DrawerLayout get() = findViewById(R.id.drawer_layout)

    override fun enableSwipeForDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun disableSwipeForDrawer() {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer closed and ignores swipes until
        // enableSwipeForDrawer unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /** An open drawer closes first; then the current screen may use the back key itself. */
    override fun onBackPressed() {
        // The drawer sits at the end edge, so Gravity.END is checked and closed; that press is
        // then consumed.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END)
            return
        }
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        val current = navHost?.childFragmentManager?.primaryNavigationFragment
        // The primary navigation fragment gets the press only if it implements OnBackPressed, and
        // the default back handling runs only when it returns false.
        if ((current as? OnBackPressed)?.onBackPressed() == true) return
        super.onBackPressed()
    }

    companion object {
        private const val TAG_AUTO_MODE = "autoModeDialogFragment"
        private const val TAG_PODCAST = "podcastDialogFragment"
    }
}
