/*
 * Builds a user's details from JSON. It accepts an object wrapped under a response key, or the
 * bare user object that Comment passes for its author. Each key that is present is copied through
 * its setter; the avatar sub-object supplies the custom flag and the image URL, and joinedAt is
 * parsed with DateHelper's format into epoch milliseconds. Missing keys leave null, false, 0 or
 * 0.0, and any JSONException from a value of the wrong type propagates out of the constructor.
 */
package com.renvitec.digital.disqusapi.model;

import com.renvitec.digital.disqusapi.DateHelper;
import com.renvitec.digital.disqusapi.DebugHandler;
import com.renvitec.digital.disqusapi.SecureJSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 * Details of a Disqus user.
 */
public class UserDetail extends BaseResponse {
    //Names of the JSON keys
    public static final String RESPONSE = "response";
    public static final String IS_ANONYMOUS = "isAnonymous";
    public static final String IS_PRIVATE = "isPrivate";
    public static final String AVATAR = "avatar";
    public static final String IS_CUSTOM = "isCustom";
    public static final String PERMALINK = "permalink";
    public static final String CACHE = "cache";
    public static final String EMAIL_HASH = "emailHash";
    public static final String PROFILE_URL = "profileUrl";
    public static final String URL = "url";
    public static final String USERNAME = "username";
    public static final String REALNAME = "name";
    public static final String ID = "id";
    public static final String JOINED_AT = "joinedAt";
    public static final String REPUTATION = "reputation";
    /**
     * All three flags default to false when their key is absent.
     */
    private boolean isCustomAvatar;
    private boolean isAnonymous;
    private boolean isPrivate;

    /**
     * Taken from the avatar's permalink key, not from a top-level key.
     */
    private String imageUrl;
    private String id;
    private String realName;
    private String username;
    private String url;
    private String profileUrl;
    private String emailHash;
    /**
     * Epoch milliseconds; 0 when the key is absent or the date fails to parse.
     */
    private long joinedAt;
    /**
     * Kept as a double; 0.0 when the key is absent.
     */
    private double reputation;

    /**
     * A constructor
     *
     * @param username The JSON response from Disqus.
     * @throws JSONException If the JSON input is bad.
     */
    public UserDetail(final String username) throws JSONException {
        // The argument is parsed as JSON text, not used as a bare username; malformed text throws
        // a JSONException.
        this(new SecureJSONObject(username));
    }

    /**
     * Constructor for a JSONObject based input.
     *
     * @param user The user to parse
     * @throws JSONException If the JSON input is bad.
     */
    public UserDetail(final SecureJSONObject user) throws JSONException {
        super(user);
        //Parse the stuff and set the right variables.
        SecureJSONObject jsonObject;
        // The response envelope is unwrapped when present, so an API reply and a comment's author
        // object both work; BaseResponse still holds the whole object passed in.
        if (user.has(RESPONSE)) {
            jsonObject = user.getSecureJSONObject(RESPONSE);
        } else {

            jsonObject = user;
        }

        if (jsonObject.has(ID)) {
            this.setId(jsonObject.getString(ID));
        }

        if (jsonObject.has(IS_ANONYMOUS)) {
            this.setAnonymous(jsonObject.getBoolean(IS_ANONYMOUS));
        }

        if (jsonObject.has(IS_PRIVATE)) {
            this.setPrivate(jsonObject.getBoolean(IS_PRIVATE));
        }

        // Only isCustom and permalink are read from the avatar object; an avatar without them
        // leaves the flag false and imageUrl null.
        if (jsonObject.has(AVATAR)) {
            SecureJSONObject avatar = jsonObject.getSecureJSONObject(AVATAR);

            if (avatar.has(IS_CUSTOM)) {
                this.setIsCustomAvatar(avatar.getBoolean(IS_CUSTOM));
            }

            if (avatar.has(PERMALINK)) {
                this.setImageUrl(avatar.getString(PERMALINK));
            }
        }

        if (jsonObject.has(EMAIL_HASH)) {
            this.setEmailHash(jsonObject.getString(EMAIL_HASH));
        }

        if (jsonObject.has(PROFILE_URL)) {
            this.setProfileUrl(jsonObject.getString(PROFILE_URL));
        }

        if (jsonObject.has(URL)) {
            this.setUrl(jsonObject.getString(URL));
        }

        if (jsonObject.has(USERNAME)) {
            this.setUsername(jsonObject.getString(USERNAME));
        }

        if (jsonObject.has(REALNAME)) {
            this.setRealName(jsonObject.getString(REALNAME));
        }

        if (jsonObject.has(JOINED_AT)) {
            // A ParseException is passed to DebugHandler.sendError and joinedAt stays 0; a
            // JSONException from getString still propagates.
            final SimpleDateFormat dateFormat = DateHelper.getDateFormat();
            try {
                Date d = dateFormat.parse(jsonObject.getString(JOINED_AT));
                this.setJoinedAt(d.getTime());
            } catch (ParseException e) {
                DebugHandler.sendError(e);
            }
        }

        if (jsonObject.has(REPUTATION)) {
            this.setReputation(jsonObject.getDouble(REPUTATION));
        }
    }

    public boolean isCustomAvatar() {
        return isCustomAvatar;
    }

    public void setIsCustomAvatar(boolean isCustomAvatar) {
        this.isCustomAvatar = isCustomAvatar;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Null when the avatar or its permalink was missing.
     */
    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEmailHash() {
        return this.emailHash;
    }

    public void setEmailHash(final String emailHash) {
        this.emailHash = emailHash;
    }

    public String getProfileUrl() {
        return this.profileUrl;
    }

    public void setProfileUrl(final String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getRealName() {
        return this.realName;
    }

    public void setRealName(final String realName) {
        this.realName = realName;
    }

    /**
     * 0 when the join date was missing or unparsable.
     */
    public long getJoinedAt() {
        return this.joinedAt;
    }

    public void setJoinedAt(long joinedAt) {
        this.joinedAt = joinedAt;
    }

    /**
     * 0.0 both when the reputation is actually zero and when the key was absent.
     */
    public double getReputation() {
        return this.reputation;
    }

    public void setReputation(double reputation) {
        this.reputation = reputation;
    }
}
