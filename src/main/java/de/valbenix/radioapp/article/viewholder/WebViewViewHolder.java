/*
 * Loads the URL of a web-view content element into a ContentElementWebView set up by an injected
 * presenter. The view's tag holds the last loaded URL, so binding an element with the same URL
 * again leaves the page as it is.
 */
package de.valbenix.radioapp.article.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.domain.model.content.WebViewContentElement;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.util.ContextUtil;
import de.valbenix.radioapp.view.ContentElementWebView;
import de.valbenix.radioapp.web.WebViewPresenter;

import javax.inject.Inject;

public class WebViewViewHolder extends ContentElementViewHolder<WebViewContentElement> {

    @Inject protected WebViewPresenter webViewPresenter;
    private final ContentElementWebView webView;
    private static final String TAG = "WebViewViewHolder";

    public WebViewViewHolder(View itemView) {
        super(itemView);
        ActivityComponent activityComponent = ContextUtil.getActivityComponentFromView(itemView);
        if (activityComponent != null) {
            // Must run before initView below, which uses the injected presenter.
            activityComponent.inject(this);
        }
        webView = (ContentElementWebView) itemView.findViewById(R.id.content_element_webView);
        webViewPresenter.initView(webView);
    }

    @Override
    public void bind(@NonNull WebViewContentElement contentElement) {
        // A null URL, or one equal to the tag, skips the whole block; a recycled holder rebound to
        // the same URL, for example, does not reload.
        if (contentElement.getUrl() != null && !contentElement.getUrl().equals(webView.getTag())) {
            webView.setTag(contentElement.getUrl());
            // Set on the presenter before loading, so link handling follows this element.
            webViewPresenter.setOpenLinksExternal(contentElement.isLinkTargetExternal());
            int initialHeight = contentElement.getInitialHeight();
            // Zero or negative heights leave the view's height setting untouched.
            if (initialHeight > 0) {
                webView.setInitialHeight(initialHeight);
            }
            webView.loadUrl(contentElement.getUrl());
            // Registration happens only when a new URL is loaded, not on every bind.
            getViewHolderController().registerForLifecycleCallbacks(webView);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
