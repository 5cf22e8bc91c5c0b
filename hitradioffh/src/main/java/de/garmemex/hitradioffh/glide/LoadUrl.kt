/*
 * Loads the image at a URL into this ImageView through Glide and reports the outcome through two
 * optional callbacks. A RequestListener wraps the callbacks. Each of its methods returns false, so
 * Glide still finishes the request the usual way after the callback has run.
 */
package de.garmemex.hitradioffh.glide

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads the image at url into this view with Glide; onSuccess or onError follow the load. The
 * placeholder shows while it loads.
 */
fun ImageView.loadUrl(
    url: String?,
    onSuccess: (() -> Unit)? = null,
    onError: ((GlideException?) -> Unit)? = null,
    placeholderDrawable: Drawable? = null
) {
    // Glide.with(this) binds the request to the lifecycle of the view's host, so the load is
    // cleared when that host is destroyed.
    Glide.with(this)
        .load(url)
        .placeholder(placeholderDrawable)
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                onError?.invoke(e)
                // Returning false lets Glide go on with its default failure handling instead of
                // treating the failure as consumed.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                onSuccess?.invoke()
                // False lets Glide set the drawable on the target itself.
                return false
            }
        })
        .into(this)
}
