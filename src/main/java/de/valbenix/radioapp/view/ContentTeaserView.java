/*
 * Builds a vertical stack of child views from a ContentSectionVO. The stack can hold a section
 * title, a teaser image, a headline and a content body. setContentSectionVO stores the value and
 * rebuilds all children from scratch, adding each part only when its field is present, in the
 * fixed order section, image, headline, content. The content is shown in a WebView when
 * SpannableHelper.containsIllegalTags reports true, and otherwise as HTML-converted spans in a
 * TextView. The protected get*View methods build each child and can be overridden by subclasses to
 * change their look.
 */
package de.valbenix.radioapp.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.ITargetFactory;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.model.ContentSectionVO;
import de.valbenix.radioapp.model.ISectionImageVO;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.textview.VerdanaTextView;
import de.valbenix.radioapp.web.ContentWebViewClient;

public class ContentTeaserView extends LinearLayout{

    private static final String TAG = ContentTeaserView.class.getSimpleName();

    /**
     * Set to the same color in every constructor; used as the background of the headline and
     * content views.
     */
    private final int backgroundColorResourceId;
    /**
     * Last value passed to setContentSectionVO; may be null, in which case the view has no
     * children.
     */
    ContentSectionVO contentSectionVO;
    /**
     * Non-null only while the current section has an image; cleared on every rebuild.
     */
    ImageView teaserImageView;

    public ContentTeaserView(Context context) {
        super(context);
        backgroundColorResourceId = R.color.ffh_white;
        init();
    }

    public ContentTeaserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundColorResourceId = R.color.ffh_white;
        init();
    }

    public ContentTeaserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundColorResourceId = R.color.ffh_white;
        init();
    }



    private void init() {
        // Vertical orientation makes children appear top to bottom in the order they are added.
        setOrientation(VERTICAL);

    }


    /**
     * Replaces all existing children, so any click listener set on the previous teaser image is
     * lost and must be set again afterwards.
     */
    public void setContentSectionVO(ContentSectionVO contentSectionVO) {
        this.contentSectionVO = contentSectionVO;
        reCreateChildViews(contentSectionVO);
    }


    private void reCreateChildViews(ContentSectionVO contentSectionVO) {
        Context context = getContext();
        ITargetFactory targetFactory = ITargetFactory.Instance.get();
        // One target handler is built per rebuild and shared by the section and headline steps.
        ITargetHandler targetHandler = targetFactory.constructTargetHandler(context);

        // Clearing first keeps repeated calls from appending duplicate children; the image
        // reference is dropped so setImageOnClickListener cannot reach a detached view.
        this.removeAllViews();
        this.teaserImageView = null;
        if(contentSectionVO == null){
            Log.i(TAG, "setContentSectionVO content is null");
            return;
        }
        // The call order here is the on-screen order of the parts.
        addSectionView(context, targetHandler, contentSectionVO);
        addTeaserImageView(context, contentSectionVO);
        addHeadlineView(targetHandler, contentSectionVO);
        addContentView(context, contentSectionVO);
    }

    private void addSectionView(@NonNull  Context context,
                                @NonNull ITargetHandler targetHandler,
                                @NonNull ContentSectionVO contentSectionVO){
        if(containSection(contentSectionVO)){
            TextView sectionView = (TextView) getSectionView(context, targetHandler);
            // Section text passes through interceptHeadline before display, just like the
            // headline.
            String sectionText = targetHandler.interceptHeadline(contentSectionVO.getSection());
            sectionView.setText(sectionText);
            this.addView(sectionView);
        }
    }

    private void addTeaserImageView(@NonNull Context context,
                                    @NonNull ContentSectionVO contentSectionVO){
        // Null unless the section implements ISectionImageVO and has an image, in which case no
        // image view is added.
        ScaledImageVO imageVO = getImageVO(contentSectionVO);
        if(imageVO != null){
            this.teaserImageView = (ImageView) getTeaserImageView(context);
            // The view is added right away and filled in later by the asynchronous load, which
            // requests the "BIG" resolution.
            String preferedResolution = "BIG";
            DownloadImageAsyncHelper.loadImageAsync(getContext(), teaserImageView, imageVO, preferedResolution);
            this.addView(teaserImageView);
        }
    }

    private void addHeadlineView(@NonNull ITargetHandler targetHandler,
                                @NonNull ContentSectionVO contentSectionVO){
        // Unlike the section and content checks, this one does not trim, so a headline of only
        // spaces still gets a view.
        if(containHeadline(contentSectionVO)){
            Context context = getContext();
            TextView headlineView = (TextView) getHeadlineView(context, targetHandler);
            String headlineText = contentSectionVO.getHeadline();
            headlineText = targetHandler.interceptHeadline(headlineText);
            headlineView.setText(headlineText);
            this.addView(headlineView);
        }
    }

    private void addContentView(@NonNull final Context context,
                                @NonNull final ContentSectionVO contentSectionVO){
        if(containContent(contentSectionVO)){
            // containContent already guaranteed non-blank text; trimming drops leading and
            // trailing whitespace before rendering.
            String content = contentSectionVO.getContent().trim();
            if(SpannableHelper.containsIllegalTags(content)) {
                addContentViewAsWebView(context, content);
            } else {
                addContentViewAsTextView(context, content);
            }

        }
    }

    private void addContentViewAsWebView(@NonNull Context context, @NonNull String content) {

        WebView webView = new WebView(context);
        webView.setWebViewClient( new ContentWebViewClient());
        // Loaded with no base URL as UTF-8 HTML; ContentWebViewClient handles the page's
        // navigation.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        webView.setBackgroundResource(R.color.ffh_white);
        addView(webView);
        Log.d("ContentTeaserView", "wv");
    }

    private void addContentViewAsTextView(@NonNull Context context, @NonNull String content) {
        TextView contentView = (TextView) getContentView(context);
        // Html.fromHtml turns supported tags into spans, and the result goes through
        // SpannableHelper.trim before being shown.
        Spanned htmlSpan = Html.fromHtml(content);
        contentView.setText(SpannableHelper.trim(htmlSpan));
        this.addView(contentView);
    }

    private boolean containSection(@NonNull ContentSectionVO contentSectionVO){
        String sectionText = contentSectionVO.getSection();
        if(sectionText == null || sectionText.trim().isEmpty()){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null when the section does not implement ISectionImageVO or when its getImage
     * returns null.
     */
    @Nullable
    private ScaledImageVO getImageVO(@NonNull ContentSectionVO contentSectionVO){
        ScaledImageVO imageVO = null;
        if(contentSectionVO instanceof ISectionImageVO){
            imageVO = ((ISectionImageVO) contentSectionVO).getImage();
        }
        return imageVO;
    }

    private boolean containHeadline(@NonNull ContentSectionVO contentSectionVO){
        String headline = contentSectionVO.getHeadline();
        if(headline == null || headline.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    private boolean containContent(@NonNull ContentSectionVO contentSectionVO){
        String content = contentSectionVO.getContent();
        if(content == null || content.trim().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Does nothing when the current section has no image; it must be called after
     * setContentSectionVO, since each rebuild creates a new image view without a listener.
     */
    public void setImageOnClickListener(View.OnClickListener clickListener){
        if(teaserImageView != null){
            teaserImageView.setOnClickListener(clickListener);
        }
    }

    protected View getSectionView(Context context, ITargetHandler targetHandler){
        // Wrapping the context in the titlebar theme lets the factory-built TextView pick up that
        // style's attributes.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AppTheme_Titlebar_TextBig );
        TextView  sectionView = ITargetFactory.Instance.get().constructHeadlineTextView(wrapper);
        sectionView.setBackgroundColor(context.getResources().getColor(R.color.header_background));

        return sectionView;
    }

    protected View getTeaserImageView(Context context){
        // Full width with wrapped height; ResizableImageView then derives the height from the
        // drawable's aspect ratio, and FIT_XY fills that box.
        LayoutParams imageParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ResizableImageView imageView = new ResizableImageView(context);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        return imageView;
    }

    protected View getHeadlineView(Context context, ITargetHandler targetHandler){
        TextView headlineView = ITargetFactory.Instance.get().constructHeadlineTextView(getContext());
        headlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_headline_size_content_teaser));
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headlineView.setLayoutParams(layoutParams);
        headlineView.setTextColor(getResources().getColor(R.color.ffh_dark_grey));

        // Left and right use the content padding and top uses the teaser padding, while the bottom
        // is zero so the headline sits directly on the content below.
        int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight);
        int paddingTop = context.getResources().getDimensionPixelSize(R.dimen.content_teaser_padding);
        int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight);
        int paddingBottom = 0;
        headlineView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        headlineView.setBackgroundResource(backgroundColorResourceId);
        return headlineView;
    }

    protected View getContentView(Context context){
        // Text size is a pixel dimension, so it is applied with COMPLEX_UNIT_PX to avoid scaling
        // it a second time; the same padding is used on all sides.
        TextView contentView = new VerdanaTextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size));
        contentView.setTextColor(getResources().getColor(R.color.ffh_dark_grey));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setBackgroundResource(backgroundColorResourceId);
        return contentView;
    }

}
