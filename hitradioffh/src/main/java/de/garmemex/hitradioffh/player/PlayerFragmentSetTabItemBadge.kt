/*
 * Shows or hides the badge for a keyed tab in both the tab menu layout and the bottom navigation
 * view.
 */
package de.garmemex.hitradioffh.player

import com.google.android.material.bottomnavigation.BottomNavigationView

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.menu.view.TabMenuLayout

import timber.log.Timber

internal fun PlayerFragment.setTabItemBadge(tabKey: String, showBadge: Boolean) {
    Timber.d("TabMenu - setTabItemBadge :: $tabKey = $showBadge")
    // Keys with no mapped id, or an id of zero or less, are ignored, and requireView throws if the
    // fragment has no view.
    tabMenuViewIds[tabKey]
        ?.takeIf { it > 0 }
        ?.let { viewId ->
            requireView().findViewById<TabMenuLayout>(R.id.tabMenuLayout)?.updateBadgeForView(
                viewId,
                showBadge
            )

            if (showBadge) {
                // The badge is created on demand only when it must be shown.
                requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)?.getOrCreateBadge(
                    viewId
                )?.apply {
                    isVisible = true
                }
            } else {
                // getBadge returns null when no badge exists, so hiding never creates one.
                requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)?.getBadge(
                    viewId
                )?.apply {
                    isVisible = false
                }
            }
        }
}
