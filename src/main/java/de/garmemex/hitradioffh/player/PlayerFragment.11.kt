package de.garmemex.hitradioffh.player

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.menu.api.TabItem
import de.garmemex.hitradioffh.menu.view.TabMenuLayout
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackPlayerIcon
import de.garmemex.hitradioffh.tracking.trackTabBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback,
    PictureCaptureCallback, VideoCaptureCallback {

    var tabMenuItems: List<TabItem>? = null
    private val uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    private val tabMenuViewIds: MutableMap<String, Int> = mutableMapOf()
    private val tabMenuClickListener = View.OnClickListener { view ->
        onTabMenuClick(view)
    }

    /**
     * The auto mode dialog opens even when the pager has no StationAdapter; only the tracking call
     * is skipped then.
     */
    private fun onAutoModeSelected(view: View) {
        val adapter = requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter
            ?.let { it as? StationAdapter }

        adapter?.let {
            // Maps the pager's current item to an index into stations, so the tracked name matches
            // the visible station.
            val stationPosition = it.convertCurrentItemToStationListPosition(
                requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem
            )

            (activity?.application as App).tracker.trackPlayerIcon("Auto Modus", it.stations[stationPosition].name)
        }

        startAutoMode(true)
    }

    private fun onTabItemSelected(item: MenuItem): Boolean {
        Timber.d("TabMenu - onTabItemSelected :: ${item.title}")
        val tabItem = getTabItemFromViewId(item.itemId)
        val tracker = (activity?.application as App).tracker
        if (tabItem != null) {
            tracker.trackTabBar(tabItem.tabKey)
        }
        if (tabItem?.url?.startsWith("http") == true) {
            item.isChecked = true

            if (tabItem.enableAds) {
                showInterstitial()
            }

            // Posting the progress update queues it behind the current main-thread work, so
            // onChangeWebView below is issued before the bar becomes visible.
            requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                showWebViewProgress()
            }

            getPlayerFragmentViewModel().onChangeWebView(tabItem.url)
        } else if (tabItem?.url?.startsWith("smarturl") == true && tabItem.url.split("//")[1].equals(
                "showMenu",
                ignoreCase = true
            )
        ) {
            // "smarturl://showMenu" opens the navigation drawer
            miscCallbacks.openDrawer()
        }

        // The item is checked manually above, so the selection itself is not consumed
        return false
    }

    private fun showWebViewProgress() {
        requireView().findViewById<ProgressBar>(R.id.webViewProgress)?.visibility = View.VISIBLE
    }

    private fun onTabItemReselected(item: MenuItem) {
        Timber.d("TabMenu - onTabItemReselected :: ${item.title}")

        val tabItem = getTabItemFromViewId(item.itemId)
        val tracker = (activity?.application as App).tracker
        if (tabItem != null) {
            tracker.trackTabBar(tabItem.tabKey)
        }
        if (tabItem != null) {
            val webView = requireView().findViewById<WebView>(R.id.webView)
            // StringUtils.equals is null-safe. When the tab's url is already loaded, the page is
            // scrolled to the top instead of being loaded again.
            if (StringUtils.equals(tabItem.url, webView.url)) {
                Timber.d("TabMenu - onTabItemReselected :: scrollToTop")
                webView.post { scrollWebViewToTop() }
            } else if (tabItem.url.startsWith("http")) {
                if (tabItem.enableAds) {
                    showInterstitial()
                }

                getPlayerFragmentViewModel().onChangeWebView(tabItem.url)
            } else if (tabItem.url.startsWith("smarturl") && tabItem.url.split("//")[1].equals(
                    "showMenu",
                    ignoreCase = true
                )
            ) {
                miscCallbacks.openDrawer()
            }
        }
    }

    private fun scrollWebViewToTop() {
        requireView().findViewById<WebView>(R.id.webView).scrollTo(0, 0)
    }

    private fun onWebViewRefresh() {
        Timber.d("Refresh - onRefresh()")
        getPlayerFragmentViewModel().onRefreshWebPage()
        requireView().findViewById<SwipeRefreshLayout>(R.id.webViewSwipeRefresh)?.isRefreshing =
            true
    }

    private fun createWebViewPlaceholder(): View {
        return ImageView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            adjustViewBounds = false
            cropToPadding = false
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

    }

    private fun startAutoMode(openViaPlayer: Boolean) {
        (activity as? MainHostActivity)?.openAutoModeDialogFragment(openViaPlayer)
    }

    private fun onTabMenuClick(view: View?) {
        if (view == null) return
        // Views whose tag is not a TabItem are ignored, so only views added by addTabItem react to
        // clicks.
        val clickedTabItem = view.tag as? TabItem ?: return

        (activity?.application as App).tracker.trackTabBar(clickedTabItem.tabKey)

        // The tab menu layout keeps the active tab view as its tag
        val isReselected = requireView().findViewById<TabMenuLayout>(R.id.tabMenuLayout)?.tag == view
        if (isReselected) {
            Timber.d("TabMenu - onTabItemReselected :: ${clickedTabItem.tabTitle}")

            val webView = requireView().findViewById<WebView>(R.id.webView)
            if (StringUtils.equals(clickedTabItem.url, webView.url)) {
                Timber.d("TabMenu - onTabItemReselected :: scrollToTop")
                webView.post { scrollWebViewToTopOnClick() }
            } else {
                Timber.d("TabMenu - onTabItemReselected :: load URL")
                if (clickedTabItem.url.startsWith("http")) {
                    if (clickedTabItem.enableAds) {
                        showInterstitial()
                    }

                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        showProgressOnLoad()
                    }

                    getPlayerFragmentViewModel().onChangeWebView(clickedTabItem.url)
                } else if (clickedTabItem.url.startsWith("smarturl") && clickedTabItem.url.split("//")[1].equals("showMenu", ignoreCase = true)) {
                    miscCallbacks.openDrawer()
                }
            }
        } else {
            Timber.d("TabMenu - onTabItemSelected :: ${clickedTabItem.tabTitle}")

            // Only http tabs become the active tab. A smarturl tab opens the drawer and leaves the
            // previous tab marked active.
            if (clickedTabItem.url.startsWith("http")) {
                if (clickedTabItem.enableAds) {
                    showInterstitial()
                }

                requireView().findViewById<TabMenuLayout>(R.id.tabMenuLayout)?.setActiveTab(view)

                requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                    showProgressOnSelect()
                }

                getPlayerFragmentViewModel().onChangeWebView(clickedTabItem.url)
            } else if (clickedTabItem.url.startsWith("smarturl") && clickedTabItem.url.split("//")[1].equals("showMenu", ignoreCase = true)) {
                miscCallbacks.openDrawer()
            }
        }
    }

    private fun scrollWebViewToTopOnClick() {
        requireView().findViewById<WebView>(R.id.webView).scrollTo(0, 0)
    }

    private fun showProgressOnLoad() {
        requireView().findViewById<ProgressBar>(R.id.webViewProgress)?.visibility = View.VISIBLE
    }

    private fun showProgressOnSelect() {
        requireView().findViewById<ProgressBar>(R.id.webViewProgress)?.visibility = View.VISIBLE
    }

    private fun updateTabMenuButtons(tabItemList: List<TabItem>) {
        Timber.d("TabMenu - updateTabMenuButtons :: ${tabItemList.size}")
        val bottomTabView = requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)
        val menu = bottomTabView?.menu

        if (menu != null) {
            // Keys are tab keys, so a duplicate tabKey keeps only the last generated id, and the
            // earlier item can no longer be looked up.
            tabMenuViewIds.clear()

            tabItemList.forEachIndexed { index, item ->
                val viewId = ViewCompat.generateViewId()
                tabMenuViewIds[item.tabKey] = viewId

                // The order is index + 1, so menu items keep the order of tabItemList.
                val menuItem = menu.add(0, viewId, index + 1, item.tabTitle)

                if (item.badge) {
                    requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)
                        ?.getOrCreateBadge(menuItem.itemId)?.isVisible = true
                }

                // The tab whose url equals app_launch_url starts checked, matching the page that
                // is loaded at launch.
                if (StringUtils.equals(item.url, getString(R.string.app_launch_url))) {
                    menuItem.isChecked = true
                }

                // Icons arrive asynchronously and are set on the menu item only when the bitmap is
                // ready. Until then the item has no icon from this list.
                Glide.with(requireContext()).asBitmap().load(item.icon)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            menuItem.icon = BitmapDrawable(resources, resource)
                        }

                        // Nothing is done on clear, so an icon that was already set stays on the
                        // item.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            }
        }

        val tabMenuLayout = requireView().findViewById<TabMenuLayout>(R.id.tabMenuLayout)

        if (tabMenuLayout != null) {
            // Existing tab views are removed first, so a repeated update replaces the tabs instead
            // of appending them.
            tabMenuLayout.removeAllViews()
            // This clears the ids generated for the bottom menu above, so when both views exist,
            // the map holds only the ids of the tab menu layout.
            tabMenuViewIds.clear()

            tabItemList.forEachIndexed { index, item ->
                val isActive = StringUtils.equals(
                    item.url, getString(
                        R.string.app_launch_url
                    )
                )
                val viewId = ViewCompat.generateViewId()

                tabMenuViewIds[item.tabKey] = viewId
                tabMenuLayout.addTabItem(item, viewId, index, tabMenuClickListener, isActive)
            }
        }
    }

    /**
     * Reverse lookup from a generated view id to its TabItem. Returns null if the id is unknown or
     * tabMenuItems is not set. If a tabKey is duplicated, associate keeps the last item.
     */
    private fun getTabItemFromViewId(viewId: Int): TabItem? {
        val tabKey = tabMenuViewIds.entries.find { it.value == viewId }?.key ?: return null
        val tabItems = tabMenuItems?.associate { it.tabKey to it } ?: return null

        return tabItems[tabKey]
    }

    private fun addCastObservers() {
        // These observers are bound to viewLifecycleOwner and are removed when the view is
        // destroyed.
        getPlayerFragmentViewModel().chromeCastState.observe(viewLifecycleOwner, ::onChromeCastStateChanged)
        getPlayerFragmentViewModel().castPlayerState.observe(viewLifecycleOwner, ::onCastPlayerStateChanged)
        getPlayerFragmentViewModel().metadataFromCast.observe(viewLifecycleOwner, ::onMetadataFromCastReceived)

        // collectLatest cancels the handling of a previous bookmark as soon as a newer one is
        // emitted. This collection runs in uiScope, not in viewLifecycleOwner's scope.
        uiScope.launch {
            getPlayerFragmentViewModel().castBookmark.collectLatest(::collectCastBookmark)
        }

        getPlayerFragmentViewModel().castVolume.observe(viewLifecycleOwner, ::onCastVolumeChanged)
    }

    private lateinit var miscCallbacks: MiscCallbacks
}
