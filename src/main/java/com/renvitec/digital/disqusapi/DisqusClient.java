/*
 * Pluggable transport that GetPostHelper delegates its GET and POST calls to.
 */
package com.renvitec.digital.disqusapi;

import java.util.Map;

public interface DisqusClient
{
    String postRequest(String url, Map<String, String> data);
    String getRequest(String url);
}
