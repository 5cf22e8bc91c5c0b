/*
 * Sets up Glide so that, when the application exposes a Dagger component, an OkHttp client is
 * injected into this module and Glide fetches every GlideUrl through it. The generated Glide entry
 * point is named AppGlide. Glide's own OkHttp integration module is excluded so it does not
 * register a competing loader for the same model and data types.
 */
package de.ralnelin.android.appstore.internal.glide

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.Excludes
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule

import de.valbenix.radioapp.internal.dagger.HasApplicationComponent

import java.io.InputStream

import javax.inject.Inject
import javax.inject.Named

import okhttp3.OkHttpClient

@GlideModule(glideName = "AppGlide")
@Excludes(OkHttpLibraryGlideModule::class)
class ValbeNixGlideModule : AppGlideModule() {

    /**
     * Set only by the inject call in registerComponents; because it is lateinit, reading it before
     * that throws.
     */
    @Inject
    @Named("default")
    lateinit var httpClient: OkHttpClient

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        context.applicationContext
        val applicationContext = context.applicationContext
        // If the application has no component, the replacement is skipped and Glide keeps its
        // built-in URL loader.
        if (applicationContext is HasApplicationComponent) {
            applicationContext.applicationComponent.inject(this)
            // Route Glide's URL loading through the injected OkHttp client
            registry.replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory(httpClient))
        }
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }
}
