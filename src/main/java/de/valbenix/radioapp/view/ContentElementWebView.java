/*
 * WebView that keeps a fixed placeholder height until its page has loaded. setInitialHeight
 * converts a dp hint to pixels. onMeasure substitutes that height while waiting or while the
 * measured height is 0. When setWebViewClient is given a ValbeNixWebViewClient, it registers a
 * one-time callback that ends the wait and requests a new layout; with any other client the flag
 * is left as it was.
 */
package de.valbenix.radioapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.valbenix.radioapp.web.client.ValbeNixWebViewClient;

public class ContentElementWebView extends WebView {

    private int initialHeight;
    /**
     * True from setting a ValbeNixWebViewClient until its onPageLoaded callback runs.
     */
    private boolean waitForPageLoadedCallback;
    private float density;


    public ContentElementWebView(Context context) {
        super(context);
        init();
    }

    public ContentElementWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentElementWebView(Context context, AttributeSet attrs, int deStyleAttr) {
        super(context, attrs, deStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ContentElementWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        density = getDensity();
        setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
    }

    private float getDensity(){
        return getResources().getDisplayMetrics().density;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // bis die Seite geladen ist, wird die initiale Höhe verwendet
        if (waitForPageLoadedCallback || getMeasuredHeight() == 0) {
            // Keeps the measured width and replaces only the height.
            setMeasuredDimension(getMeasuredWidth(), initialHeight);
        }
    }

    public int getInitialHeight() {
        return initialHeight;
    }

    public void setInitialHeight(int hintHeight) {
        // The hint is in dp: 200 at density 2.0 gives 400 px. The cast truncates, so 101 at
        // density 1.5 gives 151.
        hintHeight = (int) (hintHeight * density);
        this.initialHeight = hintHeight;
        // Re-measure so the new placeholder height takes effect at once.
        requestLayout();
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        if (client instanceof ValbeNixWebViewClient) {
            waitForPageLoadedCallback = true;
            final ValbeNixWebViewClient valbeNixWebViewClient = (ValbeNixWebViewClient) client;
            valbeNixWebViewClient.addCallback(new ValbeNixWebViewClient.Callback() {

                @Override
                public void onPageLoaded() {
                    waitForPageLoadedCallback = false;
                    requestLayout();
                    // Removes itself, so the wait ends only on the first load; a later
                    // setWebViewClient registers a fresh callback.
                    valbeNixWebViewClient.removeCallback(this);
                }
            });
        }
    }

}
