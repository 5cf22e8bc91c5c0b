package de.garmemex.hitradioffh.player

import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavBackStackEntry

class NavGraphStoreProvider(
    private val backStackEntry: Lazy<NavBackStackEntry>

) : () -> ViewModelStore {

    /**
     * The back stack entry is resolved lazily, on the first request for the store.
     */
    override fun invoke(): ViewModelStore {
        // Return the ViewModelStore associated with the Nav graph to
        // share the same ViewModel between multiple destinations
        return backStackEntry.value.viewModelStore
    }

}
