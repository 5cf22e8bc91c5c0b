/*
 * Delegates to the fragment's startAutoMode with false, from a suspend entry point.
 */
package de.garmemex.hitradioffh.player

class ShowCarModeCoroutine(private val fragment: PlayerFragment) {
    suspend fun run() {
        fragment.startAutoMode(false)
    }
}
