package de.garmemex.hitradioffh.player

import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.DisplayCutout
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.MediaRouteActionProviderThemeLight
import de.garmemex.hitradioffh.main.DrawerRemoteControl
import de.garmemex.hitradioffh.menu.api.TabItem
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackPlayerIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback, VideoCaptureCallback {

    private var isInChromecastVideoMode = false
    internal var isInPodcastMode = false
    private lateinit var mMediaRouteButton: MediaRouteButton

    // Top safe inset of notch devices in dp, based on the display cutout or the status bar height
    @Volatile
    private var safeAreaInsetTop = 0f
    /**
     * Status bar height in pixels; stays 0 if the system dimension is not found.
     */
    private var statusBarHeight = 0

    // Items of the bottom tab menu
    internal var tabMenuItems: List<TabItem>? = null

    // Set's how the colors of the status bar text should be displayed (black or white text)
    internal var isStatusBarTextColorBlack = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("PlayerFragment/onViewCreated")
        Timber.d("LifeCycle :: onViewCreated = ${savedInstanceState?.size()}")

        super.onViewCreated(view, savedInstanceState)

        val window = requireActivity().window
        val decorView = window?.decorView
        decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

        // Setze Id von ViewPager RecyclerView
        val viewPager : ViewPager2 = this@PlayerFragment.requireView().findViewById(R.id.viewPager)
        // Gives the ViewPager2's inner RecyclerView a fixed id so it can be looked up by that id.
        for (child in viewPager.children) {
            if (child is RecyclerView) {
                child.id = R.id.ffhViewPagerRecyclerView
                Timber.d("ViewPager - RecyclerView Id = " + child.id)
            }
        }

        // The saved WebView history is restored only on recreation and cleared on both paths, so
        // it is applied at most once and never carried into a fresh start.
        if(savedInstanceState != null) {
            // Restore the WebView history saved before the view was recreated
            val webViewHistory = playerFragmentViewModel.webViewHistory
            if (!webViewHistory.isEmpty) {
                var webView: WebView? = requireView().findViewById(R.id.webView)
                webView?.restoreState(webViewHistory)
            }
            playerFragmentViewModel.clearWebViewHistory()
        } else {
            playerFragmentViewModel.clearWebViewHistory()
        }
        // Calculate statusbar offset for notch devices
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the system dimension does not exist; the guideline then
        // falls back to 24 dp.
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
            Timber.d("StatusBar - height = " + statusBarHeight)
            val statusBarGuideline = requireView().findViewById<Guideline>(R.id.topStartOfFullPlayer)
            statusBarGuideline.setGuidelineBegin(statusBarHeight)
        } else {
            val statusBarGuideline = requireView().findViewById<Guideline>(R.id.topStartOfFullPlayer)
            statusBarGuideline.setGuidelineBegin(convertDpToPixel(24))
        }

        // Reduktion der Safe Insets Area bei Notch Devices auf Basis des Densitys
        val rootView: View? = requireActivity().window?.decorView
        if (rootView != null) {
            // Window insets are only reliable once the decor view has been laid out; otherwise the
            // inset is read after the next layout pass.
            if (ViewCompat.isLaidOut(rootView) && !rootView.isLayoutRequested()) {
                // Nur Android 9.0 / API 28 oder größer
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val displaycutout: DisplayCutout? =
                        requireActivity().window?.decorView?.rootWindowInsets?.displayCutout
                    val dens = resources.displayMetrics.density
                    // Converts the top inset from pixels to dp; with no cutout the status bar
                    // height is used instead. Example: 96 px at density 3.0 gives 32 dp.
                    safeAreaInsetTop = ((displaycutout?.safeInsetTop ?: statusBarHeight) / dens)
                    Timber.d("DisplayCutout - Notch :: Safe inset top = " + displaycutout?.safeInsetTop)
                    Timber.d("DisplayCutout - Notch ::  Density = " + resources.displayMetrics.density)
                }
            } else {
                rootView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removed first so the inset is computed only once, not on every later
                        // layout change.
                        v.removeOnLayoutChangeListener(this)

                        // Nur Android 9.0 / API 28 oder größer
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val displaycutout: DisplayCutout? =
                                requireActivity().window?.decorView?.rootWindowInsets?.displayCutout
                            val dens = resources.displayMetrics.density
                            safeAreaInsetTop =
                                ((displaycutout?.safeInsetTop ?: statusBarHeight) / dens)
                            Timber.d("DisplayCutout - Notch :: Safe inset top = " + displaycutout?.safeInsetTop)
                            Timber.d("DisplayCutout - Notch ::  Density = " + resources.displayMetrics.density)
                        }
                    }
                })
            }
        }

        // Position of the refresh indicator
        // Top = 0.12 --> Start-Position = 12% des Bildschirms
        var maxTop = (resources.displayMetrics.heightPixels * 0.12).toInt()
        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.webViewSwipeRefresh)
        if (refresh != null) {
            // Both offsets are pixels: on a 2000 px tall screen the indicator starts at 240 px and
            // ends at 288 px.
            refresh.setProgressViewOffset(true, maxTop, maxTop + 48)
        }

        // Modes are restored from the saved state on recreation and start as false otherwise.
        isInPodcastMode = if (savedInstanceState != null) {
            // If the view is being recreated after a screen rotation, we have to restore the mode
            savedInstanceState.getBoolean("IS_IN_PODCAST_MODE")
        } else {
            false
        }
        isInChromecastVideoMode = if (savedInstanceState != null) {
            // If the view is being recreated after a screen rotation, we have to restore the mode
            savedInstanceState.getBoolean("IS_IN_VIDEO_MODE")
        } else {
            false
        }

        // Podcast mode takes precedence; video mode is only started when podcast mode was not
        // restored.
        if (isInPodcastMode) {
            Timber.d("onViewCreated: isInPodcastMode true -> doOnStartPodcastMode")
            doOnStartPodcastMode()
        }
        // Wenn podcast noch nicht auf true gesetzt war
        else if (isInChromecastVideoMode) {
            doOnStartVideoMode()
        }

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // Initialize the Cast button
        CastButtonFactory.setUpMediaRouteButton(requireContext(), requireView().findViewById(R.id.media_route_button))

        val bottomNavigation = requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)
        bottomNavigation?.elevation = 0f

        // Tabs are filled right away when items already exist; otherwise the menu is loaded off
        // the main thread and the buttons are updated on the UI scope afterwards, with an empty
        // list if items are still null.
        if(tabMenuItems.isNullOrEmpty().not()) {
            // Wir haben schon Tab Menu Items, deswegen können die Tabs bzw. Bottom Navigation jetzt gefüllt werden.
            updateTabMenuButtons(tabMenuItems ?: emptyList())
        }
        else {
            Timber.e("TabMenu - No Tab Menu Items... Load Now!")
            // Tab Menu laden und danach die Tabs im UI Scope aktualisieren
            lifecycleScope.launch(Dispatchers.IO) {
                playerFragmentViewModel.loadTabsMenu(requireContext())
                uiScope.launch {
                    updateTabMenuButtons(tabMenuItems ?: emptyList())
                }
            }
        }

        val artworkImageView = view.findViewById<ImageView>(R.id.autoModeImageView)
        artworkImageView?.setOnClickListener {
            val viewPager = this@PlayerFragment.requireView().findViewById<ViewPager2>(R.id.viewPager)
            (viewPager?.adapter as? StationAdapter)?.let { adapter ->
                val currentPosition = adapter.convertCurrentItemToStationListPosition(this@PlayerFragment.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
                // The ViewPager position is converted to a station list position before it indexes
                // into the stations.
                trackPlayerIcon((activity?.application as App).tracker, "Auto Modus", adapter.stations[currentPosition].name)
            }
            startAutoMode(true)
        }
        // The static auto mode button for testing in emulator
        val staticAutoModeImageView = view.findViewById<View>(R.id.autoModeImageViewInvisible)
        staticAutoModeImageView?.setOnClickListener {
            startAutoMode(true)
        }

        // Navigation Methoden
        requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)
            ?.setOnItemSelectedListener { menuItem -> onTabItemSelected(menuItem) }
        requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)
            ?.setOnItemReselectedListener { menuItem -> onTabItemReselected(menuItem) }
        requireView().findViewById<SwipeRefreshLayout>(R.id.webViewSwipeRefresh)
            ?.setOnRefreshListener { onWebViewRefresh() }

        Timber.d("onViewCreated: artistTextView empty")
        requireView().findViewById<TextView>(R.id.artistTextView).text = ""
        requireView().findViewById<TextView>(R.id.songTitleTextView).text = ""
        requireView().findViewById<TextView>(R.id.stationNameTextView).text = ""
        requireView().findViewById<TextView>(R.id.miniPlayerArtist)?.text = ""
        requireView().findViewById<TextView>(R.id.miniPlayerTitle)?.text = ""
        requireView().findViewById<TextView>(R.id.miniPlayerStationName)?.text = ""

        requireView().findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = true
        requireView().findViewById<ViewPager2>(R.id.viewPager).isNestedScrollingEnabled = true

        requireView().findViewById<ImageSwitcher>(R.id.artistImageView)
            .setFactory { createArtistImageView() }

        // Fade in of the artist image; the fake image view is hidden once the new image is shown
        val fadeIn = AlphaAnimation(0f, 1f)
        // Once the 900 ms fade-in ends, the placeholder image is cleared and hidden so only the
        // switcher's image remains.
        fadeIn.duration = 900L
        fadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.setImageDrawable(null)
                requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}
        })
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).inAnimation = fadeIn
        // Both artist image views start hidden until an artist image is shown.
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.GONE

        // The artist bottom background stays visible only in landscape.
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<View>(R.id.artistBottomBackground).visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.artistCopyrightWrapper).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.artistCopyright).visibility = View.GONE

        val statusBarColor = ContextCompat.getColor(requireContext(), R.color.statusBar)
        // A transparent status bar plus the fullscreen layout flags set above lets the content
        // draw behind the status bar.
        requireActivity().window.statusBarColor = Color.TRANSPARENT
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Black status bar text is chosen for a light status bar color; after recreation the saved
        // choice wins, defaulting to the computed one.
        val isLightStatusBarColor = !isDark(statusBarColor)
        isStatusBarTextColorBlack = isLightStatusBarColor
        if (savedInstanceState != null) {
            isStatusBarTextColorBlack = savedInstanceState.getBoolean("IS_STATUS_BAR_TEXT_BLACK", isLightStatusBarColor)
        }
        if (isStatusBarTextColorBlack) {
            showLightStatusBar()
        } else {
            showDarkStatusBar()
        }

        Timber.d("WebViewURL - check for SwitchToWeb: onViewCreated")
        checkForSwitchToWebContent()

        // Paging by swipe ends disabled here, after the web content check.
        requireView().findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false

        Timber.d("onCreateView/setting transparent black for miniplayer")
        if (activity is DrawerRemoteControl) {
            (activity as DrawerRemoteControl).enableSwipeForDrawer()
        }

        // The full player is reopened only when it was open before recreation.
        if (savedInstanceState?.getBoolean("IS_IN_FULLPLAYER_MODE", false) == true) {
            requireView().findViewById<ImageButton>(R.id.heartButton).visibility = View.INVISIBLE
            openFullScreenPlayer()
        }

        // The presence of the key, whatever its value, marks a recreated view: the view state is
        // re-emitted and the rate sheet is shown only on a fresh start.
        if (savedInstanceState?.get("IS_IN_FULLPLAYER_MODE") != null) {
            Timber.d("onViewCreated: after rotate")
            playerFragmentViewModel.emitViewState()
        } else {
            showRateSheetIfRequired(sharedPrefs)
        }

        addCastObservers()

        mMediaRouteButton = view.findViewById(de.ellefen.app.android.radio.hitradioffh.R.id.media_route_button)
        mMediaRouteButton.setDialogFactory(MediaRouteActionProviderThemeLight(requireContext()).dialogFactory)
        CastButtonFactory.setUpMediaRouteButton(requireContext(), mMediaRouteButton)
    }

}
