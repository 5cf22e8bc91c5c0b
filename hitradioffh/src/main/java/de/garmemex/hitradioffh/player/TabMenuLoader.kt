/*
 * Fetches the tab items from the view model, stores them on the fragment, and rebuilds the tab
 * buttons from them, passing an empty list when they are null.
 */
package de.garmemex.hitradioffh.player

class TabMenuLoader(fragment: PlayerFragment) {
    private val fragment: PlayerFragment = fragment

    fun load() {
        val tabItems = fragment.playerFragmentViewModel.getTabItems(
            fragment.requireContext())
        fragment.tabMenuItems = tabItems

        fragment.updateTabMenuButtons(fragment.tabMenuItems ?: emptyList())
    }
}
