/*
 * Marks the tab for a key as active in both the bottom navigation view and the tab menu layout, so
 * the two stay in step.
 */
package de.garmemex.hitradioffh.player

import com.google.android.material.bottomnavigation.BottomNavigationView

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.menu.view.TabMenuLayout

import timber.log.Timber

internal fun PlayerFragment.setActiveTabItem(tabKey: String) {
    Timber.d("TabMenu - setActiveTabItem :: $tabKey")
    // Does nothing for keys with no mapped id or a non-positive id; a missing view or menu item is
    // skipped.
    tabMenuViewIds[tabKey]
        ?.takeIf { it > 0 }
        ?.let { viewId ->

            requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)?.apply {
                menu.findItem(viewId)?.also { item ->
                    item.isChecked = true
                }
            }

            requireView().findViewById<TabMenuLayout>(R.id.tabMenuLayout)?.setActiveTabById(viewId)
        }
}
