package com.renvitec.digital.disqusapi.model;

import com.renvitec.digital.disqusapi.SecureJSONObject;

import org.json.JSONException;

/**
 * The logged-in user, as Disqus answers the exchange of an authorization code:
 * the access token for requests made as this user, and the user's id.
 */
public class User extends BaseResponse {
    //Names of the JSON keys
    public static final String ACCESS_TOKEN = "access_token";
    public static final String USER_ID = "user_id";

    private String accessToken;
    private int userId;

    public User(final SecureJSONObject user) throws JSONException {
        super(user);
        if (user.has(ACCESS_TOKEN)) {
            this.accessToken = user.getString(ACCESS_TOKEN);
        }
        if (user.has(USER_ID)) {
            this.userId = user.getInt(USER_ID);
        }
    }

    public User(final String user) throws JSONException {
        this(new SecureJSONObject(user));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getUserId() {
        return userId;
    }
}
