/*
 * Holds the state of one Disqus comment thread shown by one view, and runs the backend requests
 * for it. The fetch and write methods start a DisqusRequestTask, whose onPostExecute sends each
 * result, by request type, to a post handler. The handler stores the result here and then informs
 * the callbacks of whichever view is attached at that moment. Login state, the access token and
 * user details live in the shared IDiscussController, while thread details, the comment lists and
 * the paging cursor belong to this controller alone. Thread details must be loaded before a
 * comment is written, because the thread id is read from them.
 */
package de.valbenix.radioapp.api.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.renvitec.digital.disqusapi.RequestTask;
import com.renvitec.digital.disqusapi.RequestType;
import com.renvitec.digital.disqusapi.model.Comment;
import com.renvitec.digital.disqusapi.model.ThreadCommentsResponse;
import com.renvitec.digital.disqusapi.model.ThreadDetails;
import com.renvitec.digital.disqusapi.model.User;
import com.renvitec.digital.disqusapi.model.UserDetail;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.controller.interfaces.IDiscussController;
import de.valbenix.radioapp.domain.model.content.DisqusContentElement;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helps the view to handle the results of the Disqus backend requests.
 * Each view gets its own controller, so that a finished request is reported
 * to the callbacks of the view that is attached to this controller.
 * The requests are run through the inner {@link DisqusRequestTask}.
 */
public class DiscussViewController implements IDiscussViewController {

	public static final String TAG = "DiscussViewController";

	/** Reference to the controller keeping all the meta data. */
	private final IDiscussController discussController;

	private final String disqusId;
	@NonNull
	private final DisqusContentElement contentElement;
	/**
	 * Null until a ThreadDetails request completes or setThreadDetails is called.
	 */
	private ThreadDetails threadDetails;

	@NonNull
	private IDiscussView discussView;

	/**
	 * When set, a written comment becomes an answer to this comment instead of a new top-level
	 * post.
	 */
	private Comment replyToComment;
	/**
	 * Rebuilt from flatComments after every addition; holds the top-level comments with their
	 * answers attached.
	 */
	private List<Comment> hierarchicalComments = new ArrayList<>();
	/**
	 * All comments received so far: freshly posted ones at the front, fetched pages appended in
	 * arrival order.
	 */
	private List<Comment> flatComments = new ArrayList<>();
	/**
	 * Cursor for the next page, taken from the last thread list response; null means there is no
	 * further page.
	 */
	private String loadMoreCursorId;

	/** Flag to determine whether the discuss view is anonymous or authenticated with a Disqus user. */
	private boolean isAnonymousMode;

	/** Flag to determine when the posts have been fetched from the server, initially. */
	private boolean postsIntitiallyFetched;

	/** Flag to determine whether the view is collapsed o not. Initially collapsed. */
	private boolean viewCollapsed;

	public DiscussViewController(IDiscussController discussController, DisqusContentElement contentElement) {
		this.discussController = discussController;
		this.contentElement = contentElement;
		// A null content element gives a null id, which makes isNothingToShow return true.
		disqusId = contentElement == null ? null : contentElement.getDisqusId();
		isAnonymousMode = false;
		viewCollapsed = true;
	}

	@NonNull
	@Override
	public IDiscussViewController.IDiscussView getDiscussView() {
		return discussView;
	}

	public void setDiscussView(@NonNull IDiscussViewController.IDiscussView discussView) {
		this.discussView = discussView;
	}

	@Override
	public void attachView(@NonNull IDiscussView discussView) {
		this.discussView = discussView;
	}

	@Override
	public void detachView() {
		// After detaching, finished requests still update this controller's state but reach no
		// callbacks, because getViewCallbacks then returns null.
		discussView = null;
	}

	@Override
	public String getDisqusId() {
		return disqusId;
	}

	@Override
	public Comment getReplyToComment() {
		return replyToComment;
	}

	@Override
	public void setReplyToComment(Comment replyToComment) {
		this.replyToComment = replyToComment;
	}

	@Override
	public boolean isViewCollapsed() {
		return viewCollapsed;
	}

	@Override
	public void setViewCollapsed(boolean viewCollapsed) {
		this.viewCollapsed = viewCollapsed;
	}

	public boolean isNoComment() {
		// Without a content element there is nothing to comment on, so it counts as comments
		// switched off.
		return contentElement == null ? true : contentElement.isNoComment();
	}

	/**
	 * Checks whether there is something to show inside the view.
	 * If the Disqus comment should be hidden then nothing will be displayed.
	 * If there is no Disqus ID then nothing is displayed.
	 * @return boolean
	 */
	@Override
	public boolean isNothingToShow() {
		return contentElement == null || StringUtil.isNullOrEmpty(disqusId) || isNoComment();
	}

	@Override
	public boolean isAnonymousMode() {
		return isAnonymousMode;
	}

	@Override
	public void initOrUpdateAnonymousMode(boolean isAnonymousMode) {
		this.isAnonymousMode = isAnonymousMode;
	}

	@Override
	public UserDetail getUserDetail() {
		return discussController.getUserDetail();
	}

	@Override
	public void setUserDetail(UserDetail userDetail) {
		discussController.setUserDetail(userDetail);
	}

	@Override
	public ThreadDetails getThreadDetails() {
		return threadDetails;
	}

	@Override
	public void setThreadDetails(ThreadDetails threadDetails) {
		this.threadDetails = threadDetails;
	}

	/**
	 * Returns the number of posts as text which is used to display the number of posts in a string representation.
	 * This method distinguishes between a single post and several posts.
	 *
	 * @return String the number of posts in text
	 */
	@Override
	public String getNumberOfPostsText() {
		if (threadDetails == null) {
			Log.e(TAG, "threadDetailsVO is empty");
			return "";
		}
		int numberOfPosts = threadDetails.getPosts();

		// With no attached view, or a view without a context, the text cannot be resolved and null
		// is returned, unlike the empty string returned for missing thread details.
		final Context context = discussView == null ? null : discussView.getContext();

		if (context != null) {
			// For 1 post the result is "1 " followed by the single-comment string; for 0 or 5
			// posts the multiple-comments string follows the number.
			return numberOfPosts +
					(numberOfPosts == 1 ?
							" " + context.getResources().getString(R.string.disqus_single_comment) :
							" " + context.getResources().getString(R.string.disqus_multiple_comments));
		}

		return null;
	}

	@Override
	public boolean isPostsIntitiallyFetched() {
		return postsIntitiallyFetched;
	}

	protected void setPostsIntitiallyFetched(boolean postsIntitiallyFetched) {
		this.postsIntitiallyFetched = postsIntitiallyFetched;
	}

	@Override
	public void addFlatCommentAtBeginning(Comment comment) {
		// Index 0 keeps a freshly posted comment ahead of the fetched ones; the whole hierarchy is
		// then rebuilt from the flat list.
		flatComments.add(0, comment);
		try {
			// A parse failure is only logged, and the previous hierarchy is kept.
			hierarchicalComments = new ThreadListHierachyBuilder().buildHierarchicalComments();
		} catch (JSONException e) {
			Log.e(TAG,"Json Parse exception", e);
		}
	}

	@Override
	public void addFlatComments(List<Comment> comments) {
		flatComments.addAll(comments);
		try {
			hierarchicalComments = new ThreadListHierachyBuilder().buildHierarchicalComments();
		} catch (JSONException e) {
			Log.e(TAG,"Json Parse exception", e);
		}
	}

	@Override
	public List<Comment> getHierarchicalComments() {
		return hierarchicalComments;
	}

	@Override
	public boolean isLoadMoreAvailable() {
		return loadMoreCursorId != null;
	}

	@Override
	public String getLoadMoreCursorId() {
		return loadMoreCursorId;
	}

	@Override
	public void writeCommentAsGuest(String name, String email, String discussContent) {
		RequestType type;
		String threadID = getCommentThreadId();
		String parentID = getReplyToCommentId();
		// A reply target makes this an answer under that comment; otherwise the comment goes to
		// the thread itself, with the thread id passed where the parent id would go.
		if (parentID != null) {
			type = RequestType.ThreadAnswerAsGuest;
		} else {
			type = RequestType.ThreadPostAsGuest;
			parentID = threadID;
		}
		// The request runs asynchronously, and its result arrives in postThreadPostComment.
		new DisqusRequestTask(type).execute(name, email, discussContent, parentID);
	}

	@Override
	public void writeCommentAsUser(String discussContent) throws IDiscussController.NotLoggedInException {
		RequestType type;
		// If getAccessToken throws, the exception goes to the caller and no request is started.
		String userAccessToken = discussController.getAccessToken();
		String threadID = getCommentThreadId();
		String parentID = getReplyToCommentId();
		if (parentID != null) {
			type = RequestType.ThreadAnswerAsUser;
		} else {
			type = RequestType.ThreadPostAsUser;
			parentID = threadID;
		}
		new DisqusRequestTask(type).execute(userAccessToken, discussContent, parentID);
	}

	private String getCommentThreadId() {
		// Requires threadDetails to be set by a completed ThreadDetails request; before that,
		// getThreadDetails returns null.
		return getThreadDetails().getId();
	}

	@Nullable
	private String getReplyToCommentId() {
		Comment parentComment = getReplyToComment();
		// A reply target without an id is treated like no reply target.
		if (parentComment == null || parentComment.getId() == null) {
			return null;
		} else {
			return parentComment.getId();
		}
	}

	@Override
	public void fetchMoreThreadListPosts() {
		String cursorId = loadMoreCursorId;
		Log.i(TAG, "fetchMoreComments: cursorId = " + cursorId);
		// Without a cursor, because there is no further page or no list has been fetched yet,
		// nothing is requested.
		if (cursorId != null) {
			new DisqusRequestTask(RequestType.ThreadListMore).execute(getDisqusId(), cursorId);
		}
	}

	@Override
	public void fetchThreadDetailData() {
		Log.i(TAG, "fetchThreadDetailData");
		new DisqusRequestTask(RequestType.ThreadDetails).execute(getDisqusId());
	}

	@Override
	public void fetchThreadListPosts() {
		Log.i(TAG, "fetchThreadListPosts");
		new DisqusRequestTask(RequestType.ThreadListPosts).execute(getDisqusId());
	}

	@Override
	public void authorize(String accessToken) {
		Log.i(TAG, "authorize");
		new DisqusRequestTask(RequestType.Authorization).execute(accessToken);
	}

	@Override
	public void fetchUserDetails() {
		Log.i(TAG, "fetchUserDetails");

		final User user = discussController.getUser();
		// User details need the id of the logged-in user held by the shared controller; with no
		// user the request is skipped.
		if (user == null) {
			Log.e(TAG, "fetchUserDetails user is null");
			return;
		}

		int userId = user.getUserId();
		new DisqusRequestTask(RequestType.UserDetails).execute(String.valueOf(userId));
	}

	/**
	 * Extracts the associated controller's callback of the view.
	 * When this view is not linked to the controller the method returns null.
	 *
	 * @return the callbacks of the view
	 */
	IDiscussViewController.IDiscussControllerCallbacks getViewCallbacks() {
		return discussView == null ? null : discussView.getCallbacks();
	}

	private class DisqusRequestTask extends RequestTask {

		public DisqusRequestTask(RequestType requestType) {
			super(requestType);
		}

		public DisqusRequestTask(RequestType requestType, ImageView imageView) {
			super(requestType, imageView);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the base task left resultVO null, no handler runs and the view hears nothing.
			if (resultVO != null) {
				// request and resultVO are fields of RequestTask. resultVO is cast to the type
				// that matches the request kind. Both list kinds share one handler, and so do all
				// four write kinds.
				switch (request) {
					case Authorization:
						postAuthorization(result, (User)resultVO);
						break;
					case ThreadDetails:
						postThreadDetails((ThreadDetails)resultVO);
						break;
					case ThreadListPosts:
					case ThreadListMore:
						postThreadListPost((ThreadCommentsResponse)resultVO);
						break;
					case ThreadPostAsGuest:
					case ThreadPostAsUser:
					case ThreadAnswerAsGuest:
					case ThreadAnswerAsUser:
						postThreadPostComment((Comment)resultVO);
						break;
					case UserDetails:
						postUserDetails((UserDetail)resultVO);
						break;
					default:
						break;
				} // END OF SWITCH
			} // END OF IF
		}

	}

	private void postAuthorization(String result, User resultVO) {
		try {
			// Login counts as successful only when the raw response JSON has no "error" key. On
			// success, the shared controller records the user before the view is told, and user
			// details are requested next.
			JSONObject obj = new JSONObject(result.toString());
			if (!obj.has("error")) {
				Log.v("DisqusCommentFragment", "Login success");
				final IDiscussViewController.IDiscussControllerCallbacks callbacks = getViewCallbacks();

				discussController.onLoginUser(resultVO);
				if (callbacks != null) {
					callbacks.onLoginDisqusUser(this, resultVO);
				}
				fetchUserDetails();

			} else {
				Log.v("DisqusCommentFragment", "Login error, TODO: show error!");
			}
		} catch (JSONException e) {
			Log.v("DisqusCommentFragment", "Login error, TODO: show error!");
			e.printStackTrace();
		}

	}

	private void postThreadDetails(ThreadDetails resultVO) {
		setThreadDetails(resultVO);
		final IDiscussViewController.IDiscussControllerCallbacks callbacks = getViewCallbacks();
		if (callbacks != null) {
			callbacks.onInitHeader(this, resultVO);
		}
	}

	/**
	 * Write comment.
	 *
	 * @param resultVO Comment
	 */
	private void postThreadPostComment(Comment resultVO) {
		addFlatCommentAtBeginning(resultVO);
		final IDiscussViewController.IDiscussControllerCallbacks callbacks = getViewCallbacks();
		if (callbacks != null) {
			callbacks.onAddNewlyPostedComment(this, resultVO);
		}
	}

	private void postThreadListPost(ThreadCommentsResponse resultVO) {
		// Set on every list response, whether it is the first page or a further one.
		postsIntitiallyFetched = true;
		// Paging continues only when the response says there is more and gives a non-empty cursor;
		// for example, hasMore true with an empty next ends paging.
		if (resultVO.hasMore() && !StringUtil.isNullOrEmpty(resultVO.getNext())) {
			loadMoreCursorId = resultVO.getNext();
		} else {
			loadMoreCursorId = null;
		}

		// The callback gets no comment list; views read the rebuilt tree through
		// getHierarchicalComments.
		addFlatComments(resultVO.getComments());
		final IDiscussViewController.IDiscussControllerCallbacks callbacks = getViewCallbacks();
		if (callbacks != null) {
			callbacks.onAddNewlyFetchedComments(this);
		}
	}

	private void postUserDetails(UserDetail resultVO) {
		setUserDetail(resultVO);
		final IDiscussViewController.IDiscussControllerCallbacks callbacks = getViewCallbacks();
		if (callbacks != null) {
			callbacks.onInitOrUpdateThreadAuthor(this, resultVO);
		}
	}

	public class ThreadListHierachyBuilder {

		/**
		 * Answers not yet attached to a parent. Each extraction removes the matched ones, so later
		 * searches scan fewer entries, and answers whose parent is never reached stay here and are
		 * left out of the tree.
		 */
		private List<Comment> tmporaryChildPostList;

		/**
		 * Splits flatComments by isParent into top-level comments and answers, building new
		 * Comment objects from each entry's string form, so answers are attached to those new
		 * objects and not to the entries of flatComments. Example: A top-level, B answering A and
		 * C answering B gives parents [A] and children [B, C]; A takes B, leaving [C], and then
		 * the recursion on [B] lets B take C.
		 */
		protected List<Comment> buildHierarchicalComments() throws JSONException {
			List<Comment> parentPostList = new ArrayList<Comment>();
			List<Comment> childPostList = new ArrayList<Comment>();
			for (Comment post : flatComments) {
				if (post.isParent())
					parentPostList.add(new Comment(post.toString()));
				else
					childPostList.add(new Comment(post.toString()));
			}
			tmporaryChildPostList = childPostList;
			return buildHierarchicalListWithPostList(parentPostList);
		}

		/**
		 * Uses recursion until no parents can be found anymore.
		 *
		 * @param postList List<Comment>
		 * @return List<Comment>
		 * @throws JSONException
		 */
		private List<Comment> buildHierarchicalListWithPostList(List<Comment> postList) throws JSONException {

			List<Comment> answersList = new ArrayList<Comment>();
			for(Comment post: postList) {

				// Depth-first: the children's own answers are attached in place before the
				// children are added to this post; the recursive call returns the same list it was
				// given.
				ArrayList<Comment> childPosts = extractChildrenForParentID(post.getId());
				if (childPosts.size() > 0) {
					buildHierarchicalListWithPostList(childPosts);
					post.addAnswers(childPosts);
				}
			}
			return postList;
		}

		/**
		 * Filters out the relevant posts as parent id the comment id.
		 *
		 * @param parentID String
		 * @return ArrayList<Comment>
		 * @throws JSONException
		 */
		private ArrayList<Comment> extractChildrenForParentID(String parentID) throws JSONException {

			ArrayList<Comment> currentRequestList = new ArrayList<Comment>();
			ArrayList<Comment> updateList = new ArrayList<Comment>(tmporaryChildPostList.size());
			updateList.addAll(tmporaryChildPostList);

			for (Comment post : tmporaryChildPostList) {
				// Matches are removed from a copy, because removing from tmporaryChildPostList
				// while iterating over it would throw ConcurrentModificationException.
				if (post.getParent().equals(parentID)) {
					Comment comment = new Comment(post.toString());
					currentRequestList.add(comment);
					updateList.remove(post);
				}
			}
			tmporaryChildPostList = updateList;
			return currentRequestList;
		}


	}



}
