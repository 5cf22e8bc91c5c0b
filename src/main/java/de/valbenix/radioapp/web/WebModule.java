/*
 * Supplies the web layer to Dagger for one activity: two WebView clients, a chrome client, an
 * upload controller, a JavaScript bridge and two presenters. The unnamed and "fragment" bindings
 * differ only in the client: the fragment client gets setOpenAllExternal(false), and the fragment
 * presenter is built around that client. The qualifier used where a presenter is injected
 * therefore decides which client it carries. Only the upload-controller method is scoped; the
 * other methods are unscoped and construct a new object each time they run.
 */
package de.valbenix.radioapp.web;

import android.app.Activity;
import android.webkit.WebViewClient;

import dagger.Provides;

import de.gd.permission.interfaces.PermissionController;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.internal.dagger.scopes.ActivityScope;
import de.valbenix.radioapp.web.client.ValbeNixWebChromeClient;
import de.valbenix.radioapp.web.client.ValbeNixWebViewClient;
import de.valbenix.radioapp.web.javascript.AppJavascriptInterface;
import de.valbenix.radioapp.web.javascript.UploadFileController;

import javax.inject.Named;

@dagger.Module
@ActivityScope
public class WebModule {


    @Provides
    public WebViewClient provideWebViewClient(Activity activity) {
        return new ValbeNixWebViewClient(activity);
    }


    /**
     * Same client type as provideWebViewClient; the only difference is the
     * setOpenAllExternal(false) call before it is returned.
     */
    @Provides
    @Named("fragment")
    public WebViewClient provideWebViewClientOfWebViewFragment(Activity activity) {
        ValbeNixWebViewClient webViewClient = new ValbeNixWebViewClient(activity);
        webViewClient.setOpenAllExternal(false);
        return webViewClient;
    }

    /**
     * The activity parameter is unused, and the chrome client is built without arguments.
     */
    @Provides
    public ValbeNixWebChromeClient provideWebViewChromeClient(Activity activity) {
        return new ValbeNixWebChromeClient();
    }

    /**
     * Scoped to the activity, so consumers within one activity component share this controller.
     */
    @Provides
    @ActivityScope
    public UploadFileController provideUploadFileController(Activity activity, PermissionController permissionController){
        return new UploadFileController(activity, permissionController);
    }


    @Provides
    public AppJavascriptInterface provideAppJavascriptInterface(ActivityComponent activityComponent) {
        return new AppJavascriptInterface(activityComponent);
    }


    @Provides
    public WebViewPresenter provideWebViewPresenter(WebViewClient webViewClient,
                                                    ValbeNixWebChromeClient webViewChromeClient,
                                                    AppJavascriptInterface appJavascriptInterface) {
        return new WebViewPresenter(webViewClient, webViewChromeClient, appJavascriptInterface);
    }


    @Provides
    @Named("fragment")
    public WebViewPresenter provideWebViewPresenterOfWebViewFragment(@Named("fragment")WebViewClient webViewClient,
                                                                     ValbeNixWebChromeClient webViewChromeClient,
                                                                     AppJavascriptInterface appJavascriptInterface) {
        return new WebViewPresenter(webViewClient, webViewChromeClient, appJavascriptInterface);
    }

}
