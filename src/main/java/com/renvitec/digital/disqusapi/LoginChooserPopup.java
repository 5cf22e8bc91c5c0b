/*
 * Shows a static dialog offering four sign-in services. Picking one sets the start URL of
 * WebViewPopup, closes the chooser and shows the web view. The chooser and web dialogs live in
 * static fields shared by every call, so create must run before show or dismiss.
 */
package com.renvitec.digital.disqusapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import de.ellefen.app.android.radio.BuildConfig;

public class LoginChooserPopup
{
    private static AlertDialog alert;
    private static AlertDialog child;

    /**
     * These values must match the positions of the names in services, because the click handler
     * switches on the clicked position.
     */
    private static final int DISQUS     = 0;
    private static final int TWITTER    = 1;
    private static final int FB         = 2;
    private static final int GOOGLE     = 3;

    private static final String[] services = {"Disqus", "Twitter", "Facebook", "Google"};

    public static AlertDialog create(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert);
        builder.setTitle(R.string.choose_social_service)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { dismiss(); }
        });

        ListAdapter adapter = new ArrayAdapter<>(
                context, android.R.layout.select_dialog_item, services);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch ( which )
                {
                    case DISQUS:
                        // The first option goes to the OAuth authorize page under the configured
                        // base URL. The other options use fixed begin paths.
                        WebViewPopup.setStartUrl(BuildConfig.DISQUS_BASE_URL + "oauth/2.0/authorize/?client_id=YOUR_DISQUS_CLIENT_ID&scope=read,write&response_type=code&redirect_uri=http://radio.example/");
                        break;
                    case TWITTER:
                        WebViewPopup.setStartUrl("https://disqus.com/_ax/twitter/begin/");
                        break;
                    case FB:
                        WebViewPopup.setStartUrl("https://disqus.com/_ax/facebook/begin/");
                        break;
                    case GOOGLE:
                        WebViewPopup.setStartUrl("https://disqus.com/_ax/google/begin/");
                        break;
                    // An unknown position closes both dialogs and returns without loading any
                    // page.
                    default:
                        alert.dismiss();
                        child.dismiss();
                        return;
                }
                alert.dismiss();
                WebViewPopup.showStartUrl();
            }
        });

        // The web dialog is created before the chooser, so child exists when an entry is picked.
        // Callers get the web dialog back, and show() displays the chooser.
        child = WebViewPopup.create(context);
        alert = builder.create();
        return child;
    }

    public static void show()
    {
        alert.show();
    }

    /**
     * Closes the chooser and also the web view popup.
     */
    public static void dismiss()
    {
        alert.dismiss();
        WebViewPopup.dismiss();
    }


}
