package com.bumptech.glide.annotation.compiler;

/**
 * Contains the index of the set of {@link com.bumptech.glide.annotation.GlideExtension}s, including
 * {@link com.bumptech.glide.annotation.GlideOption}s and {@link
 * com.bumptech.glide.annotation.GlideType}s, used during Glide's annotation processing step.
 */
@Index(
  extensions = {
    "de.ralnelin.android.appstore.internal.glide.ValbeNixGlideExtension"
  }
)
public class GlideIndexer_GlideExtension_de_ralnelin_android_appstore_internal_glide_ValbeNixGlideExtension {
}
