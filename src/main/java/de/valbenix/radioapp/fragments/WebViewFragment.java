/*
 * Shows one web page in a WebView, set up entirely from the fragment arguments read in onCreate:
 * the page address, a breadcrumb trail, a screen tracking id and an ad tracking id. onStart
 * preloads a back-navigation ad and rebuilds the host's breadcrumb. onCreateView inflates the
 * layout, enables JavaScript and records a screen view. onViewCreated hands the WebView to the
 * injected presenter before loading the address. The WebView is resumed, paused and destroyed
 * together with the fragment, and back presses step through its history before the host handles
 * them.
 */
package de.valbenix.radioapp.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.web.WebViewPresenter;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/** Fragment which extends from BaseFragment and shows a web view. */
public class WebViewFragment extends BaseFragment implements
        OnBackPressListener {

    private static final String TAG = WebViewFragment.class.getSimpleName();
    private WebView webView;
    /**
     * Stays null when there are no arguments or no URL entry; onViewCreated then loads nothing.
     */
    private String url = null;
    private List<BreadCrumbItemVO> breadCrumbItems;
    private String screenTrackingId;
    private String adTrackingId;
    
    /**
     * Filled by component.inject in injectFragment; the qualifier selects the presenter bound
     * under the name fragment.
     */
    @Inject
    @Named("fragment")
    protected WebViewPresenter webViewPresenter;
    
    @Override
    protected void injectFragment(ActivityComponent component) {
        super.injectFragment(component);
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Arguments are optional. Without them every argument field stays null, and each later use
        // handles that: tracking falls back to an empty id, the ad preload and breadcrumb are
        // skipped, and no page is loaded.
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("URL");
            breadCrumbItems = arguments.getParcelableArrayList("BREADCRUMB_LIST");
            screenTrackingId = arguments.getString("SCREEN_TRACKING_ID");
            adTrackingId = arguments.getString("AD_TRACKING_ID");
        }
        Log.i(TAG, "adTrackingId: " + adTrackingId);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        if (adTrackingId != null) {
            AdController.getInstance().preloadBackNavigationAd(getActivity(), adTrackingId);
        }
        
        // The cast requires the host activity to implement IMainActivity; any other host throws
        // ClassCastException here.
        IMainActivity mainActivity = (IMainActivity) getActivity();
        IMenuFragment menu = mainActivity.getMenu();
        if (menu != null) {
            // The trail is cleared before anything is added, so a missing or empty list leaves the
            // menu with no trail instead of the previous screen's trail.
            menu.clearBreadCrumb();
            if (breadCrumbItems != null && breadCrumbItems.size() > 0) {
                menu.addBreadCrumbList(breadCrumbItems);
                menu.showBreadCrumb();
            }

        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //ga tracking
        GlobalTracker.gaTrackScreen(getActivity(), screenTrackingId != null ? screenTrackingId : "");

        View fragmentLayout = inflater.inflate(
                R.layout.fragment_webview, container, false);

        webView = (WebView) fragmentLayout.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Color 0 is fully transparent, so the layout's background shows behind the page.
        webView.setBackgroundColor(0);

        return fragmentLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before loadUrl, so whatever the presenter configures on the view is in place when
        // the first page starts loading.
        webViewPresenter.initView(webView);
        if (url != null) {
            webView.loadUrl(url);
        }

        webView.goBack();
    }
    

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding resume and pause keeps the WebView's own processing in step with the
        // fragment's visibility.
        webView.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After destroy, the field is set to null so that onBackPressed returns false instead of
        // calling into a destroyed view.
        webView.destroy();
        webView = null;
    }

    /**
     * Dispatches the onBackPressed event.
     */
    @Override
    public boolean onBackPressed() {
        // Returns true only when the page history has an earlier entry, which is then consumed;
        // false lets the host handle the back press.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
