package com.renvitec.digital.disqusapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject whose nested objects and arrays are handed out as {@link SecureJSONObject} and
 * {@link SecureJSONArray} again, so every level of a Disqus answer is read the same way.
 */
public class SecureJSONObject extends JSONObject
{
    public SecureJSONObject(String json) throws JSONException
    {
        super(json);
    }

    public SecureJSONObject getSecureJSONObject(String name) throws JSONException
    {
        return new SecureJSONObject(getJSONObject(name).toString());
    }

    public SecureJSONArray getSecureJSONArray(String name) throws JSONException
    {
        return new SecureJSONArray(getJSONArray(name).toString());
    }
}
