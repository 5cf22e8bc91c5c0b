/*
 * Turns one comment's JSON, either bare or wrapped under a response key, into a Comment. Each key
 * that is present is copied into its field through the setter, so an absent key leaves the Java
 * default. The author sub-object is parsed into a UserDetail, and the creation time string is
 * turned into epoch milliseconds with DateHelper's format. A null parent field or the text null
 * marks a top-level comment, and isChildOf links replies to parents by id. Answers are never read
 * from JSON; callers build the reply tree with addAnswer or addAnswers.
 */
package com.renvitec.digital.disqusapi.model;

import com.renvitec.digital.disqusapi.DateHelper;
import com.renvitec.digital.disqusapi.DebugHandler;
import com.renvitec.digital.disqusapi.SecureJSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * A comment.
 */
public class Comment extends BaseResponse {
    //Those text fields are the names of the JSON keys.
    public static final String RESPONSE = "response";
    public static final String THREAD = "thread";
    public static final String AUTHOR = "author";
    public static final String POINTS = "points";
    public static final String DISLIKES = "dislikes";
    public static final String LIKES = "likes";
    public static final String MESSAGE = "message";
    public static final String RAW_MESSAGE = "raw_message";
    public static final String PARENT = "parent";
    public static final String FORUM = "forum";
    public static final String ID = "id";
    public static final String CREATED_AT = "createdAt";
    /**
     * getParent returns this text in place of a null parent, and isParent accepts it as meaning
     * top-level.
     */
    public static final String NULL_STRING = "null";

    /**
     * Stays null unless the JSON has an author key.
     */
    private UserDetail userDetail;
    private int points;
    private int dislikes;
    private int likes;
    /**
     * Epoch milliseconds from Date.getTime; stays 0 when the key is absent or the date fails to
     * parse.
     */
    private long createdAt;
    private String message;
    private String rawMessage;
    /**
     * Null when the key is absent or when reading it as a string throws.
     */
    private String parent;
    private String forum;
    private String id;
    private String thread;
    /**
     * Starts empty and is filled only through addAnswer or addAnswers; the constructor never adds
     * to it.
     */
    private List<Comment> answers = new ArrayList<Comment>();

    /**
     * Constructs a comment
     *
     * @param comment The comment in a JSONObjects form
     * @throws JSONException For bad input
     */
    public Comment(final SecureJSONObject comment) throws JSONException {
        super(comment);

        SecureJSONObject jsonObject;
        // Accepts an envelope such as {"response": {...}} as well as a bare comment object such as
        // one element of a thread listing; the field in BaseResponse still holds the whole object
        // passed in.
        if (comment.has(RESPONSE)) {
            jsonObject = comment.getSecureJSONObject(RESPONSE);
        } else {
            jsonObject = comment;
        }

        if (jsonObject.has(AUTHOR)) {
            this.setUserDetail(new UserDetail(jsonObject.getSecureJSONObject(AUTHOR)));
        }

        if (jsonObject.has(FORUM)) {
            this.setForum(jsonObject.getString(FORUM));
        }

        if (jsonObject.has(MESSAGE)) {
            this.setMessage(jsonObject.getString(MESSAGE));
        }

        if (jsonObject.has(RAW_MESSAGE)) {
            this.setRawMessage(jsonObject.getString(RAW_MESSAGE));
        }

        // Unlike the other keys, a failure here does not abort construction: parent becomes null,
        // so isParent returns true.
        if (jsonObject.has(PARENT)) {
            try {
                this.setParent(jsonObject.getString(PARENT));
            } catch (JSONException e) {
                this.setParent(null);
            }
        }

        if (jsonObject.has(THREAD)) {
            this.setThread(jsonObject.getString(THREAD));
        }

        if (jsonObject.has(ID)) {
            this.setId(jsonObject.getString(ID));
        }

        // A non-numeric value makes getInt throw a JSONException, which propagates out of the
        // constructor; this holds for dislikes and points too.
        if (jsonObject.has(LIKES)) {
            this.setLikes(jsonObject.getInt(LIKES));
        }

        if (jsonObject.has(DISLIKES)) {
            this.setDislikes(jsonObject.getInt(DISLIKES));
        }

        if (jsonObject.has(POINTS)) {
            this.setPoints(jsonObject.getInt(POINTS));
        }

        if (jsonObject.has(CREATED_AT)) {
            // A ParseException is reported and createdAt stays 0, but a JSONException from
            // getString still propagates.
            final SimpleDateFormat dateFormat = DateHelper.getDateFormat();
            try {
                Date d = dateFormat.parse(jsonObject.getString(CREATED_AT));
                this.setCreatedAt(d.getTime());
            } catch (ParseException e) {
                DebugHandler.sendError(e);
            }
        }
    }

    /**
     * Constructor.
     *
     * @param comment The comment as a json string
     * @throws org.json.JSONException If the string is not properly formed.
     */
    public Comment(final String comment) throws JSONException {
        // Malformed JSON text throws a JSONException while the SecureJSONObject is built, before
        // any field is set.
        this(new SecureJSONObject(comment));
    }

    public String getThread() {
        return this.thread;
    }

    public void setThread(final String thread) {
        this.thread = thread;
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

    public int getPoints() {
        return this.points;
    }

    public void setPoints(final int points) {
        this.points = points;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    /**
     * The text depends only on createdAt, so a comment whose date was missing or unparsable is
     * measured from the value 0.
     */
    public String getFormattedTime() {
        long difference = DateHelper.getTimeDifference(this.createdAt);
        return DateHelper.durationToTimespan(difference);
    }

    public void setCreatedAt(final long createdAt) {
        this.createdAt = createdAt;
    }

    public UserDetail getUserDetail() {
        return this.userDetail;
    }

    public void setUserDetail(final UserDetail detail) {
        this.userDetail = detail;
    }

    public String getForum() {
        return this.forum;
    }

    public void setForum(final String forum) {
        this.forum = forum;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getRawMessage() {
        return this.rawMessage;
    }

    public void setRawMessage(final String rawMessage) {
        this.rawMessage = rawMessage;
    }

    public String getParent() {
        // Never returns null: a missing parent comes back as the text null.
        return null == this.parent ? NULL_STRING : this.parent;
    }

    public boolean isParent() {
        // For example, parent "123" gives false, while a null parent or the text null gives true.
        return this.parent == null || this.parent.equals(NULL_STRING);
    }

    public boolean isChildOf(Comment aParent) {
        // Compares the raw field, not getParent, so a comment with no parent is never a child. For
        // example, parent "42" and aParent.getId() "42" give true. aParent must be non-null
        // whenever this comment has a parent.
        return this.parent != null && this.parent.equals(aParent.getId());
    }

    public void setParent(final String parent) {
        this.parent = parent;
    }

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Get the answers to this comment
     *
     * @return The list of answers
     */
    public List<Comment> getAnswers() {
        // Returns the live list, not a copy, so changes the caller makes show up in this comment.
        return answers;
    }

    /**
     * Add an answer comment
     *
     * @param comment The comment to answer this one.
     */
    public void addAnswer(final Comment comment) {
        // Adds without checking for null or duplicates; adding the same comment twice lists it
        // twice.
        answers.add(comment);
    }

    /**
     * Adds answers to this comment
     *
     * @param comments A list of comments to add to this one.
     */
    public void addAnswers(final List<Comment> comments) {
        // comments must be non-null; its entries are appended in iteration order after any
        // existing answers.
        for (Comment comment : comments) {
            addAnswer(comment);
        }
    }
}
