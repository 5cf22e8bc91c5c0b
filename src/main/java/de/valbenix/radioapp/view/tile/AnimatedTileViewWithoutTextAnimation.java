/*
 * Shows a tile whose two stacked background images cycle through a list of content items, with a
 * teaser bar at the bottom. initGUI builds the views and seeds the list with three blank items so
 * the rotation can start before real data arrives. setTileContent swaps in a news list, and
 * updateGUI refreshes the teaser text and, for lists longer than one, the current image pair. Each
 * end of the incoming animation advances currIndex and loads the next pair, so backgroundImage1
 * shows item currIndex and backgroundImage2 the item after it, wrapping at the end. The
 * stopAnimation flag, read by the animation listener, halts further advances.
 */
package de.valbenix.radioapp.view.tile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.tiles.ContentVO;
import de.valbenix.radioapp.model.tiles.NewsContentVO;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.AnimationTime;
import de.valbenix.radioapp.view.textview.VerdanaBoldTextView;

import java.util.ArrayList;
import java.util.List;

public class AnimatedTileViewWithoutTextAnimation extends AnimatedBaseTileView {

    private ImageView backgroundImage1;
    private ImageView backgroundImage2;
    private VerdanaBoldTextView teaserTextView;
    /**
     * Read by the animation listener; while true, a finished animation no longer advances the
     * index or starts the next round.
     */
    private boolean stopAnimation;
    /**
     * Starts as three blank items in initGUI and is replaced by the news content in
     * setTileContent.
     */
    private List<ContentVO> tileContentList = null;
    /**
     * Index of the item shown in backgroundImage1; kept within 0..size-1 by increaseIndex and
     * setTileContent.
     */
    private int currIndex = 0;

    public AnimatedTileViewWithoutTextAnimation(Context context) {
        super(context);
    }

    public AnimatedTileViewWithoutTextAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedTileViewWithoutTextAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initGUI() {
        initBackgroundImages();
        initTeaserText();
        // The blank items give startAnimation a non-empty list, so the image pair and listener are
        // set up even before any tile content is known.
        tileContentList = new ArrayList<ContentVO>();
        for (int i = 0; i < 3; i++) {
            tileContentList.add(new ContentVO());
        }
        startAnimation();
    }

    @Override
    protected void updateGUI() {
        TileVO tile = getTileVO();
        // only use the parent teaser text if there is no news list available
        setTeaserText(tile.getText());

		/*
         * This section handles the news list preparation and use it if available.
		 * If there is no news list, the parent text will be taken
		 */
        if ((tile.getTileContent()) instanceof NewsContentVO) {
            NewsContentVO newsListVO = (NewsContentVO) tile.getTileContent();
            String teaserText = newsListVO.getText();
            if ((teaserText != null) && (!teaserText.equals(""))) {
                // add it as teaser
                setTeaserText(teaserText);
            }
        }
        // check if more than one image
        if (tileContentList.size() > 1) {
            // Example with three items and currIndex 2: backgroundImage1 loads item 2 and
            // backgroundImage2 loads item (2+1)%3 = 0.
            setBackgroundImage(backgroundImage1, tileContentList.get(currIndex).getImage());
            setBackgroundImage(backgroundImage2, tileContentList.get((currIndex + 1) % tileContentList.size()).getImage());
        }

    }

    /**
     * Wraps at the list end, e.g. with 3 items, 2 becomes 3 % 3 = 0; an empty list would throw
     * ArithmeticException here, so callers check the size first.
     */
    private void increaseIndex() {
        currIndex++;
        currIndex %= tileContentList.size();
    }

    /**
     * The returned view fills the tile and stretches its image to the view's bounds; the caller
     * adds it to the layout.
     */
    private ImageView createBackgroundImage() {
        // create new layout param for the image view
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // create new image view to add to the container
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    private void initTeaserText() {
        // create new layout param for the text view
        RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        teaserTextView = new VerdanaBoldTextView(getContext());
        teaserTextView.setLayoutParams(tvLayoutParams);
        teaserTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tile_teaser_text_size));
        teaserTextView.setTextColor(getColor(R.color.ffh_dark_grey));
        teaserTextView.setBackgroundColor(getColor(R.color.tile_etched_glass));
        // use pixels for padding to prevent padding from changing for different displays.
        teaserTextView.setPadding(
                getDimensionPixelSize(R.dimen.tile_teaser_padding_left),
                0,
                getDimensionPixelSize(R.dimen.tile_teaser_padding_right),
                getDimensionPixelSize(R.dimen.tile_teaser_padding_bottom));
        // Fixing the view at two lines keeps the bar the same height whatever the text length.
        teaserTextView.setLines(2);
        addView(teaserTextView);
    }

    /**
     * Null or empty text hides the bar with INVISIBLE, which keeps its layout space. Only the
     * exact "<br/>" form becomes a newline, so "A<br/>B" shows on two lines while "<br>" stays
     * literal.
     */
    private void setTeaserText(String teaserText) {
        if ((teaserText == null) || (teaserText.equals(""))) {
            // we have no teaser text so hide the textview
            teaserTextView.setVisibility(View.INVISIBLE);
            return;
        }

        teaserTextView.setVisibility(View.VISIBLE);

        // turn HTML line breaks into plain line breaks
        String out;
        if (teaserText.contains("<br/>")) {
            out = teaserText.replace("<br/>", "\n");
        }
        else {
            out = teaserText;
        }
        teaserTextView.setText(out);
    }

    @Override
    public void setTileContent(TileVO tile) {
        // update the tile content list
        if ((tile.getTileContent()) instanceof NewsContentVO) {
            // The news content itself becomes the rotation list. Any other content type keeps the
            // current list. currIndex is reset only when it lies beyond the new list.
            tileContentList = (NewsContentVO) tile.getTileContent();
            // E.g. currIndex 4 with a new list of 3 items becomes 0; currIndex 1 is kept.
            if (currIndex >= tileContentList.size()) {
                currIndex = 0;
            }
        }
        // The list is replaced before this call, so any refresh the base class runs from here
        // already sees the new items.
        super.setTileContent(tile);
    }

    /**
     * Uses the big size and placeholder when the isTablet boolean resource is true, the small ones
     * otherwise, and leaves loading and placeholder display to DownloadImageAsyncHelper.
     */
    private void setBackgroundImage(ImageView targetImageView, ScaledImageVO startTeaserImage) {
        ScaledImageVO.ImageSize imagePreferredSize = ScaledImageVO.ImageSize.TEASER_SMALL;
        // This will tell the downloader which placeholder image to use until the download is complete.
        int defaultResId = R.drawable.placeholder_teaser_small_tile;
        // for Tablets, use big teaser images
        if (this.getResources().getBoolean(R.bool.isTablet)) {
            imagePreferredSize = ScaledImageVO.ImageSize.TEASER_BIG;
            defaultResId = R.drawable.placeholder_teaser_big_tile;
        }
        DownloadImageAsyncHelper.loadImageAsync(getContext(), targetImageView, startTeaserImage, imagePreferredSize, defaultResId);
    }

    private void initBackgroundImages() {
        backgroundImage1 = createBackgroundImage();
        backgroundImage1.setId(findUnusedId());
        backgroundImage2 = createBackgroundImage();
        // backgroundImage2 is added first so backgroundImage1, added later, draws above it; both
        // stay under the teaser bar that initGUI adds afterwards.
        this.addView(backgroundImage2);
        this.addView(backgroundImage1);
    }

    @Override
    public void startAnimation() {
        // Calling stopAnimation and then clearing the flag leaves the new cycle free to advance.
        // currIndex is not reset, so the rotation resumes from the current item.
        stopAnimation();
        stopAnimation = false;

        long startTime = AnimationTime.getInstance().getTime();

        Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.tile_bgimage_anim_out);
        Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.tile_bgimage_anim_in);

        // With an empty list no images, text or animations are set up.
        if (tileContentList.size() > 0) {
            setBackgroundImage(backgroundImage1, tileContentList.get(currIndex).getImage());
            setBackgroundImage(backgroundImage2, tileContentList.get((currIndex + 1) % tileContentList.size()).getImage());
            setTeaserText(tileContentList.get(currIndex).getTeaserText());
            anim2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The list and flag are checked again because the list may have been replaced,
                    // or stopAnimation called, while the animation ran.
                    if ((tileContentList != null) && (tileContentList.size() > 0) && (!stopAnimation)) {
                        increaseIndex();
                        setBackgroundImage(backgroundImage1, tileContentList.get(currIndex).getImage());
                        backgroundImage2.setVisibility(View.VISIBLE);
                        setBackgroundImage(backgroundImage2, tileContentList.get((currIndex + 1) % tileContentList.size()).getImage());
                        // A new set of the same two animation objects is started, so the cycle
                        // repeats until the flag is raised.
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(anim1);
                        animationSet.addAnimation(anim2);
                        animationSet.start();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // setAnimation only attaches the animations; each one runs once its start time is
            // reached while its view draws.
            backgroundImage1.setAnimation(anim1);
            backgroundImage2.setAnimation(anim2);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(anim1);
            animationSet.addAnimation(anim2);
            // Setting the start time on the set passes the time read from AnimationTime on to
            // anim1 and anim2; the set itself is not attached to any view.
            animationSet.setStartTime(startTime);
        }

    }

    @Override
    public void stopAnimation() {
        // Only raises the flag: a running animation still finishes, but its end no longer advances
        // the images.
        stopAnimation = true;
    }

    @Override
    public void clearAllAnimation() {
        // Also drops the animations attached to all three views.
        stopAnimation();
        backgroundImage1.clearAnimation();
        backgroundImage2.clearAnimation();
        teaserTextView.clearAnimation();
    }

    @Override
    public void restartAnimation() {
        startAnimation();
    }
}
