package de.garmemex.hitradioffh.chromecast

import android.content.Context
import android.os.Bundle

import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

/**
 * Cast button provider whose device chooser uses the light media router theme.
 */
class MediaRouteActionProviderThemeLight(context: Context) : MediaRouteActionProvider(context) {
    init {
        dialogFactory = object : MediaRouteDialogFactory() {
            override fun onCreateChooserDialogFragment(): MediaRouteChooserDialogFragment =
                ChooserDialogFragmentThemeLight()
        }
    }

    /** A named class with a public no-argument constructor, so the fragment manager can re-create it. */
    class ChooserDialogFragmentThemeLight : MediaRouteChooserDialogFragment() {
        override fun onCreateChooserDialog(context: Context, savedInstanceState: Bundle?): MediaRouteChooserDialog =
            MediaRouteChooserDialog(context, androidx.mediarouter.R.style.Theme_MediaRouter_Light)
    }
}
