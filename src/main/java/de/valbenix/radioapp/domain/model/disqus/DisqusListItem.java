/*
 * Builds one comment row entirely in code: a comment box with a square profile image on the left
 * and a column of username, time and message to its right, plus a vertical container below the box
 * for nested child comments. The constructor's init steps run in a fixed order because each step
 * adds views into containers made by an earlier one, and relative rules refer to ids set on
 * earlier views. initData then fills the row from a Comment: the tag, the profile image (posted to
 * a handler), a styled username, the time and the HTML message. Tablet and landscape checks are
 * read once, at construction, to choose where the time goes and how far child comments are
 * indented.
 */
package de.valbenix.radioapp.domain.model.disqus;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvitec.digital.disqusapi.model.Comment;

import de.ellefen.app.android.radio.R;
import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.valbenix.radioapp.util.StringUtil;
import de.valbenix.radioapp.view.textview.VerdanaBoldTextView;
import de.valbenix.radioapp.view.textview.VerdanaTextView;

public class DisqusListItem extends RelativeLayout {

    /**
     * Substring checked against the avatar URL; a URL containing it is not loaded, so the default
     * avatar background stays visible.
     */
    private static final String IMAGE_NAME = "noavatar92";

    private RelativeLayout rl_commentBox, rl_commentProfile, rl_commentInfos;
    private LinearLayout ll_commentInfos, ll_children;
    private ImageView iv_profileImage;
    /**
     * Package-private, unlike the other views, so code in the same package can reach the message
     * view directly.
     */
    VerdanaTextView tv_message;
    private VerdanaBoldTextView tv_username, tv_time;

    public DisqusListItem(Context context) {
        super(context);
        final Resources res = context.getResources();
        // initView must run first because it creates rl_commentBox, which the profile and comment
        // layouts are added to; initTextViews needs rl_commentInfos and ll_commentInfos from
        // initCommentLayout; initChildView adds the child container last, below the box.
        initView(context, res);
        initProfileLayout(context, res);
        initCommentLayout(context, res);
        initTextViews(context, res);
        initChildView(context, res);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The same listener is also set on the message and the profile image, so taps on those
        // views reach l as well. The null checks cover a call made while those fields are not yet
        // set.
        super.setOnClickListener(l);
        if (tv_message != null) {
            tv_message.setOnClickListener(l);
        }
        if (iv_profileImage != null) {
            iv_profileImage.setOnClickListener(l);
        }
    }

    private void initView(Context context, Resources res) {
        // Setup Main Layout
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(lp);

        // Setup RelativeLayout
        rl_commentBox = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp_rl_commentBox = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl_commentBox.setLayoutParams(lp_rl_commentBox);
        // The id lets ll_children be placed BELOW the box in initChildView.
        rl_commentBox.setId(R.id.disqus_comment_box);
        this.addView(rl_commentBox);
    }

    public void initData(Comment comment, final Handler handler) {
        // The tag holds the comment id, or null when no comment is given.
        setTag(comment == null ? null : comment.getId());

        final String imageUrl = comment.getUserDetail().getImageUrl();
        if (!StringUtil.isNullOrEmpty(imageUrl)) {
            if (!imageUrl.contains(IMAGE_NAME)) {
                // Load the profile image through the handler
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The image view is read when the runnable runs, not when it is posted, so
                        // a view swapped in through setProfileImageView before then gets the
                        // image.
                        final ImageView imageView = getProfileImageView();
                        // Integer.MIN_VALUE requests the original image size
                        AppGlide.with(imageView.getContext())
                                .load(imageUrl)
                                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .into(imageView);
                    }
                });
            }
        }

        // Check if the User is Anonymous
        if (comment.getUserDetail().isAnonymous()) {

            // An anonymous user with an empty real name gets the disqus_anonymous_user string;
            // otherwise the given name is used.
            if (comment.getUserDetail().getRealName().isEmpty()) {
                // Set Anonymous
                setUsername(R.string.disqus_anonymous_user);
            } else {
                // Set the given name
                setUsername(comment.getUserDetail().getRealName());
            }

            // Format the Anonymous Name
            SpannableString s = new SpannableString(this.getUsername());
            // The text is read back as a plain String and then wrapped in bold and italic spans
            // that cover its whole length; for example, a name of 4 characters gets both spans
            // over 0..4.
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
            s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), 0);
            this.setUsername(s);
        } else {
            // Set the real name
            setUsername(comment.getUserDetail().getRealName());
        }

        // Setup Comment Information
        setTime(comment.getFormattedTime());
        // Html.fromHtml turns the message markup into a Spanned, which selects the
        // setMessage(Spanned) overload.
        setMessage(Html.fromHtml(comment.getMessage()));
    }

    private void initProfileLayout(Context context, Resources res) {
        final int margin = (int) res.getDimension(R.dimen.disqus_listitem_margin);
        // Setup RelativeLayout for the Profile Image
        rl_commentProfile = new RelativeLayout(context);
        // The profile container is a square of this dimension. The image inside it is a square of
        // disqus_listitem_iv_profile, with the same margin on all four sides.
        final int rlLayoutSize = (int) res.getDimension(R.dimen.disqus_listitem_rl_profile);
        final RelativeLayout.LayoutParams lp_rl_profile = new RelativeLayout.LayoutParams(rlLayoutSize, rlLayoutSize);
        rl_commentProfile.setLayoutParams(lp_rl_profile);
        // The comment column is placed RIGHT_OF this id in initCommentLayout.
        rl_commentProfile.setId(R.id.disqus_comment_profile);

        ((RelativeLayout) rl_commentBox).addView(rl_commentProfile);

        // Setup Profile Image
        iv_profileImage = new ImageView(context);

        final int layoutProfileSize = (int) res.getDimension(R.dimen.disqus_listitem_iv_profile);
        final RelativeLayout.LayoutParams lp_ProfileLayout = new RelativeLayout.LayoutParams(layoutProfileSize, layoutProfileSize);
        lp_ProfileLayout.setMargins(margin, margin, margin, margin);
        iv_profileImage.setLayoutParams(lp_ProfileLayout);
        iv_profileImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The default avatar is the background, not the image source, so a loaded image is drawn
        // over it. FIT_XY stretches the content to fill the square.
        iv_profileImage.setBackgroundResource(R.drawable.disqus_noavatar);

        rl_commentProfile.addView(iv_profileImage);
    }

    private void initCommentLayout(Context context, Resources res) {
        final int margin = (int) res.getDimension(R.dimen.disqus_listitem_margin);
        // Setup LinearLayout
        ll_commentInfos = new LinearLayout(context);
        final RelativeLayout.LayoutParams lp_commentInfos = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Top and right margins only; no left margin is needed because the column already starts
        // right of the profile box.
        lp_commentInfos.setMargins(0, margin, margin, 0);
        lp_commentInfos.addRule(RelativeLayout.RIGHT_OF, R.id.disqus_comment_profile);

        ll_commentInfos.setLayoutParams(lp_commentInfos);
        ll_commentInfos.setOrientation(LinearLayout.VERTICAL);
        // The vertical column holds rl_commentInfos (username and time) first, then tv_message,
        // which initTextViews adds later.
        rl_commentBox.addView(ll_commentInfos);

        // RelativeLayout to assemble Username and Time
        rl_commentInfos = new RelativeLayout(context);
        final RelativeLayout.LayoutParams lp_rl_commentInfos = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl_commentInfos.setLayoutParams(lp_rl_commentInfos);

        ll_commentInfos.addView(rl_commentInfos);
    }

    private void initTextViews(Context context, Resources res) {
        int hexColorDarkGrey = res.getColor(R.color.ffh_dark_grey);
        int hexColorMediumGrey = res.getColor(R.color.ffh_medium_grey);

        int marginTopBottom = (int) res.getDimension(R.dimen.disqus_listitem_margin_big);
        int commentInfosMarginRight = (int) res.getDimension(R.dimen.disqus_margin_left_time);

        // Setup TextView for Username
        tv_username = new VerdanaBoldTextView(context);
        RelativeLayout.LayoutParams lp_tv_username = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The bottom margin under the username separates it from the time on mobile, where the
        // time sits below it.
        lp_tv_username.setMargins(0, 0, 0, marginTopBottom);

        tv_username.setLayoutParams(lp_tv_username);
        tv_username.setTextColor(hexColorDarkGrey);
        tv_username.setId(R.id.disqus_username);
        // The size comes from getDimensionPixelSize, so it is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        tv_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size));

        rl_commentInfos.addView(tv_username);

        // Setup TextView for Time
        tv_time = new VerdanaBoldTextView(context);
        RelativeLayout.LayoutParams lp_tv_time = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left margin applies in both layouts, so on mobile the time is indented by
        // disqus_margin_left_time under the username.
        lp_tv_time.setMargins(commentInfosMarginRight, 0, 0, 0);

        if (isTablet(context)) {
            //Tablet: Show time right of the username
            lp_tv_time.addRule(RelativeLayout.RIGHT_OF, R.id.disqus_username);
            // Baseline alignment keeps the time's text on the same line as the username even if
            // the two views differ in height.
            lp_tv_time.addRule(RelativeLayout.ALIGN_BASELINE, R.id.disqus_username);
        } else {
            //Mobile: Show time below the username
            lp_tv_time.addRule(RelativeLayout.BELOW, R.id.disqus_username);
        }

        tv_time.setLayoutParams(lp_tv_time);
        tv_time.setGravity(Gravity.CENTER_VERTICAL);
        tv_time.setTextColor(hexColorMediumGrey);
        tv_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size));

        rl_commentInfos.addView(tv_time);

        // Setup TextView for Message
        tv_message = new VerdanaTextView(context);
        RelativeLayout.LayoutParams lp_tv_message = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The message gets the same left indent as the time.
        lp_tv_message.setMargins(commentInfosMarginRight, 0, 0, 0);

        tv_message.setLayoutParams(lp_tv_message);
        tv_message.setEllipsize(TextUtils.TruncateAt.END);
        tv_message.setTextColor(hexColorDarkGrey);
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size));

        ll_commentInfos.addView(tv_message);
    }

    private void initChildView(Context context, Resources res) {
        // Setup LinearLayout for children - defines the left margin for all child comments
        ll_children = new LinearLayout(context);

        RelativeLayout.LayoutParams lp_children = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int mobileChildMargin = (int) res.getDimension(R.dimen.disqus_listitem_child_margin_mobile);
        int tabletChildMargin = (int) res.getDimension(R.dimen.disqus_listitem_child_margin_tablet);
        //Only tablets in landscape use the tablet margin.
        int leftMargin = isLandscape(context) && isTablet(context) ? tabletChildMargin : mobileChildMargin;
        lp_children.setMargins(leftMargin, 0, 0, 0);
        // Child rows go under the comment box and are indented by leftMargin, and deeper levels
        // nest inside these containers.
        lp_children.addRule(RelativeLayout.BELOW, R.id.disqus_comment_box);

        ll_children.setLayoutParams(lp_children);
        ll_children.setOrientation(LinearLayout.VERTICAL);

        this.addView(ll_children);
    }

    private boolean isTablet(Context context) {
        // Reads a boolean resource, so its value follows whatever resource qualifiers define
        // isTablet.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    private boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // -----------------------------------------------------------
    // Setter / Getter
    // -----------------------------------------------------------

    // Layouts
    public RelativeLayout getCommentBox() {
        return rl_commentBox;
    }

    /**
     * Only replaces the field reference; the given layout is not added to this view, and views
     * already built stay in their old parents.
     */
    public void setCommentBox(RelativeLayout commentBox) {
        this.rl_commentBox = commentBox;
    }

    public RelativeLayout getCommentProfile() {
        return rl_commentProfile;
    }

    public void setCommentProfile(RelativeLayout commentProfile) {
        this.rl_commentProfile = commentProfile;
    }

    public ImageView getProfileImageView() {
        return iv_profileImage;
    }

    /**
     * After this call, initData image loads and setOnClickListener target the new view, which is
     * not added to the layout here.
     */
    public void setProfileImageView(ImageView image) {
        this.iv_profileImage = image;
    }

    public LinearLayout getCommentInfos() {
        return ll_commentInfos;
    }

    public void setCommentInfos(LinearLayout commentInfos) {
        this.ll_commentInfos = commentInfos;
    }

    public LinearLayout getChildLayout() {
        return ll_children;
    }

    public void setChildLayout(LinearLayout children) {
        this.ll_children = children;
    }

    // TextView
    public String getUsername() {
        // Returns plain text, so any bold or italic spans are dropped.
        return tv_username.getText().toString();
    }

    public void setUsername(Spannable s) {
        this.tv_username.setText(s);
    }

    public void setUsername(String username) {
        this.tv_username.setText(username);
    }

    /**
     * Resolves the string resource through TextView.setText(int).
     */
    public void setUsername(int stringId) {
        this.tv_username.setText(stringId);
    }

    public String getTime() {
        return tv_time.getText().toString();
    }

    public void setTime(Spannable time) {
        this.tv_time.setText(time);
    }

    public void setTime(String time) {
        this.tv_time.setText(time);
    }

    public void setTime(int stringId) {
        this.tv_time.setText(stringId);
    }

    public String getMessage() {
        return tv_message.getText().toString();
    }

    public void setMessage(Spanned message) {
        this.tv_message.setText(message);
    }

    public void setMessage(String message) {
        this.tv_message.setText(message);
    }

    public void setMessage(int stringId) {
        this.tv_message.setText(stringId);
    }

    /**
     * Spannable extends Spanned, so a Spannable argument picks this overload as the most specific
     * one.
     */
    public void setMessage(Spannable message) {
        this.tv_message.setText(message);
    }

}
