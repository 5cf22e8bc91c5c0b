package de.ralnelin.android.appstore.internal.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * {@link com.bumptech.glide.RequestManager} extension for the App. Provides a type-safe API that
 * returns {@link GlideRequest} instead of {@link com.bumptech.glide.RequestBuilder}.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // The cast holds because the base method returns this same instance.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // The same holds here: the base method returns this instance, so the cast cannot fail.
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every builder created here is a GlideRequest. The typed methods below rely on this,
        // since the base class builds its requests through as().
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * Wraps request options that are not {@link GlideOptions} into {@link GlideOptions}.
     *
     * @param requestOptions Requestoptions
     * @see RequestManager#setRequestOptions(RequestOptions)
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Stored default options are always GlideOptions. Any other RequestOptions are copied onto
        // a fresh GlideOptions with apply().
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // Safe cast: the base asBitmap() goes through the overridden as().
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }


    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload builds on asDrawable(), which yields a GlideRequest, so the
        // Drawable-typed cast holds.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        // This overload is deprecated in the base class and, unlike the others, is not marked
        // @NonNull.
        return (GlideRequest<Drawable>) super.load(url);
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
        return (GlideRequest<Drawable>) super.load(bytes);
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<File> downloadOnly() {
        // Download requests also go through as(), so they too return GlideRequest instances.
        return (GlideRequest<File>) super.downloadOnly();
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    /**
     * Uses {@link GlideRequest} to make new request, instead of {@link com.bumptech.glide.RequestBuilder}
     * {@inheritDoc}
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

}
