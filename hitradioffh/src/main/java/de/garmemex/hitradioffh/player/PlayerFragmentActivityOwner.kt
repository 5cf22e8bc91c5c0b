/*
 * Hands the fragment's host activity to view-model lookups as their store owner, so they share
 * activity scope.
 */
package de.garmemex.hitradioffh.player

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

internal class PlayerFragmentActivityOwner(private val fragment: Fragment) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        // Throws if the fragment is detached or its activity does not own a view-model store.
        return fragment.activity as ViewModelStoreOwner
    }
}
