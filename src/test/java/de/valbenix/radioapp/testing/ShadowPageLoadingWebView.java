package de.valbenix.radioapp.testing;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView loads nothing and, unless told, calls none of the page-load callbacks, so
 * code that waits for WebViewClient.onPageFinished (the web banner hands its WebView to the frame
 * only then) never goes on. Here every page load (loadUrl, loadData, loadDataWithBaseURL) finishes as
 * on a device: onPageStarted, then onPageFinished, posted to the main looper. A "javascript:" URL runs in the page shown and loads
 * no page, as on a device. Registered for all tests in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowPageLoadingWebView extends ShadowWebView {

    public ShadowPageLoadingWebView() {
        performSuccessfulPageLoadClientCallbacks();
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && url.startsWith("javascript:")) {
            performNoPageLoadClientCallbacks();
            super.loadUrl(url, additionalHttpHeaders);
            performSuccessfulPageLoadClientCallbacks();
        } else {
            super.loadUrl(url, additionalHttpHeaders);
        }
    }
}
