/*
 * Declares the callbacks an adapter host supplies: a RegioAdapter click handler, lifecycle
 * registration for web views and banner frames, opening a NewsTopic article, and scrolling to a
 * position, optionally with an offset.
 */
package de.valbenix.radioapp.article.interfaces;

import android.support.annotation.NonNull;
import android.webkit.WebView;

import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.article.RegioAdapter;
import de.valbenix.radioapp.domain.model.NewsTopic;

public interface AdapterController {

    RegioAdapter.ClickHandler getRegioClickHandler();

    void registerForLifecycleCallbacks(WebView webView);

    void registerForLifecycleCallbacks(BannerFrameView bannerFrameView);

    void openArticle(@NonNull NewsTopic newsTopic);

    void scrollToItem(final int position, final int offset);

    void scrollToItem(int position);
}
