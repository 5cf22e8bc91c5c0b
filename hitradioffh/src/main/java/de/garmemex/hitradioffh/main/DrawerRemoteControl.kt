package de.garmemex.hitradioffh.main

/**
 * A host whose navigation drawer a screen may lock (e.g. while the full-screen player is open).
 */
interface DrawerRemoteControl {
    fun enableSwipeForDrawer()
    fun disableSwipeForDrawer()
}
