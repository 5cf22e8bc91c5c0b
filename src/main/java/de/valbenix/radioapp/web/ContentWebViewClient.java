/*
 * Stops every link the WebView would open and sends the URL to the app as a local broadcast
 * instead, with the URL in the "URL" extra; the page in the view stays where it is.
 */
package de.valbenix.radioapp.web;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.valbenix.radioapp.util.Log;

public class ContentWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        Log.i("WebViewClient", "OPEN URL: " + url);

        Context con = view.getContext();
        // A null context leaves no way to reach the LocalBroadcastManager, so the URL is only
        // logged.
        if(con!=null){
            try{
                Intent lubr = new Intent("de.valbenix.radioapp.view.util.LocalUrlBroadcast");
                lubr.putExtra("URL", url);
                LocalBroadcastManager.getInstance(con).sendBroadcast(lubr);
            }catch (Exception e){
                Log.e("TargetFactory", Log.getStackTraceString(e));
            }
        }else{
            Log.e("WebViewClient", "CONTEXT NULL, CANNOT OPEN URL");
        }
        // Returning true always tells the WebView not to load the URL itself, even when the
        // context was null or sending failed.
        return true;
    }

}
