/*
 * Glide failure callback that prints the exception's stack trace and ignores null.
 */
package de.garmemex.hitradioffh.player

import com.bumptech.glide.load.engine.GlideException

object GlideExceptionPrinter : (GlideException?) -> Unit {
    override fun invoke(e: GlideException?) {
        e?.printStackTrace()
    }
}
