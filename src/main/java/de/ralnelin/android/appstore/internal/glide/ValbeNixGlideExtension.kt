package de.ralnelin.android.appstore.internal.glide

/**
 * The private constructor keeps this class from being instantiated from outside.
 */
class ValbeNixGlideExtension private constructor()
