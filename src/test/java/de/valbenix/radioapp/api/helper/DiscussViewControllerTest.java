/*
 * Runs DiscussViewController against a Disqus client, passed to Disqus.init, that records each GET
 * URL and answers with one fixed page of posts. The controller fetches the thread's posts and
 * reports them through the callbacks of the attached view. It then offers them arranged as a tree,
 * with a cursor for loading more. The test drives the main looper until the fetched callback
 * fires, then checks the request URL, the tree and the cursor. A second test checks the relative
 * time text of a comment.
 */
package de.valbenix.radioapp.api.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renvitec.digital.disqusapi.Disqus;
import com.renvitec.digital.disqusapi.DisqusClient;
import com.renvitec.digital.disqusapi.RequestTask;
import com.renvitec.digital.disqusapi.model.Comment;
import com.renvitec.digital.disqusapi.model.ThreadDetails;
import com.renvitec.digital.disqusapi.model.User;
import com.renvitec.digital.disqusapi.model.UserDetail;

import de.valbenix.radioapp.controller.DiscussController;
import de.valbenix.radioapp.domain.model.content.DisqusContentElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The comments under an article are loaded from Disqus (threads/listPosts of the REST API 3.0,
 * the thread found by the article's Disqus identifier) and arranged with the answers under their
 * comments.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussViewControllerTest {

    /**
     * One page of two posts in which the answer is listed before its parent comment, plus a cursor
     * saying more pages exist, starting at 1:0:0.
     */
    private static final String POSTS = "{\"code\":0,\"cursor\":{\"hasNext\":true,\"more\":true,\"next\":\"1:0:0\"},"
            + "\"response\":[{\"id\":\"2\",\"parent\":1,\"message\":\"Antwort\",\"author\":{\"name\":\"B\"}},"
            + "{\"id\":\"1\",\"parent\":null,\"message\":\"Erster\",\"author\":{\"name\":\"A\"}}]}";

    /**
     * Filled by the fake client; each GET appends its URL.
     */
    private final List<String> requestedUrls = new ArrayList<>();
    /**
     * Counts onAddNewlyFetchedComments calls; the wait loop stops once this is non-zero.
     */
    private int fetchedCallbacks;

    @Test
    public void commentsOfTheArticleThreadAreLoadedWithTheirAnswers() {
        Disqus.init(new DisqusClient() {
            @Override
            public String postRequest(String url, Map<String, String> data) {
                // No post is made in this test, so the POST side returns null.
                return null;
            }

            @Override
            public String getRequest(String url) {
                requestedUrls.add(url);
                return POSTS;
            }
        }, false);
        DisqusContentElement element = new DisqusContentElement();
        // The identifier contains a space, which shows up as + in the form-encoded query.
        element.setDisqusId("news 7");
        DiscussViewController controller = new DiscussViewController(
                new DiscussController(RuntimeEnvironment.getApplication()), element);
        // The view supplies the application context and the callbacks object.
        controller.attachView(new IDiscussViewController.IDiscussView() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public IDiscussViewController.IDiscussControllerCallbacks getCallbacks() {
                return callbacks;
            }
        });

        controller.fetchThreadListPosts();
        // Runs the main looper's queued tasks for up to 5 seconds of wall time, since the result
        // is reported through that looper; the loop ends as soon as the callback has fired.
        long end = System.currentTimeMillis() + 5000;
        while (fetchedCallbacks == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Only one GET is made, so the single page is not followed further even though the cursor
        // says there is more.
        assertEquals(1, requestedUrls.size());
        String url = requestedUrls.get(0);
        assertTrue(url, url.startsWith(RequestTask.API_URL + "threads/listPosts.json?"));
        assertTrue(url, url.contains("thread:ident=news+7"));
        assertTrue(url, url.contains("forum="));
        assertTrue(url, url.contains("api_key="));

        assertEquals(1, fetchedCallbacks);
        // The answer sits under its parent, which leaves one top-level comment.
        List<Comment> comments = controller.getHierarchicalComments();
        assertEquals(1, comments.size());
        assertEquals("Erster", comments.get(0).getMessage());
        assertEquals("Antwort", comments.get(0).getAnswers().get(0).getMessage());
        // The cursor from the response is exposed for loading the next page.
        assertTrue(controller.isLoadMoreAvailable());
        assertEquals("1:0:0", controller.getLoadMoreCursorId());
    }

    @Test
    public void aCommentHalfAMinutePastTheTwoHoursReadsJustNow() throws Exception {
        Comment comment = new Comment("{\"id\":\"3\",\"message\":\"Neu\"}");
        // The creation time is set 2 × 60 × 60 × 1000 + 30 × 1000 = 7,230,000 ms before now.
        comment.setCreatedAt(System.currentTimeMillis() - 2 * 60 * 60 * 1000 - 30 * 1000);

        assertEquals("Eben gerade", comment.getFormattedTime());
    }

    /**
     * Only the fetched-comments callback counts; the others are left empty. As an instance field,
     * it is set up when the test object is built, before any test hands it to the view.
     */
    private final IDiscussViewController.IDiscussControllerCallbacks callbacks = new IDiscussViewController.IDiscussControllerCallbacks() {
        @Override
        public void onInitHeader(IDiscussViewController controller, ThreadDetails threadDetailsVO) {
        }

        @Override
        public void onInitOrUpdateThreadAuthor(IDiscussViewController controller, UserDetail userDetail) {
        }

        @Override
        public void onLoginDisqusUser(IDiscussViewController controller, User resultVO) {
        }

        @Override
        public void onAddNewlyFetchedComments(IDiscussViewController controller) {
            fetchedCallbacks++;
        }

        @Override
        public void onAddNewlyPostedComment(IDiscussViewController controller, Comment resultVO) {
        }
    };
}
