package com.renvitec.digital.disqusapi;

import android.util.Log;

/**
 * Debug switch of the requests, set by {@link Disqus#init(DisqusClient, boolean)}. With DEBUG on,
 * every request and its answer is logged.
 */
public class RequestHandler
{
    public static boolean DEBUG = false;

    private static final String TAG = "Disqus";

    static void log(String message)
    {
        if ( DEBUG )
            Log.d(TAG, message);
    }
}
