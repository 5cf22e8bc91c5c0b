/*
 * Hosts a BannerFrameView that loads an ad for the bound element's advertisement category and
 * registers it with the ViewHolderController for lifecycle callbacks. Binding again with an equal
 * category returns early, so a loaded banner is not reloaded. When the frame reports no banner or
 * a failed load, the holder drops its element and its callbacks, then posts a notice to the
 * controller that there is no ad banner.
 */
package de.valbenix.radioapp.article.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.advertisement.banner.IBannerViewCallbacks;
import de.valbenix.radioapp.article.interfaces.ViewHolderController;
import de.valbenix.radioapp.domain.model.content.BannerContentElement;
import de.valbenix.radioapp.util.Log;

public class BannerViewHolder extends ContentElementViewHolder<BannerContentElement> implements IBannerViewCallbacks {

    private static final String TAG = "BannerViewHolder";

    private final BannerFrameView bannerFrameView;

    /**
     * Null before the first bind and after release, so the next bind after either of these loads a
     * banner.
     */
    private BannerContentElement contentElement;

    public BannerViewHolder(View itemView) {
        super(itemView);
        bannerFrameView = (BannerFrameView) itemView.findViewById(R.id.banner_frame_view);
    }

    @Override
    public void bind(@NonNull BannerContentElement contentElement) {

        //avoid reloading banner with same category
        if (isEqualCategory(contentElement))
            return;

        if (this.contentElement != null)
            Log.e(TAG, "BannerViews cannot be recycled. Check what is wrong if code reaches here");

        // Callbacks are set before load is called, so any result reported by the load reaches this
        // holder.
        bannerFrameView.setBannerViewCallbacks(this);

        this.contentElement = contentElement;

        bannerFrameView.setAdvertisementCategory(contentElement.getAdvertisementCategory());
        bannerFrameView.load(itemView.getContext());
        // The frame is registered with the controller attached to this holder, so it receives
        // lifecycle callbacks.
        getViewHolderController().registerForLifecycleCallbacks(bannerFrameView);
    }

    /**
     * Returns true only when an element is held and the new element's category is non-null and
     * equal to it. For example, held "a" and new "a" gives true, while a null new category or no
     * held element gives false and the banner loads.
     */
    private boolean isEqualCategory(BannerContentElement advertisementContentElement) {
        boolean isEqual = false;
        if (contentElement != null) {
            if (advertisementContentElement != null && advertisementContentElement.getAdvertisementCategory() != null) {
                isEqual = advertisementContentElement.getAdvertisementCategory()
                        .equals(contentElement.getAdvertisementCategory());
            }
        }
        return isEqual;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onNoBannerToDisplay() {
        release();
        notifyAdapterNoBannerOnPost();
    }

    @Override
    public void onAdFailedToLoad() {
        release();
        notifyAdapterNoBannerOnPost();
    }

    private void notifyAdapterNoBannerOnPost() {
        final BannerViewHolder holder = this;
        // Posting moves the controller notice to the view's message queue, so it runs after the
        // banner callback has returned.
        itemView.post(() -> holder.notifyAdapterNoBanner());
    }

    private void notifyAdapterNoBanner() {
        final ViewHolderController viewHolderController = getViewHolderController();
        if (viewHolderController != null) {
            viewHolderController.onNoAdBanner();
        }
    }

    /**
     * Clearing the element lets a later bind with the same category load again. Removing the
     * callbacks stops this frame from reporting to the holder.
     */
    private void release() {
        contentElement = null;
        bannerFrameView.setBannerViewCallbacks(null);
    }

}
