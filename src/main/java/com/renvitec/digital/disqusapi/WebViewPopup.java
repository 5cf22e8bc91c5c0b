package com.renvitec.digital.disqusapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The login dialog: a WebView showing the start page chosen in {@link LoginChooserPopup}. When the
 * login sends the browser on to {@link RequestTask#REDIRECT_URI}, the authorization code it carries
 * is kept ({@link #getAccessToken()}) and the dialog closes. The outcome is read in the dialog's
 * dismiss listener through {@link #wasSuccessful()} and {@link #wasCancelled()}.
 * Like LoginChooserPopup, there is one login dialog per process.
 */
public class WebViewPopup
{
    private static AlertDialog dialog;
    private static WebView webView;
    private static Context applicationContext;
    private static String startUrl;
    private static String accessToken;
    private static boolean successful;
    private static boolean cancelled;

    /**
     * Builds a new login dialog and resets the outcome of the previous one.
     */
    public static AlertDialog create(Context context)
    {
        applicationContext = context.getApplicationContext();
        accessToken = null;
        successful = false;
        cancelled = false;

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if ( url.startsWith(RequestTask.REDIRECT_URI) )
                {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert);
        builder.setView(webView)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = true;
                dismiss();
            }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
        dialog = builder.create();
        return dialog;
    }

    /**
     * A login that was refused comes back without a code and counts as failed.
     */
    private static void onRedirect(Uri redirect)
    {
        accessToken = redirect.getQueryParameter("code");
        successful = accessToken != null;
        dialog.dismiss();
    }

    public static void setStartUrl(String url)
    {
        startUrl = url;
    }

    public static void showStartUrl()
    {
        webView.loadUrl(startUrl);
        dialog.show();
    }

    public static void dismiss()
    {
        if ( dialog != null )
            dialog.dismiss();
    }

    public static boolean wasSuccessful()
    {
        return successful;
    }

    public static boolean wasCancelled()
    {
        return cancelled;
    }

    /**
     * The authorization code of the last successful login, exchanged for the user's access token
     * by the {@link RequestType#Authorization} request.
     */
    public static String getAccessToken()
    {
        return accessToken;
    }

    /**
     * Forgets the login kept in the WebView's cookies, so the next login asks again.
     */
    public static void clearCache()
    {
        if ( applicationContext == null )
            return;
        CookieUtil.deleteWebViewCookiesForDomain(applicationContext, ".disqus.com", true);
        CookieUtil.deleteWebViewCookiesForDomain(applicationContext, "disqus.com", true);
    }
}
