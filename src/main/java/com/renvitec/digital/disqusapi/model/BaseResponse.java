/*
 * Holds the JSON object a response was built from and renders it as indented text in toString; if
 * rendering throws a JSONException, the exception goes to DebugHandler.sendError and an empty
 * string is returned.
 */
package com.renvitec.digital.disqusapi.model;

import com.renvitec.digital.disqusapi.DebugHandler;
import com.renvitec.digital.disqusapi.SecureJSONObject;

import org.json.JSONException;

/**
 * This class is the base class for all Responses from Disqus
 */
public abstract class BaseResponse {

    protected SecureJSONObject original;

    protected BaseResponse(final SecureJSONObject original) {
        this.original = original;
    }

    public String toString() {
        String output = "";
        try {
            output = original.toString(4);
        } catch (JSONException e) {
            DebugHandler.sendError(e);
        }
        return output;
    }
}
