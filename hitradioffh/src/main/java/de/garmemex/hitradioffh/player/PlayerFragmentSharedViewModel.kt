/*
 * Resolves PlayerFragmentViewModel from Koin in the store owner returned by from, so every caller
 * using the same owner gets one shared instance.
 */
package de.garmemex.hitradioffh.player

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class PlayerFragmentSharedViewModel(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val from: () -> ViewModelStoreOwner,
    private val parameters: (() -> ParametersHolder)?
) : () -> PlayerFragmentViewModel {

    override fun invoke(): PlayerFragmentViewModel {
        // Qualifier and parameters are passed straight into the Koin lookup.
        return fragment.getSharedViewModel<PlayerFragmentViewModel>(qualifier, from, parameters = parameters)
    }

}
