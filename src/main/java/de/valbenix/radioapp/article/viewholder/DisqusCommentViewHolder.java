/*
 * Shows a collapsible Disqus comment section inside an article list and lets the reader post,
 * reply, log in and log out. On bind it takes the DiscussViewController kept on the
 * DisqusContentElement, creating and storing one if absent, attaches itself as that controller's
 * view and redraws everything from the controller's state. Fetched data comes back through the
 * IDiscussControllerCallbacks, which drop calls from any controller other than the current one.
 * Collapsed state, reply target, anonymous mode, thread details and fetched comments live in the
 * controller, so they survive rebinding, while login state is read from the injected
 * IDiscussController. Comments are drawn as nested DisqusListItem views, rebuilt in full after
 * each fetch or post.
 */
package de.valbenix.radioapp.article.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitec.digital.disqusapi.GetPostHelper;
import com.renvitec.digital.disqusapi.LoginChooserPopup;
import com.renvitec.digital.disqusapi.WebViewPopup;
import com.renvitec.digital.disqusapi.model.Comment;
import com.renvitec.digital.disqusapi.model.ThreadDetails;
import com.renvitec.digital.disqusapi.model.User;
import com.renvitec.digital.disqusapi.model.UserDetail;

import de.ellefen.app.android.radio.R;
import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.valbenix.radioapp.api.helper.DiscussViewController;
import de.valbenix.radioapp.api.helper.IDiscussViewController;
import de.valbenix.radioapp.article.interfaces.ViewHolderController;
import de.valbenix.radioapp.controller.interfaces.IDiscussController;
import de.valbenix.radioapp.domain.model.content.DisqusCommentClickListener;
import de.valbenix.radioapp.domain.model.content.DisqusContentElement;
import de.valbenix.radioapp.domain.model.disqus.DisqusListItem;
import de.valbenix.radioapp.internal.dagger.provider.AppComponentProvider;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.StringUtil;

import java.util.List;

import javax.inject.Inject;

/**
 * Acts as the IDiscussView of one controller at a time; anything that must outlive a rebind
 * belongs in the controller, not in fields here.
 */
public class DisqusCommentViewHolder extends ContentElementViewHolder<DisqusContentElement> implements IDiscussViewController.IDiscussView {
    public static final String TAG = "DisqusCommentViewHolder";

    /**
     * Created on the thread that builds the holder; used to defer avatar loads and passed into
     * every DisqusListItem.
     */
    private final Handler handler;

    /**
     * Becomes clickable only once thread details are known, when initThreadDetailsData installs
     * the collapse toggle.
     */
    private View headerView;

    /**
     * Hidden by resetView until thread details arrive; activated means the section is expanded.
     */
    private ImageView commentArrowImageView;

    /**
     * Filled with the thread's like count and cleared to an empty string on reset.
     */
    private TextView likesCountTextView;
    // root of the collapsible comment content
    private View commentMainContainer;

    // inner elements
    private TextView commentCountTextView;
    /**
     * Looked up inside commentMainContainer; shown only while the controller reports more posts to
     * load.
     */
    private TextView moreCommentsTextView;
    // comment data
    private LinearLayout commentsContainer;
    // progress bar
    private View commentsProgressBar;
    // comments post input
    private EditText commentNameEditText;
    private EditText commentEmailEditText;

    /**
     * The only field validated when posting as a logged-in user; guest posts also validate name
     * and email.
     */
    private EditText commentMessageEditText;

    // logged-in user
    private TextView disqusUsernameTextView;
    private ImageView disqusUserimageImageView;

    // user input to guest
    private TextView commentLabelNameTextView;
    private TextView commentLabelEmailTextView;

    // Disqus LoginChooserPopup toggle
    private TextView commentLabelLoginTextView;

    /**
     * A click logs in when discussController reports no login, otherwise logs out.
     */
    private ImageView loginToggleImageView;
    // anonymous toggle
    private LinearLayout questToggleContainer;
    /**
     * The anonymous toggle is shown only for logged-in users; tapping image or label flips
     * anonymous mode.
     */
    private ImageView questToggleImageView;
    private TextView questToggleLabel;

    // send button
    private TextView submitButtonTextView;
    // answer to <NAME>

    private RelativeLayout answerCommentContainer;

    /**
     * Shows the prefix text followed by the real name of the comment being answered.
     */
    private TextView answerCommentNameTextView;
    /**
     * Its last child is a fixed view that is never removed; the preview of the answered comment is
     * inserted at index 0.
     */
    private LinearLayout answerCommentSubCommentContainer;
    private TextView answerCommentCancelButtonTextView;

    /**
     * Overwritten for every comment view built, so it only refers to the last listener created.
     */
    private DisqusCommentClickListener commentClickListener;
    /**
     * Null until the first bind; owned by the element, so the same instance returns when that
     * element is bound again.
     */
    private IDiscussViewController discussViewController;
    /**
     * One listener instance shared by the anonymous toggle image and its label.
     */
    private View.OnClickListener guestToggleListener;

    /**
     * Asks for confirmation before leaving the app; installed only after an author detail is shown
     * and removed on logout.
     */
    private View.OnClickListener userProfileImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Resources resources = itemView.getResources();
            new AlertDialog.Builder(itemView.getContext(), R.style.AppTheme_Dialog_Alert)
                    .setTitle(resources.getString(R.string.disqus_dialog_profile_title))
                    .setMessage(resources.getString(R.string.disqus_dialog_profile_desc))

                    .setPositiveButton(R.string.disqus_dialog_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Read when the user confirms rather than when the dialog opened; if
                            // no user detail is present by then, nothing is opened.
                            UserDetail userDetail = discussViewController.getUserDetail();
                            if(userDetail != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(userDetail.getProfileUrl()));
                                itemView.getContext().startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton(R.string.disqus_dialog_no, null)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    };

    /**
     * Every callback first checks that the caller is still this holder's controller; after a
     * rebind the old controller may still deliver results, and without the check another element's
     * data would be drawn here.
     */
    private IDiscussViewController.IDiscussControllerCallbacks iDiscussControllerCallbacks = new IDiscussViewController.IDiscussControllerCallbacks() {
        @Override
        public void onLoginDisqusUser(IDiscussViewController controller, User user) {
            if(controller != discussViewController) {
                showRecycledWarning();
                return;
            }
            showUserAsLoggedIn();
        }

        @Override
        public void onInitHeader(IDiscussViewController controller, ThreadDetails details) {
            if(controller != discussViewController) {
                showRecycledWarning();
                return;
            }

            // With null details the header stays unclickable and the arrow stays hidden.
            if(details == null) {
                Log.e(TAG, "onInitHeader: resultVO is null");
                return;
            }

            initThreadDetailsData(details);
        }

        @Override
        public void onAddNewlyPostedComment(IDiscussViewController controller, Comment comment) {
            if(controller != discussViewController) {
                showRecycledWarning();
                return;
            }

            addNewlyPostedComment(comment);
        }

        @Override
        public void onAddNewlyFetchedComments(IDiscussViewController controller) {
            if(controller != discussViewController) {
                showRecycledWarning();
                return;
            }

            addNewlyFetchedComments();
        }

        @Override
        public void onInitOrUpdateThreadAuthor(IDiscussViewController controller, UserDetail detail) {
            if(controller != discussViewController) {
                showRecycledWarning();
                return;
            }

            initOrUpdateThreadAuthor(detail);
        }

        private void showRecycledWarning() {
            Log.e(TAG, "Callback from different view controller. Maybe view got recycled.");
        }
    };

    /**
     * Injected in the constructor; the holder asks it for login state, the logged-in user detail
     * and logout.
     */
    @Inject
    IDiscussController discussController;

    /**
     * Toggle example: stored collapsed true becomes false, is saved in the controller, the content
     * container is shown, then onExpandView fetches posts on the first expansion.
     */
    private View.OnClickListener arrowIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // toggle
            final boolean collapsed = !discussViewController.isViewCollapsed();

            // save state
            discussViewController.setViewCollapsed(collapsed);

            // update view
            updateViewCollapsedState();

            if (collapsed) {
                onCollapseView();
            } else {
                onExpandView();
            }
        }
    };

    /**
     * View references are looked up and reset before injection; this works because resetView only
     * installs listeners and reads discussController later, inside clicks.
     */
    public DisqusCommentViewHolder(View itemView) {
        super(itemView);

        initDisqusReferences(itemView);
        ((AppComponentProvider)itemView.getContext().getApplicationContext()).getAppComponent().inject(this);
        handler = new Handler();
    }

    /**
     * Runs the task later on the handler's looper instead of immediately.
     */
    void postUIRunnable(final Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Three cases: same element controller already pointing at this holder, so keep everything; a
     * different controller, so detach it and reset views first; or first bind, so just attach.
     */
    @Override
    public void bind(@NonNull DisqusContentElement element) {

        // The getDiscussView check catches a controller that has since been attached to another
        // holder, which forces a redraw here.
        if(discussViewController != null
                && discussViewController == element.getDiscussViewController()
                && discussViewController.getDiscussView() == this) {
            // nothing to change
            Log.i(TAG, "View Controller unchanged. Keep current view.");
        } else {
            // first binding or view changed
            if(discussViewController != null) {
                // Detaching before resetView keeps the old controller from calling back into views
                // that are about to show another element.
                Log.i(TAG, "View Controller changed. Update current view.");
                // detach previous view controller
                discussViewController.detachView();

                // reset view
                resetView();

                // set new view controller
                discussViewController = element.getDiscussViewController();
                // Creates the controller lazily and stores it on the element, so a later bind of
                // the same element reuses its collapsed state, reply target and fetched posts.
                if(discussViewController == null) {
                    discussViewController = new DiscussViewController(discussController, element);
                    element.setDiscussViewController(discussViewController);
                }
                // attach to new view controller
                discussViewController.attachView(this);
            } else {
                // First bind of this holder: resetView already ran in the constructor, so only
                // attaching is needed.
                Log.i(TAG, "View Controller not created. Create new view controller.");
                // create new view controller
                discussViewController = element.getDiscussViewController();
                if(discussViewController == null) {
                    discussViewController = new DiscussViewController(discussController, element);
                    element.setDiscussViewController(discussViewController);
                }

                // attach to new view controller
                discussViewController.attachView(this);
            }

            // initialize new view
            initOrUpdateCompleteView();
        }
    }

    /**
     * May return null before the first bind.
     */
    public IDiscussViewController getDiscussViewController() {
        return discussViewController;
    }

    /**
     * Redraws the whole section from controller state; called after every bind that changes the
     * controller.
     */
    public void initOrUpdateCompleteView() {
        // hide if nothing to show - otherwise show view
        if(discussViewController.isNothingToShow()) {
            // hide itemView
            itemView.setVisibility(View.GONE);
            return;
        } else {
            // Visibility must be restored explicitly because a previous element may have hidden
            // this recycled view.
            itemView.setVisibility(View.VISIBLE);
        }

        // view state - updated directly on interaction (e.g. disqus toggle)
        updateViewCollapsedState();

        if(discussViewController.isNothingToShow()) {
            return;
        }

        // discuss user logged in state
        if(discussController.isLoggedIn()) {
            showUserAsLoggedIn();

            // A null detail is ignored by initOrUpdateThreadAuthor, leaving the logged-in labels
            // without a name or avatar.
            initOrUpdateThreadAuthor(discussController.getUserDetail());
        } else {
            showUserAsLoggedOut();
        }

        // initialize initial data
        if (discussViewController.getThreadDetails() != null) {
            // initialize
            initThreadDetailsData(discussViewController.getThreadDetails());
        } else {
            // fetch initial data
            discussViewController.fetchThreadDetailData();
        }

        // When posts were never fetched the list stays empty; the first expansion triggers the
        // fetch in onExpandView.
        if(discussViewController.isPostsIntitiallyFetched()) {
            // fill list
            rebuildCommentListView(discussViewController.getHierarchicalComments());
        }
    }

    /**
     * Caches every child view once and then puts them into their default state through resetView.
     */
    private void initDisqusReferences(View view) {
        headerView = view.findViewById(R.id.disqus_accordion_header);

        likesCountTextView = view.findViewById(R.id.tv_disqus_post_likes);

        commentArrowImageView = view.findViewById(R.id.comments_baseArrow);
        commentMainContainer = view.findViewById(R.id.disqus_accordion_content);
        commentsContainer = view.findViewById(R.id.ll_disqus_comments);

        // The progress bar and load-more button are searched only inside the collapsible content,
        // not in the whole item.
        commentsProgressBar = commentMainContainer.findViewById(R.id.progressBar1);

        moreCommentsTextView = commentMainContainer.findViewById(R.id.tv_disqus_show_next);
        commentNameEditText = view.findViewById(R.id.et_comment_post_name);
        commentEmailEditText = view.findViewById(R.id.et_comment_post_email);
        commentMessageEditText = view.findViewById(R.id.et_comment_post_comment);
        disqusUsernameTextView = view.findViewById(R.id.tv_comment_username);
        disqusUserimageImageView = view.findViewById(R.id.iv_comment_post_profile);
        commentLabelNameTextView = view.findViewById(R.id.tv_disqus_label_name);
        commentLabelEmailTextView = view.findViewById(R.id.tv_disqus_label_email);

        commentLabelLoginTextView = view.findViewById(R.id.tv_comment_label_login);
        loginToggleImageView = view.findViewById(R.id.b_comment_login_toggle);

        questToggleContainer = view.findViewById(R.id.ll_comment_guest_toggle);
        questToggleImageView = view.findViewById(R.id.b_comment_guest_toggle);
        questToggleLabel = view.findViewById(R.id.tv_comment_guest_toggle);

        submitButtonTextView = view.findViewById(R.id.b_comment_post);
        answerCommentContainer = view.findViewById(R.id.rl_comment_answer);
        answerCommentSubCommentContainer = view.findViewById(R.id.ll_comment_answer_child);
        answerCommentNameTextView = view.findViewById(R.id.tv_comment_answer_name);
        answerCommentCancelButtonTextView = view.findViewById(R.id.b_comment_cancel_answer);

        resetView();
    }

    /**
     * Returns the holder to its unbound look so data from a previously bound element does not
     * remain: visible, no comments, arrow hidden, placeholder count, empty likes, no reply
     * preview.
     */
    private void resetView() {
        itemView.setVisibility(View.VISIBLE);

        // Removes the comment views without requesting a layout pass.
        commentsContainer.removeAllViewsInLayout();

        updateVisibilityArrow(View.GONE);

        headerView.setVisibility(View.VISIBLE);
        // This is the only place commentCountTextView is assigned, so resetView must run before
        // initThreadDetailsData uses it; the constructor guarantees that.
        commentCountTextView = itemView.findViewById(R.id.disqus_comment_count);
        commentCountTextView.setVisibility(View.VISIBLE);
        commentCountTextView.setText(R.string.disqus_uninitialized);
        likesCountTextView.setText("");

        // Click listeners are created anew on every reset; they read discussViewController at
        // click time, so they follow the currently bound controller.
        answerCommentCancelButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDisqusAnswer();
            }
        });

        submitButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDisqusComment();
            }
        });

        // Leaving anonymous mode hides the guest name and email fields and focuses the message;
        // entering it shows them and focuses the name field.
        guestToggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (discussViewController.isAnonymousMode()) {
                    showDisqusUser();
                    commentMessageEditText.requestFocus();
                    discussViewController.initOrUpdateAnonymousMode(false);
                } else {
                    hideDisqusUser();
                    commentNameEditText.requestFocus();
                    discussViewController.initOrUpdateAnonymousMode(true);
                }

                scrollToElementTop();
            }
        };

        // Chooses the action from the injected controller's current login state, not from the
        // label text.
        loginToggleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!discussController.isLoggedIn()) {
                    showDisqusLoginDialog();
                } else {
                    logoutDisqusUser();
                }
            }
        });

        questToggleImageView.setOnClickListener(guestToggleListener);
        questToggleLabel.setOnClickListener(guestToggleListener);

        // Also hides the reply container so no preview of an earlier element's comment remains.
        clearReplyToView();
    }

    /**
     * Used with GONE on reset and VISIBLE once thread details exist.
     */
    private void updateVisibilityArrow(int visibility) {
        commentArrowImageView.setVisibility(visibility);
    }

    /**
     * The first expansion fetches posts and the result arrives through onAddNewlyFetchedComments;
     * later expansions rebuild from the hierarchy already held by the controller.
     */
    private void onExpandView() {
        if (!discussViewController.isPostsIntitiallyFetched()) {
            discussViewController.fetchThreadListPosts();
        } else {
            rebuildCommentListView(discussViewController.getHierarchicalComments());
        }
    }

    private void onCollapseView() {
    }

    /**
     * Sets the toggle to its neutral image and hides the guest name and email labels and fields,
     * leaving only the message input.
     */
    private void showDisqusUser() {
        questToggleImageView.setImageResource(R.drawable.disqus_checkbox_neutral);

        commentLabelNameTextView.setVisibility(View.GONE);
        commentLabelEmailTextView.setVisibility(View.GONE);

        commentNameEditText.setVisibility(View.GONE);
        commentEmailEditText.setVisibility(View.GONE);
    }

    /**
     * Sets the toggle to its active image and shows the guest name and email labels and fields.
     */
    private void hideDisqusUser() {
        questToggleImageView.setImageResource(R.drawable.disqus_checkbox_active);

        commentLabelNameTextView.setVisibility(View.VISIBLE);
        commentLabelEmailTextView.setVisibility(View.VISIBLE);

        commentNameEditText.setVisibility(View.VISIBLE);
        commentEmailEditText.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the reply target in the controller first, so the redraw finds none and only hides the
     * preview.
     */
    private void cancelDisqusAnswer() {
        discussViewController.setReplyToComment(null);

        updateReplyToCommentView();
    }

    /**
     * Public entry for replying; the click listener built in initCommentView receives this holder.
     */
    public void showAnswerForComment(Comment comment) {
        discussViewController.setReplyToComment(comment);

        updateReplyToCommentView();
    }

    /**
     * Always clears first, so repeated calls replace the preview instead of stacking copies.
     */
    private void updateReplyToCommentView() {
        // comment controlled either by state from prev. instance or passed by clicking on comment
        Comment replyToComment = discussViewController.getReplyToComment();
        clearReplyToView();

        if (replyToComment != null) {
            Log.i(TAG, "updateReplyToCommentView: replyToComment.id = " + replyToComment.getId());
            // Uses the real name from the comment's user detail.
            answerCommentNameTextView.setText(itemView.getResources().getString(R.string.disqus_answer_to) + " " + replyToComment.getUserDetail().getRealName());

            // Built with allowReplyTo false, so tapping the preview does not start another reply.
            DisqusListItem item = initCommentView(replyToComment, false);
            answerCommentSubCommentContainer.addView(item, 0);

            answerCommentContainer.setVisibility(View.VISIBLE);

            scrollToElementTop();
        } else {
            Log.i(TAG, "updateReplyToCommentView: none / clear");
        }
    }

    /**
     * Resets the name, drops every preview and hides the container.
     */
    private void clearReplyToView() {
        answerCommentNameTextView.setText("");

        // only start with already present TextView
        while (answerCommentSubCommentContainer.getChildCount() > 1) {
            // Example: with a preview and the fixed view there are 2 children, so one removal at
            // index 0 leaves only the fixed view.
            answerCommentSubCommentContainer.removeViewAt(0);
        }

        answerCommentContainer.setVisibility(View.GONE);
    }

    /**
     * The login result is read from WebViewPopup's static state when the chooser closes.
     */
    private void showDisqusLoginDialog() {
        LoginChooserPopup.create(itemView.getContext()).setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Success passes the access token to the controller; a failed login that was not
                // cancelled shows an error toast, while a cancel closes silently.
                if (WebViewPopup.wasSuccessful()) {
                    discussViewController.authorize(WebViewPopup.getAccessToken());
                } else if (!WebViewPopup.wasCancelled()) {
                    Toast.makeText(itemView.getContext(), R.string.disqus_error_login, Toast.LENGTH_LONG).show();
                }
            }
        });
        LoginChooserPopup.show();
    }

    /**
     * Forces anonymous mode off, switches the label to logout, hides the guest fields and shows
     * the anonymous toggle in neutral state; name and avatar are set separately by
     * initOrUpdateThreadAuthor.
     */
    private void showUserAsLoggedIn() {
        discussViewController.initOrUpdateAnonymousMode(false);

        commentLabelLoginTextView.setText(R.string.disqus_input_logout);

        commentLabelEmailTextView.setVisibility(View.GONE);
        commentLabelNameTextView.setVisibility(View.GONE);

        commentEmailEditText.setVisibility(View.GONE);
        commentNameEditText.setVisibility(View.GONE);

        questToggleImageView.setImageResource(R.drawable.disqus_checkbox_neutral);
        questToggleContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the guest presentation: guest label, placeholder avatar without profile click,
     * visible name and email fields and no anonymous toggle.
     */
    private void showUserAsLoggedOut() {
        commentLabelLoginTextView.setText(R.string.disqus_input_login);

        disqusUsernameTextView.setText(R.string.disqus_input_label_guest);
        disqusUserimageImageView.setImageDrawable(itemView.getResources().getDrawable(R.drawable.disqus_noavatar));
        disqusUserimageImageView.setOnClickListener(null);

        commentLabelEmailTextView.setVisibility(View.VISIBLE);
        commentLabelNameTextView.setVisibility(View.VISIBLE);

        commentEmailEditText.setVisibility(View.VISIBLE);
        commentNameEditText.setVisibility(View.VISIBLE);

        questToggleContainer.setVisibility(View.GONE);
    }

    /**
     * Updates the view before logging out, then drops the user detail held by the controller.
     */
    private void logoutDisqusUser() {
        // update view:
        showUserAsLoggedOut();

        discussController.logout();
        discussViewController.setUserDetail(null);

        WebViewPopup.clearCache();
    }

    /**
     * Without thread details no post is attempted and a toast explains that comments are inactive.
     */
    private void sendDisqusComment() {
        if (discussViewController.getThreadDetails() == null) {
            Toast.makeText(itemView.getContext(), R.string.disqus_error_comments_inactive, Toast.LENGTH_LONG).show();
        } else {
            // All three must hold to post as user; for example a logged-in user with anonymous
            // mode on posts as guest with name and email.
            if (discussViewController.getUserDetail() != null
                    && discussController.isLoggedIn()
                    && !discussViewController.isAnonymousMode()) {
                // user logged in and not anonymous
                sendAsUser();
            } else {
                // user not logged in or anonymous user
                sendAsGuest();
            }
        }
    }

    /**
     * Nothing is sent or cleared when GetPostHelper.checkInputData rejects the inputs; texts are
     * read before the fields are cleared.
     */
    private void sendAsGuest() {
        if (GetPostHelper.checkInputData(itemView.getContext(), new EditText[]{commentNameEditText, commentEmailEditText, commentMessageEditText})) {
            String username = commentNameEditText.getText().toString();
            String email = commentEmailEditText.getText().toString();
            String message = commentMessageEditText.getText().toString();

            GetPostHelper.clearInputs(commentNameEditText, commentEmailEditText, commentMessageEditText);

            discussViewController.writeCommentAsGuest(username, email, message);
        }
    }

    /**
     * Validates only the message but clears all three fields before writing.
     */
    private void sendAsUser() {
        try {
            if (GetPostHelper.checkInputData(itemView.getContext(), new EditText[]{commentMessageEditText})) {
                String message = commentMessageEditText.getText().toString();

                GetPostHelper.clearInputs(commentNameEditText, commentEmailEditText, commentMessageEditText);

                discussViewController.writeCommentAsUser(message);
            }
        } catch (IDiscussController.NotLoggedInException e) {
            // Raised by writeCommentAsUser when the controller is not logged in; only logged.
            Log.e(TAG, "Error: Not logged in.");
        }
    }

    /**
     * Each item gets the holder's handler; with allowReplyTo a click listener bound to this
     * comment and this holder is attached.
     */
    private DisqusListItem initCommentView(Comment comment, boolean allowReplyTo) {
        DisqusListItem item = new DisqusListItem(itemView.getContext());
        item.initData(comment, handler);

        if (allowReplyTo) {
            commentClickListener = new DisqusCommentClickListener(itemView.getContext(), comment, this);
            item.setOnClickListener(commentClickListener);
        }

        return item;
    }

    /**
     * Does nothing when no ViewHolderController is set.
     */
    public void scrollToElementTop() {
        ViewHolderController viewHolderController = getViewHolderController();
        if(viewHolderController != null) {
            viewHolderController.scrollToItem(getAdapterPosition());
        }
    }

    /**
     * Computes the comment's offset inside itemView by summing each ancestor's top and top padding
     * up to itemView.
     */
    public void scrollToPost(Comment comment) {
        View parent = itemView;
        int top = parent.getPaddingTop();
        String postId = comment.getId();

        View view = commentsContainer.findViewWithTag(postId);
        if (view != null) {
            // Example: itemView padding 8, comment view top 40 with padding 4, inside
            // commentsContainer at top 100 with padding 0, so top is 8 + 44 + 100 = 152.
            while (view != parent) {
                top += view.getTop() + view.getPaddingTop();
                view = (View) view.getParent();
            }
        } else {
            // When the comment view is missing, the scroll still happens with only the item's top
            // padding as offset.
            Log.e(TAG, "Comment View not found: " + postId);
        }

        getViewHolderController().scrollToItem(getAdapterPosition(), top);
    }

    @Override
    public Context getContext() {
        // Lets the controller reach the Android context through the IDiscussView interface.
        return itemView.getContext();
    }

    @Override
    public IDiscussViewController.IDiscussControllerCallbacks getCallbacks() {
        // Hands the controller the guarded callbacks, so results are routed through the identity
        // checks.
        return iDiscussControllerCallbacks;
    }

    /**
     * Shows the post count text from the controller and the like count, then makes the header
     * toggle the section.
     */
    private void initThreadDetailsData(ThreadDetails details) {
        commentCountTextView.setText(discussViewController.getNumberOfPostsText());
        commentCountTextView.setVisibility(View.VISIBLE);

        likesCountTextView.setText("" + details.getLikes());

        headerView.setOnClickListener(arrowIconClickListener);
        updateVisibilityArrow(View.VISIBLE);

        // Redraws a reply preview that the controller kept from an earlier binding.
        updateReplyToCommentView();
    }

    /**
     * Applies only the stored flag; fetching on expand happens in the click handler, not here.
     */
    private void updateViewCollapsedState() {
        Log.i(TAG, "updateViewCollapsedState: collapsed = " + discussViewController.isViewCollapsed());
        if(discussViewController.isViewCollapsed()) {
            commentArrowImageView.setActivated(false);
            commentMainContainer.setVisibility(View.GONE);
        } else {
            commentArrowImageView.setActivated(true);
            commentMainContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers a non-empty real name and falls back to the username; a null detail leaves the view
     * unchanged.
     */
    private void initOrUpdateThreadAuthor(@Nullable UserDetail detail) {
        if(detail == null) return;

        String realName = detail.getRealName();
        if (realName != null && !realName.isEmpty()) {
            disqusUsernameTextView.setText(realName);
        }
        else {
            disqusUsernameTextView.setText(detail.getUsername());
        }

        String imageUrl = (detail == null) ? null : detail.getImageUrl();
        // The image load is posted through the handler, so it runs after the current work; an
        // empty URL keeps the current avatar.
        if (!StringUtil.isNullOrEmpty(imageUrl)) {
            // load in original size
            postUIRunnable(() -> AppGlide.with(disqusUserimageImageView.getContext())
                    .load(imageUrl)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(disqusUserimageImageView));
        }

        // The profile dialog is attached even when no image URL exists.
        disqusUserimageImageView.setOnClickListener(userProfileImageClickListener);
    }

    /**
     * Rebuilds the complete list rather than appending, since the controller returns the full
     * hierarchy.
     */
    private void addNewlyFetchedComments() {
        rebuildCommentListView(discussViewController.getHierarchicalComments());
    }

    private void addNewlyPostedComment(Comment comment) {
        // The list is rebuilt before scrolling so the new comment's view exists when scrollToPost
        // searches for it.
        rebuildCommentListView(discussViewController.getHierarchicalComments());

        Toast.makeText(itemView.getContext(), R.string.disqus_comment_successful, Toast.LENGTH_LONG).show();
        scrollToPost(comment);
    }

    /**
     * Re-run after each rebuild; a click hides the button and shows progress until the next
     * rebuild hides the progress bar again.
     */
    private void updateMoreCommentsButton() {
        if(discussViewController.isLoadMoreAvailable()) {
            moreCommentsTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Update view
                    moreCommentsTextView.setVisibility(View.GONE);
                    commentsProgressBar.setVisibility(View.VISIBLE);

                    discussViewController.fetchMoreThreadListPosts();
                }
            });

            // Update view
            moreCommentsTextView.setVisibility(View.VISIBLE);
        } else {
            moreCommentsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the container and rebuilds every top-level comment with its answers; the return value
     * is not used by callers here.
     */
    private LinearLayout rebuildCommentListView(List<Comment> comments) {
        // rebuild comment view
        commentsContainer.removeAllViewsInLayout();

        // add all comments
        for(Comment comment : comments) {
            // Answers are built into this item's child layout before the item is added to the
            // container.
            DisqusListItem line = initCommentView(comment, true);
            // add sub comments before adding the item itself
            initRecursiveComments(line, comment.getAnswers());
            commentsContainer.addView(line);
        }

        // Hides the progress bar shown by a load-more click once the new list is drawn.
        commentsProgressBar.setVisibility(View.GONE);

        updateMoreCommentsButton();

        return commentsContainer;
    }

    /**
     * Depth-first: each answer is nested inside its parent's child layout, as deep as the data
     * goes, and every nested comment can also be replied to.
     */
    private void initRecursiveComments(DisqusListItem line, List<Comment> answers) {
        ViewGroup subLayout = line.getChildLayout();
        for (Comment comment : answers) {
            DisqusListItem subItem = initCommentView(comment, true);
            initRecursiveComments(subItem, comment.getAnswers());
            subLayout.addView(subItem);
        }
    }

    /**
     * Removes the comment views only; the controller stays attached.
     */
    public void destroy() {
        commentsContainer.removeAllViewsInLayout();
    }
}
