/*
 * Supplies the default view-model factory of a navigation back-stack entry, reading the entry
 * through its Lazy only when invoked.
 */
package de.garmemex.hitradioffh.player

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry

import kotlin.Lazy

internal class PlayerFragmentBackStackFactory(
    private val backStackEntryDelegate: Lazy<NavBackStackEntry>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        backStackEntryDelegate.value.defaultViewModelProviderFactory
}
