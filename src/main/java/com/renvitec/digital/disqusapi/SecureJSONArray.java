package com.renvitec.digital.disqusapi;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSONArray whose objects are handed out as {@link SecureJSONObject}.
 */
public class SecureJSONArray extends JSONArray
{
    public SecureJSONArray(String json) throws JSONException
    {
        super(json);
    }

    public SecureJSONObject getSecureJSONObject(int index) throws JSONException
    {
        return new SecureJSONObject(getJSONObject(index).toString());
    }
}
