package de.valbenix.radioapp.article.interfaces;

import android.view.View;
import android.webkit.WebView;

import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.article.RegioAdapter;

/**
 * Callbacks from view holders to their host. The presenters hand one instance to every holder they
 * create.
 */
public interface ViewHolderController {

    /**
     * Return an instance of {@link RegioAdapter.ClickHandler}
     * @return
     */
    RegioAdapter.ClickHandler getRegioClickHandler();

    /**
     * Register the given web view to subscribe the lifecycle events
     * @param webView
     */
    void registerForLifecycleCallbacks(WebView webView);

    /**
     * Register the given banner to subscribe the lifecycle events
     * @param bannerFrameView
     */
    void registerForLifecycleCallbacks(BannerFrameView bannerFrameView);

    /**
     * Takes any item, so the implementation has to check its type. AdapterController's version
     * takes a NewsTopic.
     */
    void openArticle(Object item);

    void scrollToItem(final int position, final int offset);

    void scrollToItem(int position);

    void onNoAdBanner();

    /**
     * Handle a content item click.
     * @param view
     */
    void onItemClicked(View view, Object item);
}
