/*
 * Supplies view-model creation extras, using the caller's producer first and falling back to the
 * navigation back-stack entry's default extras.
 */
package de.garmemex.hitradioffh.player

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavBackStackEntry

import kotlin.Lazy

internal class PlayerFragmentBackStackExtras(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val backStackEntryDelegate: Lazy<NavBackStackEntry>
) : () -> CreationExtras {
    /**
     * The back-stack entry is only read when no producer was given or the producer returned null.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: backStackEntryDelegate.value.defaultViewModelCreationExtras
}
