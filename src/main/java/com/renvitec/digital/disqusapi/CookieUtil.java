/*
 * Blanks every WebView cookie stored for one domain by reading the cookie header for that domain's
 * URL and setting each cookie name back with an empty value. The cookie sync manager then flushes
 * the change.
 */
package com.renvitec.digital.disqusapi;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieUtil
{
    @SuppressWarnings("deprecation")
    public static void deleteWebViewCookiesForDomain(Context context, String rawDomain, boolean isSecure)
    {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        String domain = rawDomain;
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && rawDomain.startsWith(".") )
            domain = domain.substring(1);

        String scheme = "http" + (isSecure ? "s" : "") + "://";
        String url = scheme + domain;
        String cookies = cookieManager.getCookie(url);

        if ( cookies != null)
        {
            String[] cookieNames = cookies.split(";");
            for ( String cookie : cookieNames )
            {
                // Each "name=value" pair keeps only the text before "=". Writing "name=;" replaces
                // that cookie's value with nothing.
                String cookieName = cookie.split("=")[0];
                cookieManager.setCookie(url, cookieName + "=;");
            }
            cookieSyncManager.sync();
        }
    }
}
