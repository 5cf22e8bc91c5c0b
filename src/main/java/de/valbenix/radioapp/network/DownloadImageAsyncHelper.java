/*
 * Loads remote images into ImageViews through Glide and can resize a view to match its drawable's
 * aspect ratio. The short overloads work out a size name from the view's tag or a default, pick
 * the URI and placeholder for that size from the ScaledImageVO, and pass everything on to the
 * seven-argument overload. That overload builds the request and loads it into a custom target
 * instead of the view directly. The target shows the placeholder and error drawables
 * center-cropped and starts a fresh load on failure while the device is online. The resize helpers
 * set the layout height from the measured width, and if the view is not yet measured they wait for
 * the next layout pass.
 */
package de.valbenix.radioapp.network;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.ralnelin.android.appstore.internal.glide.GlideRequest;
import de.ralnelin.android.logger.Log;
import de.valbenix.radioapp.internal.glide.listener.LoggingListener;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.util.NetworkUtil;
import de.valbenix.radioapp.util.OnGlobalLayoutUtil;

public class DownloadImageAsyncHelper {

    /**
     * The id must resolve to a view under parentView, because the next overload reads that view's
     * tag right away.
     */
    public static void loadImageAsync(final Context context, final View parentView, final int ivId, final ScaledImageVO imageVo, final String defaultImageSize) {
        final ImageView ivTarget = parentView.findViewById(ivId);

        loadImageAsync(context, ivTarget, imageVo, defaultImageSize);
    }

    public static void loadImageAsync(final Context context, final ImageView ivTarget, final ScaledImageVO imageVo, final String defaultImageSize) {
        // The size is resolved first because both the placeholder and the URI are chosen per size.
        final ScaledImageVO.ImageSize desiredImageSize = getDesiredImageSize(context, ivTarget, defaultImageSize);
        // 0 means no placeholder, since the seven-argument overload only applies resource ids
        // greater than 0.
        final int placeholderRessource = imageVo != null ? imageVo.getPlaceHolderResource(desiredImageSize) : 0;
        loadImageAsync(context, ivTarget, imageVo, desiredImageSize, placeholderRessource);
    }

    public static void loadImageAsync(final Context context, final ImageView ivTarget, final ScaledImageVO imageVo, final ScaledImageVO.ImageSize desiredImageSize, final int placeholderRessource) {
        // A null imageVo loads nothing and leaves the view's current image unchanged.
        if (imageVo != null) {

            final Uri imageUri = imageVo.getImageUri(desiredImageSize);

            loadImageAsync(context, ivTarget, imageUri, placeholderRessource);
        }
    }

    public static void loadImageAsync(final Context context, final ImageView ivTarget, final Uri newRequestUri, final int placeholderResource) {
        // Starts with no error resource and a retry count of 0, so this load gets the full set of
        // retries.
        loadImageAsync(context, ivTarget, newRequestUri, placeholderResource, 0, 0, true);
    }

    public static void loadImageAsync(final Context context, final ImageView ivTarget, final Uri newRequestUri, final int placeholderResource, boolean doResize) {
        loadImageAsync(context, ivTarget, newRequestUri, placeholderResource, 0, 0, doResize);
    }

    public static void loadImageAsync(final Context context, final ImageView ivTarget, final Uri newRequestUri, final int placeholderResource, final int errorResource, final int retryCount, final boolean doResize) {
        // The request is built from the application context rather than from the context that was
        // passed in.
        GlideRequest<Drawable> request = AppGlide.with(context.getApplicationContext())
                .asDrawable();

        // Resource ids of 0 or below count as "none", so Glide is given no placeholder or error
        // drawable in that case.
        if (placeholderResource > 0) {
            request = request.placeholder(placeholderResource);
        }
        if (errorResource > 0) {
            request = request.error(errorResource);
        }

        // A custom target is used instead of loading into the view, so the helper can set the
        // scale type and retry on failure.
        SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull final Drawable resource, @Nullable final Transition<? super Drawable> transition) {
                ivTarget.setImageDrawable(resource.getCurrent());
            }

            @Override
            public void onLoadStarted(@Nullable final Drawable placeholder) {
                // With no placeholder, the view keeps whatever it showed before until the load
                // finishes.
                if(placeholder != null)
                {
                    ivTarget.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivTarget.setImageDrawable(placeholder);
                    super.onLoadStarted(placeholder);
                }
            }

            @Override
            public void onLoadFailed(@Nullable final Drawable errorDrawable) {
                // retry up to three times while the device is online
                if (retryCount < 3 && DownloadImageAsyncHelper.isOnline(context)) {
                    // Each retry builds a new request with retryCount + 1. Traced from 0: the
                    // attempts at 0, 1 and 2 fail and retry, and at 3 the error branch runs, so
                    // there are at most four attempts. When offline, the error branch runs on the
                    // first failure.
                    DownloadImageAsyncHelper.loadImageAsync(context, ivTarget, newRequestUri, placeholderResource, errorResource, retryCount + 1, doResize);
                } else {
                    ivTarget.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // errorDrawable is null when no error resource was set, which clears the view.
                    ivTarget.setImageDrawable(errorDrawable);
                    final String tag = "GLIDE";
                    Log.d(tag, "Image could not be loaded. URL: " + (newRequestUri != null ? newRequestUri.toString() : " null "));
                }
            }
        };

        // The listener logs request events at DEBUG level under this class's simple name.
        request.load(newRequestUri)
                .listener(new LoggingListener<>(android.util.Log.DEBUG, DownloadImageAsyncHelper.class.getSimpleName()))
                .into(target);
    }

    public static boolean isOnline(final Context context) {
        return NetworkUtil.isConnectedOrConnecting(context);
    }

    /**
     * A non-blank tag takes precedence over defaultImageSize. For example, a tag of "  " is blank,
     * so the default is used. valueOf needs the exact enum constant name and throws
     * IllegalArgumentException otherwise, and a null default with no usable tag throws as well.
     */
    public static ScaledImageVO.ImageSize getDesiredImageSize(final Context context, final ImageView ivTarget, final String defaultImageSize) {
        String desiredImageSize = null;
        if (ivTarget.getTag() != null) {
            desiredImageSize = ivTarget.getTag().toString();
        }
        if (desiredImageSize == null || desiredImageSize.trim().isEmpty()) {
            desiredImageSize = defaultImageSize;
        }
        return ScaledImageVO.ImageSize.valueOf(desiredImageSize);
    }

    /**
     * A measured width of 0 means layout has not happened yet, so the resize is deferred to a
     * global layout callback.
     */
    protected static void resizeImageView(final ImageView ivTarget) {

        int width = ivTarget.getMeasuredWidth();

        if (width == 0) {
            ivTarget.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            final int width = ivTarget.getMeasuredWidth();
                            final int height = ivTarget.getMeasuredHeight();

                            DownloadImageAsyncHelper.setViewHeightByWidth(ivTarget, width);

                            // The listener removes itself so the resize runs only once, not on
                            // every later layout pass.
                            OnGlobalLayoutUtil.removeOnGlobalLayoutListener(ivTarget, this);
                        }
                    });
        } else {
            DownloadImageAsyncHelper.setViewHeightByWidth(ivTarget, width);
        }
    }

    /**
     * Sets the layout height to measuredWidth times intrinsicHeight / intrinsicWidth. For example,
     * a 400×300 drawable in an 800 px wide view gets a height of (int) (800 × 0.75) = 600. Without
     * a drawable the layout params are left untouched.
     */
    protected static void setViewHeightByWidth(final ImageView ivTarget, final int measuredWidth) {

        final Drawable drawable = ivTarget.getDrawable();

        if (drawable != null) {

            final double height = drawable.getIntrinsicHeight();
            final double width = drawable.getIntrinsicWidth();

            final double pictureProportion = height / width;

            final ViewGroup.LayoutParams params = ivTarget.getLayoutParams();

            final double heightCalulated = measuredWidth * pictureProportion;

            params.height = (int) heightCalulated;
            ivTarget.setLayoutParams(params);
        }
    }
}
