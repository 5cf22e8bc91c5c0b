/*
 * Takes a bitmap loaded by Glide and sets it as a tab's menu item icon, wrapped in a drawable
 * built with the fragment's resources.
 */
package de.garmemex.hitradioffh.player

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MenuItem

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import timber.log.Timber

internal class PlayerFragmentTabIconTarget(
    private val menuItem: MenuItem,
    private val fragment: PlayerFragment
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(tabIcon: Bitmap, transition: Transition<in Bitmap>?) {
        Timber.d("TabMenu - onResourceReady for ${menuItem.title} :: $tabIcon")
        // The fragment's resources are read when the load finishes, which throws if the fragment
        // is no longer attached by then.
        menuItem.icon = BitmapDrawable(fragment.resources, tabIcon)
    }

    override fun onLoadCleared(placeholder: Drawable?) {

    }
}
