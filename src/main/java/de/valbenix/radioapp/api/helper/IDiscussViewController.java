package de.valbenix.radioapp.api.helper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renvitec.digital.disqusapi.model.Comment;
import com.renvitec.digital.disqusapi.model.ThreadDetails;
import com.renvitec.digital.disqusapi.model.User;
import com.renvitec.digital.disqusapi.model.UserDetail;

import de.valbenix.radioapp.controller.interfaces.IDiscussController;

import java.util.List;

/**
 * Unique view controller which governs the transformation of view to discuss data and vice versa.
 */
public interface IDiscussViewController {

    /**
     * May return null after detachView.
     */
    IDiscussView getDiscussView();

    void attachView(@NonNull IDiscussView discussView);

    /**
     * After detaching, finished requests still update controller state but call no view callbacks.
     */
    void detachView();

    String getDisqusId();

    Comment getReplyToComment();

    void setReplyToComment(Comment replyToComment);

    boolean isViewCollapsed();

    void setViewCollapsed(boolean viewCollapsed);

    /**
     * True when there is no content element, no Disqus id, or comments are turned off.
     */
    boolean isNothingToShow();

    boolean isAnonymousMode();

    void initOrUpdateAnonymousMode(boolean isAnonymousMode);

    UserDetail getUserDetail();

    void setUserDetail(UserDetail userDetail);

    ThreadDetails getThreadDetails();

    void setThreadDetails(ThreadDetails threadDetails);

    String getNumberOfPostsText();

    boolean isPostsIntitiallyFetched();

    void addFlatCommentAtBeginning(Comment comment);

    void addFlatComments(List<Comment> comments);

    List<Comment> getHierarchicalComments();

    boolean isLoadMoreAvailable();

    String getLoadMoreCursorId();

    void writeCommentAsGuest(String name, String email, String discussContent);

    void writeCommentAsUser(String discussContent) throws IDiscussController.NotLoggedInException;

    /**
     * Does nothing when no further page is available.
     */
    void fetchMoreThreadListPosts();

    void fetchThreadDetailData();

    void fetchThreadListPosts();

    void authorize(String accessToken);

    void fetchUserDetails();

    /**
     * <p>
     * Every view which requires disqus functionality must implement the view.
     * </p>
     * <p>
     * The interface specifies basic lifecycle interactions.
     * </p>
     */
    interface IDiscussView {
        /**
         * Used for string resources. Without a context the post count text is null.
         */
        Context getContext();

        IDiscussViewController.IDiscussControllerCallbacks getCallbacks();
    }

    /**
     * <p>
     * Every view that uses the disqus controller must implement the callbacks of this class.
     * </p>
     * <p>
     * The interface provides basic callbacks that are executed if a request is finished.
     * </p>
     */
    interface IDiscussControllerCallbacks {
        /**
         * Each callback receives the controller that made the request, so one view can tell
         * several controllers apart.
         */
        void onInitHeader(IDiscussViewController controller, ThreadDetails threadDetailsVO);
        void onInitOrUpdateThreadAuthor(IDiscussViewController controller, UserDetail userDetail);
        void onLoginDisqusUser(IDiscussViewController controller, User resultVO);
        void onAddNewlyFetchedComments(IDiscussViewController controller);
        void onAddNewlyPostedComment(IDiscussViewController controller, Comment resultVO);
    }

}
