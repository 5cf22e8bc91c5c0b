/*
 * Shows a text element as styled HTML in a web view, with its visible date in a separate text
 * view. The presenter is injected from the activity component found for the item view and then
 * configures the web view once, at construction.
 */
package de.valbenix.radioapp.article.viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.domain.model.content.TextContentElement;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.util.ContextUtil;
import de.valbenix.radioapp.util.view.TextViewUtil;
import de.valbenix.radioapp.view.StyleableWebView;
import de.valbenix.radioapp.web.WebViewPresenter;

import javax.inject.Inject;

public class TextAsWebViewViewHolder extends ContentElementViewHolder<TextContentElement> {

    private final StyleableWebView contentWebView;
    @Inject protected WebViewPresenter webViewPresenter;

    private TextView visibleDateTextView;

    public TextAsWebViewViewHolder(View itemView) {
        super(itemView);
        ActivityComponent activityComponent = ContextUtil.getActivityComponentFromView(itemView);
        if (activityComponent != null) {
            // Injection has to come before initView below, which uses the injected presenter.
            activityComponent.inject(this);
        }

        visibleDateTextView = (TextView) itemView.findViewById(R.id.detail_visibleDate);
        contentWebView = (StyleableWebView) itemView.findViewById(R.id.detail_content_webView);
        webViewPresenter.initView(contentWebView);

    }

    @Override
    public void bind(@NonNull TextContentElement contentElement) {
        final String visibleDate = contentElement.getVisibleDate();
        TextViewUtil.setHtmlTextOrHideView(visibleDateTextView, visibleDate);

        // Styles and content both come from the element and are handed to the web view in one
        // call.
        contentWebView.loadContent(contentElement.getStylesForWebViewMode(), contentElement.getContent());

        // Runs on every bind, after the content has been handed to the web view.
        getViewHolderController().registerForLifecycleCallbacks(contentWebView);
    }
}
