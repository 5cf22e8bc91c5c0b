package com.renvitec.digital.disqusapi.model;

import com.renvitec.digital.disqusapi.DebugHandler;
import com.renvitec.digital.disqusapi.SecureJSONArray;
import com.renvitec.digital.disqusapi.SecureJSONObject;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * This is the response from disqus when asked for all the comments for a thread.
 */
public class ThreadCommentsResponse extends BaseResponse {
    //Names of the JSON keys
    public static final String RESPONSE = "response";
    public static final String ID = "id";
    public static final String HAS_NEXT = "hasNext";
    public static final String HAS_PREV = "hasPrev";
    public static final String PREV = "prev";
    public static final String NEXT = "next";
    public static final String TOTAL = "total";
    public static final String MORE = "more";
    public static final String CURSOR = "cursor";

    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private SecureJSONArray originalArray;
    private boolean hasPrevious;
    private boolean hasNext;
    private boolean hasMore;
    private String id;
    private String next;
    private String previous;
    private long total;

    /**
     * A constructor
     *
     * @param comments The json response from disqus
     * @throws JSONException If the JSON input is bad
     */
    public ThreadCommentsResponse(final SecureJSONObject comments) throws JSONException {
        // The "response" array is read here without a has check. The comments themselves are built
        // further down.
        super(comments);
        //First the original array
        originalArray = comments.getSecureJSONArray(RESPONSE);
        //Get the additional information
        if (comments.has(CURSOR)) {
            // All cursor keys are optional. When they are absent the flags stay false, the cursor
            // strings stay null and total stays 0.
            SecureJSONObject cursor = comments.getSecureJSONObject(CURSOR);

            if (cursor.has(HAS_PREV)) {
                this.setHasPrevious(cursor.getBoolean(HAS_PREV));
            }

            if (cursor.has(HAS_NEXT)) {
                this.setHasNext(cursor.getBoolean(HAS_NEXT));
            }

            if (cursor.has(ID)) {
                this.setId(cursor.getString(ID));
            }

            if (cursor.has(PREV)) {
                // The prev and next values are kept as the strings given, without interpretation.
                this.setPrevious(cursor.getString(PREV));
            }

            if (cursor.has(NEXT)) {
                this.setNext(cursor.getString(NEXT));
            }

            if (cursor.has(TOTAL)) {
                // Read as a long, unlike the int counters on comments and threads.
                this.setTotal(cursor.getLong(TOTAL));
            }

            if (cursor.has(MORE)) {
                this.setHasMore(cursor.getBoolean(MORE));
            }
        }


        if (comments.has(RESPONSE)) {
            //Lets make a comment array of the comments to return.
            originalArray = comments.getSecureJSONArray(RESPONSE);

            // The comments are kept flat, in array order, and no answers are attached. One
            // malformed element makes the whole response fail with JSONException.
            for (int i = 0; i < originalArray.length(); i++) {
                this.comments.add(new Comment(originalArray.getSecureJSONObject(i)));
            }
        }
    }

    /**
     * Constructor for a string based JSON string input
     *
     * @param comments The json response from disqus
     * @throws JSONException If the JSON input is bad
     */
    public ThreadCommentsResponse(final String comments) throws JSONException {
        this(new SecureJSONObject(comments));
    }

    /**
     * Prints out the original output.
     *
     * @return The original JSON output from Disqus
     */
    public String toString() {
        // Prints only the comment objects, one after another with no separator, and leaves out the
        // cursor. This differs from BaseResponse.toString. An empty array gives "".
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < originalArray.length(); i++) {
                sb.append(originalArray.getSecureJSONObject(i).toString(4));
            }
            return sb.toString();
        } catch (JSONException e) {
            DebugHandler.sendError(e);
            return "";
        }
    }

    /**
     * Returns the comments in an ArrayList
     *
     * @return An arraylist of type Comment
     */
    public ArrayList<Comment> getComments() {
        // Returns the live list, not a copy.
        return this.comments;
    }

    public SecureJSONArray getOriginalArray() {
        return this.originalArray;
    }

    /**
     * Sets the original array that Disqus returned
     *
     * @param originalArray The original array to set to.
     */
    public void setOriginalArray(final SecureJSONArray originalArray) {
        // Replaces only the array that toString prints. The parsed comments and the cursor fields
        // stay as they are.
        this.originalArray = originalArray;
    }

    public boolean hasNext() {
        return this.hasNext;
    }

    /**
     * Set whether a next group of comments exists
     *
     * @param hasNext True for yes, False for no.
     */
    public void setHasNext(final boolean hasNext) {
        this.hasNext = hasNext;
    }

    public boolean hasPrevious() {
        return this.hasPrevious;
    }

    public void setHasPrevious(final boolean hasPrevious) {
        this.hasPrevious = hasPrevious;
    }

    public boolean hasMore() {
        return this.hasMore;
    }

    public void setHasMore(final boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getNext() {
        return this.next;
    }

    public void setNext(final String next) {
        this.next = next;
    }

    public String getPrevious() {
        return this.previous;
    }

    public void setPrevious(final String previous) {
        this.previous = previous;
    }

    public long getTotal() {
        return this.total;
    }

    public void setTotal(final long total) {
        this.total = total;
    }
}
