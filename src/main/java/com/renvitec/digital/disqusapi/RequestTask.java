/*
 * Runs one Disqus request on AsyncTask's worker thread, then turns the text answer into a model
 * object on the main thread. doInBackground chooses the endpoint, the HTTP method and the
 * parameter builder by the task's RequestType. It reads its execute arguments by position. The
 * static builders assemble the parameter maps: GET queries get URL-encoded values, while POST maps
 * carry the values as given. onPostExecute sets resultVO by the same request kind, so a subclass
 * must call it before reading resultVO.
 */
package com.renvitec.digital.disqusapi;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.renvitec.digital.disqusapi.model.Comment;
import com.renvitec.digital.disqusapi.model.ThreadCommentsResponse;
import com.renvitec.digital.disqusapi.model.ThreadDetails;
import com.renvitec.digital.disqusapi.model.User;
import com.renvitec.digital.disqusapi.model.UserDetail;

import de.ellefen.app.android.radio.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;

/**
 * Runs one request of the Disqus REST API 3.0 (or, for {@link RequestType#Authorization}, the
 * OAuth 2.0 code exchange) in the background through {@link GetPostHelper}, with the parameters
 * {@link RequestType} lists. The answer comes to {@link #onPostExecute(String)} as text; there it is
 * parsed into resultVO (User, ThreadDetails, ThreadCommentsResponse, Comment or UserDetail by
 * request kind), which stays null when the answer is missing or is no such object (an API
 * error). Subclasses read request and resultVO after calling super.onPostExecute.
 */
public class RequestTask extends AsyncTask<String, Void, String>
{
    /** The Disqus API's address is a build setting (default https://disqus.com/api/). */
    public static final String API_URL = BuildConfig.DISQUS_BASE_URL + "3.0/";
    /**
     * Built from the same base as API_URL but outside the 3.0 path; only the Authorization request
     * posts to it.
     */
    public static final String ACCESS_TOKEN_URL = BuildConfig.DISQUS_BASE_URL + "oauth/2.0/access_token/";

    /** Keys of the app registered with Disqus. */
    public static final String API_KEY = "YOUR_DISQUS_API_KEY";
    public static final String API_SECRET = "YOUR_DISQUS_API_SECRET";
    public static final String CLIENT_ID = "YOUR_DISQUS_CLIENT_ID";
    public static final String FORUM = "YOUR_DISQUS_FORUM";
    /** Where the login page sends the authorization code (see WebViewPopup). */
    public static final String REDIRECT_URI = "http://radio.example/";

    /** Comments per page of a thread. */
    public static final int LIMIT = 25;

    protected RequestType request;
    protected Object resultVO;
    /** The view a subclass shows the result in, when created with one. */
    protected ImageView imageView;

    /**
     * request must not be null: both switches below dereference it, and switching on a null enum
     * throws NullPointerException.
     */
    public RequestTask(RequestType request)
    {
        this.request = request;
    }

    /**
     * With the one-argument constructor imageView stays null.
     */
    public RequestTask(RequestType request, ImageView imageView)
    {
        this(request);
        this.imageView = imageView;
    }

    @Override
    protected String doInBackground(String... params)
    {
        String result;
        // params must hold at least as many values as RequestType lists for the kind, since the
        // array is read by index with no length check.
        switch ( request )
        {
            case Authorization:
                result = GetPostHelper.postRequest(ACCESS_TOKEN_URL, authorizationData(params[0]));
                break;
            case ThreadDetails:
                result = GetPostHelper.getRequest(API_URL + "threads/details.json", threadQuery(params[0]));
                break;
            case ThreadListPosts:
                result = GetPostHelper.getRequest(API_URL + "threads/listPosts.json", listPostsQuery(params[0], null));
                break;
            case ThreadListMore:
                // The only difference from ThreadListPosts is params[1] as the cursor;
                // ThreadListPosts passes null, which leaves the cursor out and asks for the first
                // page.
                result = GetPostHelper.getRequest(API_URL + "threads/listPosts.json", listPostsQuery(params[0], params[1]));
                break;
            case ThreadPostAsGuest:
                // All four create requests share one endpoint. The builder's targetKey, "thread"
                // or "parent", decides whether the comment goes on the thread or answers the
                // comment whose id is the last parameter.
                result = GetPostHelper.postRequest(API_URL + "posts/create.json", guestPostData(params[0], params[1], params[2], "thread", params[3]));
                break;
            case ThreadAnswerAsGuest:
                result = GetPostHelper.postRequest(API_URL + "posts/create.json", guestPostData(params[0], params[1], params[2], "parent", params[3]));
                break;
            case ThreadPostAsUser:
                result = GetPostHelper.postRequest(API_URL + "posts/create.json", userPostData(params[0], params[1], "thread", params[2]));
                break;
            case ThreadAnswerAsUser:
                result = GetPostHelper.postRequest(API_URL + "posts/create.json", userPostData(params[0], params[1], "parent", params[2]));
                break;
            case UserDetails:
                Hashtable<String, String> query = new Hashtable<>();
                query.put("api_key", encode(API_KEY));
                query.put("user", encode(params[0]));
                result = GetPostHelper.getRequest(API_URL + "users/details.json", query);
                break;
            default:
                result = null;
        }
        // Logged only while RequestHandler.DEBUG is on; a missing answer shows as "null".
        RequestHandler.log(request + ": " + result);
        return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Cleared first, so a missing answer, a kind with no parser or a parse failure each leaves
        // resultVO null, which is how subclasses tell failure.
        resultVO = null;
        if ( result == null )
            return;
        try
        {
            switch ( request )
            {
                case Authorization:
                    resultVO = new User(result);
                    break;
                case ThreadDetails:
                    resultVO = new ThreadDetails(result);
                    break;
                case ThreadListPosts:
                case ThreadListMore:
                    resultVO = new ThreadCommentsResponse(result);
                    break;
                case ThreadPostAsGuest:
                case ThreadPostAsUser:
                case ThreadAnswerAsGuest:
                case ThreadAnswerAsUser:
                    // All four create requests are parsed the same way, as the one Comment in the
                    // answer.
                    resultVO = new Comment(result);
                    break;
                case UserDetails:
                    resultVO = new UserDetail(result);
                    break;
                default:
                    break;
            }
        } catch ( JSONException e )
        {
            // Text that is no JSON object is reported here and leaves resultVO null; the exception
            // does not reach subclasses.
            DebugHandler.sendError(e);
            resultVO = null;
        }
    }

    /**
     * Form fields of the OAuth 2.0 authorization-code grant; code is the value WebViewPopup took
     * from the redirect.
     */
    private static Map<String, String> authorizationData(String code)
    {
        Map<String, String> data = new HashMap<>();
        data.put("grant_type", "authorization_code");
        data.put("client_id", CLIENT_ID);
        data.put("client_secret", API_SECRET);
        data.put("redirect_uri", REDIRECT_URI);
        data.put("code", code);
        return data;
    }

    /** The thread is looked up by the identifier the app gives it, within the forum. */
    private static Hashtable<String, String> threadQuery(String identifier)
    {
        Hashtable<String, String> query = new Hashtable<>();
        query.put("api_key", encode(API_KEY));
        query.put("forum", encode(FORUM));
        // A null identifier fails here: URLEncoder.encode throws on null, and Hashtable takes no
        // null values.
        query.put("thread:ident", encode(identifier));
        return query;
    }

    private static Hashtable<String, String> listPostsQuery(String identifier, String cursor)
    {
        // Adds paging to the thread lookup. A call with cursor "c", for example, sends api_key,
        // forum, thread:ident, limit=25, order=desc and cursor, newest first.
        Hashtable<String, String> query = threadQuery(identifier);
        query.put("limit", String.valueOf(LIMIT));
        query.put("order", "desc");
        if ( cursor != null )
            query.put("cursor", encode(cursor));
        return query;
    }

    private static Map<String, String> guestPostData(String name, String email, String message, String targetKey, String targetId)
    {
        Map<String, String> data = new HashMap<>();
        data.put("api_key", API_KEY);
        data.put("author_name", name);
        data.put("author_email", email);
        data.put("message", message);
        // targetKey is the field name itself, so one builder serves both new posts and answers.
        data.put(targetKey, targetId);
        return data;
    }

    private static Map<String, String> userPostData(String accessToken, String message, String targetKey, String targetId)
    {
        Map<String, String> data = new HashMap<>();
        data.put("api_key", API_KEY);
        data.put("access_token", accessToken);
        data.put("message", message);
        data.put(targetKey, targetId);
        return data;
    }

    /** GetPostHelper appends query values as they are. */
    private static String encode(String value)
    {
        try
        {
            // Every Java platform must support UTF-8, so the raw-value fallback below is not
            // expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch ( UnsupportedEncodingException e )
        {
            return value;
        }
    }
}
