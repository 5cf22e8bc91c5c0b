package com.renvitec.digital.disqusapi;

/**
 * This is the main class to provide general settings for disqus access.
 * Call {@link #init(DisqusClient, boolean)} before using the library.
 */
public class Disqus
{
    /**
     * Must run before any request. GetPostHelper forwards every call to the static client set
     * here.
     */
    public static void init(DisqusClient client, boolean DEBUG)
    {
        GetPostHelper.client = client;
        RequestHandler.DEBUG = DEBUG;
    }
}
