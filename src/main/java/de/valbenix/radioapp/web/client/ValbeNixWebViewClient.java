/*
 * Routes link navigation in a WebView through OpenLinkUtil and notifies registered callbacks when
 * a page finishes loading. The host activity is held weakly, so the client never keeps it alive.
 * Once the activity is gone, no URL is handed off and the WebView does not load it itself.
 */
package de.valbenix.radioapp.web.client;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.OpenLinkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ValbeNixWebViewClient extends WebViewClient {

    private final List<Callback> callbacks = new ArrayList<>();
    private final WeakReference<Activity> activityWeakReference;
    /**
     * Passed unchanged to OpenLinkUtil.open on every navigation. It starts as true.
     */
    private boolean openAllExternal;

    public ValbeNixWebViewClient(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.openAllExternal = true;
    }

    public boolean isOpenAllExternal() {
        return openAllExternal;
    }

    public void setOpenAllExternal(boolean openAllExternal) {
        this.openAllExternal = openAllExternal;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("WebViewClient", "OPEN URL: " + url);

        // Returning true tells the WebView not to load the URL itself. OpenLinkUtil's result
        // decides that, and with no activity every navigation is suppressed.
        final Activity activity = activityWeakReference.get();
        if (activity != null) {
            return OpenLinkUtil.open(activity, url, openAllExternal);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Walks the list by index. A callback added twice runs twice, and null entries passed to
        // addCallback are skipped here. removeCallback drops only one occurrence.
        for (int i = 0; i < callbacks.size(); i++) {
            final Callback callback = callbacks.get(i);
            if (callback != null) {
                callback.onPageLoaded();
            }
        }
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public interface Callback {
        void onPageLoaded();
    }

}
