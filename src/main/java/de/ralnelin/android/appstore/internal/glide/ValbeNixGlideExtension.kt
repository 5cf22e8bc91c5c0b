/*
 * Marks an empty extension class for Glide's annotation processor; the private constructor
 * prevents instances.
 */
package de.ralnelin.android.appstore.internal.glide

import com.bumptech.glide.annotation.GlideExtension

@GlideExtension
class ValbeNixGlideExtension private constructor()
