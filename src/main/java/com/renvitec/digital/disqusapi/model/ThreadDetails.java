/*
 * Builds the details of one thread from a JSON object by reading the fields under its response
 * key. Each field is copied through its setter, and only when its key is present. Absent keys
 * leave Java defaults: null for strings and identifiers, 0 for counts and createdAt, false for
 * flags. The identifiers are copied element by element into a String array, and createdAt is
 * parsed with DateHelper's format into epoch milliseconds. Once built, the object is a plain
 * holder, and its setters can overwrite any parsed value.
 */
package com.renvitec.digital.disqusapi.model;

import com.renvitec.digital.disqusapi.DateHelper;
import com.renvitec.digital.disqusapi.DebugHandler;
import com.renvitec.digital.disqusapi.SecureJSONArray;
import com.renvitec.digital.disqusapi.SecureJSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 * This is the detail of a thread.<br />
 * A Thread is the key object since it holds the comments.
 */
public class ThreadDetails extends BaseResponse {
    //Names of the fields, also the JSON parameter names.
    public static final String RESPONSE = "response";
    public static final String POSTS = "posts";
    public static final String AUTHOR = "author";
    public static final String USER_SCORE = "userScore";
    public static final String IDENTIFIERS = "identifiers";
    public static final String LIKES = "likes";
    public static final String DISLIKES = "dislikes";
    public static final String FORUM = "forum";
    public static final String FEED = "feed";
    public static final String SLUG = "slug";
    public static final String CLEAN_TITLE = "clean_title";
    public static final String TITLE = "title";
    public static final String ID = "id";
    public static final String CATEGORY = "category";
    public static final String CREATED_AT = "createdAt";
    public static final String CAN_MODERATE = "canModerate";
    public static final String CAN_POST = "canPost";
    public static final String IS_CLOSED = "isClosed";
    public static final String IS_DELETED = "isDeleted";
    public static final String USER_SUBSCRIPTION = "userSubscription";
    public static final String LINK = "link";

    private String feed;
    private String slug;
    private String title;
    private String cleanTitle;
    private String forum;
    private String link;
    private String id;
    private String category;
    private String author;
    /**
     * Null only when the key is absent; an empty JSON array gives a zero-length array.
     */
    private String[] identifiers;
    /**
     * The counts default to 0, so an absent key and an explicit zero look the same to callers.
     */
    private int likes;
    private int dislikes;
    private int posts;
    private int userScore;
    /**
     * The flags default to false when their key, or the whole response object, is absent.
     */
    private boolean canModerate;
    private boolean canPost;
    private boolean isClosed;
    private boolean isDeleted;
    private boolean userSubscription;
    /**
     * Epoch milliseconds; 0 when the key is absent or the date fails to parse.
     */
    private long createdAt;

    /**
     * Constructor
     *
     * @param input String input
     * @throws org.json.JSONException If the string input has bad JSON
     */
    public ThreadDetails(final String input) throws JSONException {
        // Malformed text throws a JSONException before any field is set.
        this(new SecureJSONObject(input));
    }

    /**
     * Unlike Comment and UserDetail, this constructor reads fields only from under the response
     * key; a bare thread object without that key leaves every field at its default.
     */
    public ThreadDetails(final SecureJSONObject jsonObject) throws JSONException {
        super(jsonObject);
        //First lets parse the big object.

        if (jsonObject.has(RESPONSE)) {

            // A JSONException here, or from any typed read below, aborts construction, and fields
            // set before it are lost with the object.
            SecureJSONObject response = jsonObject.getSecureJSONObject(RESPONSE);

            if (response.has(LIKES)) {
                this.setLikes(response.getInt(LIKES));
            }

            if (response.has(DISLIKES)) {
                this.setDislikes(response.getInt(DISLIKES));
            }

            if (response.has(ID)) {
                this.setId(response.getString(ID));
            }

            if (response.has(CATEGORY)) {
                this.setCategory(response.getString(CATEGORY));
            }

            // The author is kept as a string here, while Comment parses its author into a
            // UserDetail.
            if (response.has(AUTHOR)) {
                this.setAuthor(response.getString(AUTHOR));
            }

            if (response.has(USER_SCORE)) {
                this.setUserScore(response.getInt(USER_SCORE));
            }

            if (response.has(POSTS)) {
                this.setPosts(response.getInt(POSTS));
            }

            if (response.has(IDENTIFIERS)) {
                //Copy the JSON array into a String array
                final SecureJSONArray innerArray = response.getSecureJSONArray(IDENTIFIERS);

                // Sized from the JSON array, so ["a","b"] becomes a two-element array {"a","b"} in
                // the same order.
                String[] ss = new String[innerArray.length()];

                for (int i = 0; i < innerArray.length(); i++) {
                    // A JSONException from reading any element propagates, and the identifiers
                    // stay unset.
                    String identifier = innerArray.getString(i);
                    ss[i] = identifier;
                }

                this.setIdentifiers(ss);
            }

            if (response.has(FORUM)) {
                this.setForum(response.getString(FORUM));
            }

            if (response.has(FEED)) {
                this.setFeed(response.getString(FEED));
            }

            if (response.has(LINK)) {
                this.setLink(response.getString(LINK));
            }

            if (response.has(SLUG)) {
                this.setSlug(response.getString(SLUG));
            }

            if (response.has(CLEAN_TITLE)) {
                this.setCleanTitle(response.getString(CLEAN_TITLE));
            }

            if (response.has(TITLE)) {
                this.setTitle(response.getString(TITLE));
            }

            // Each flag is read with getBoolean, and a value it rejects throws out of the
            // constructor.
            if (response.has(CAN_MODERATE)) {
                this.setCanModerate(response.getBoolean(CAN_MODERATE));
            }

            if (response.has(CAN_POST)) {
                this.setCanPost(response.getBoolean(CAN_POST));
            }

            // The isDeleted and isClosed keys map onto setDeleted and setClosed.
            if (response.has(IS_DELETED)) {
                this.setDeleted(response.getBoolean(IS_DELETED));
            }

            if (response.has(IS_CLOSED)) {
                this.setClosed(response.getBoolean(IS_CLOSED));
            }

            if (response.has(USER_SUBSCRIPTION)) {
                this.setUserSubscription(response.getBoolean(USER_SUBSCRIPTION));
            }

            if (response.has(CREATED_AT)) {
                // A ParseException is passed to DebugHandler.sendError and createdAt stays 0; it
                // is not rethrown.
                final SimpleDateFormat dateFormat = DateHelper.getDateFormat();
                try {
                    Date d = dateFormat.parse(response.getString(CREATED_AT));
                    this.setCreatedAt(d.getTime());
                } catch (ParseException e) {
                    DebugHandler.sendError(e);
                }
            }

        }


    }

    public int getLikes() {
        return this.likes;
    }

    public void setLikes(final int likes) {
        this.likes = likes;
    }

    public int getDislikes() {
        return this.dislikes;
    }

    public void setDislikes(final int dislikes) {
        this.dislikes = dislikes;
    }

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(final String author) {
        this.author = author;
    }

    public int getUserScore() {
        return this.userScore;
    }

    public void setUserScore(final int userScore) {
        this.userScore = userScore;
    }

    public int getPosts() {
        return this.posts;
    }

    public void setPosts(final int posts) {
        this.posts = posts;
    }

    /**
     * Returns the stored array itself, so writes into it by the caller change this object.
     */
    public String[] getIdentifiers() {
        return this.identifiers;
    }

    /**
     * Set the identifiers
     *
     * @param identifiers An array of String values.
     */
    public void setIdentifiers(final String[] identifiers) {
        // Stores the reference without copying, so later changes to the caller's array show
        // through.
        this.identifiers = identifiers;
    }

    public String getFeed() {
        return this.feed;
    }

    public void setFeed(final String feed) {
        this.feed = feed;
    }

    public String getForum() {
        return this.forum;
    }

    public void setForum(final String forum) {
        this.forum = forum;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public String getSlug() {
        return this.slug;
    }

    public void setSlug(final String slug) {
        this.slug = slug;
    }

    public String getCleanTitle() {
        return this.cleanTitle;
    }

    public void setCleanTitle(final String cleanTitle) {
        this.cleanTitle = cleanTitle;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * False both when the thread disallows moderation and when the key was absent.
     */
    public boolean getCanModerate() {
        return this.canModerate;
    }

    public void setCanModerate(boolean canModerate) {
        this.canModerate = canModerate;
    }

    /**
     * Reflects the isDeleted key; false when it was absent.
     */
    public boolean isDeleted() {
        return this.isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * Reflects the isClosed key; false when it was absent.
     */
    public boolean isClosed() {
        return this.isClosed;
    }

    public void setClosed(boolean closed) {
        isClosed = closed;
    }

    public boolean getUserSubscription() {
        return this.userSubscription;
    }

    public void setUserSubscription(boolean userSubscription) {
        this.userSubscription = userSubscription;
    }

    public boolean getCanPost() {
        return this.canPost;
    }

    public void setCanPost(boolean canPost) {
        this.canPost = canPost;
    }

    /**
     * 0 when the date was absent or unparsable, so check for 0 before treating it as a real time.
     */
    public long getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
