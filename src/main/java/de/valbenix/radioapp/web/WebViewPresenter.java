/*
 * Connects a WebView to its navigation client, its chrome client and a JavaScript bridge, all
 * given through the constructor. initView enables JavaScript and plugins, switches the view to a
 * hardware layer, and exposes the bridge to page scripts as "galjsAndroid". setOpenLinksExternal
 * can change the client's link handling later, but only when that client is a
 * ValbeNixWebViewClient.
 */
package de.valbenix.radioapp.web;

import android.graphics.Paint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.valbenix.radioapp.web.client.ValbeNixWebViewClient;
import de.valbenix.radioapp.web.javascript.AppJavascriptInterface;

public class WebViewPresenter {

    protected WebViewClient webViewClient;
    protected WebChromeClient chromeClient;
    protected AppJavascriptInterface appJavascriptInterface;


    public WebViewPresenter(WebViewClient webClient, WebChromeClient webChrome, AppJavascriptInterface jsInterface){
        webViewClient = webClient;
        chromeClient = webChrome;
        appJavascriptInterface = jsInterface;
    }




    public void initView(WebView webview){
        webview.setWebViewClient(webViewClient);
        webview.setWebChromeClient(chromeClient);

        webview.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());

        initWebViewSettings( webview);
        // The bridge gets its WebView reference before it is registered with that view.
        appJavascriptInterface.setWebView(webview);
        webview.addJavascriptInterface(appJavascriptInterface, "galjsAndroid");
    }


    private void initWebViewSettings(WebView webview){
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
    }


    /**
     * Only a ValbeNixWebViewClient has this switch; with any other client type the call does
     * nothing.
     */
    public void setOpenLinksExternal(boolean openExternal){
        if(webViewClient instanceof ValbeNixWebViewClient){
            ((ValbeNixWebViewClient)webViewClient).setOpenAllExternal(openExternal);
        }
    }


}
