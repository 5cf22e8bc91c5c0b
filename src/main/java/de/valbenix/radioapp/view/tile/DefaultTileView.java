package de.valbenix.radioapp.view.tile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.view.textview.VerdanaBoldTextView;

/**
 * This is the default tile view to display teaser of different types.
 * It will display the backgroundimage with a VerdanaBoldTextView in front that contains the teasertext if there is any.
 */
public class DefaultTileView extends TileBaseView {

    private ImageView backgroundImageView;
    private VerdanaBoldTextView teaserTextView;

    public DefaultTileView(Context context) {
        super(context);
    }

    public DefaultTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The order matters. The image is added before the text, so the teaser band draws on top of
     * the background.
     */
    @Override
    protected void initGUI() {
        initBackgroundImage();
        initTeaserText();
    }

    @Override
    protected void updateGUI() {
        // Add some tile specific functionality here if needed.
        // Download the image from TileVO.getImages() and set the text from TileVO.getText() for example.
        setTeaserText(getTileVO().getText());
        // The image is reloaded on every update, with the placeholder shown until the download
        // completes.
        setBackgroundImage(getTileVO().getImages());
    }

	/*
     * This class holds the backgroundimage and the teaser text.
	 */

    private void initBackgroundImage() {
        RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // create new image view to add to the container
        backgroundImageView = new ImageView(getContext());
        backgroundImageView.setLayoutParams(ivLayoutParams);
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // This is added first, so it is the bottom layer and fills the whole tile.
        addView(backgroundImageView);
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
        int paddingLeft = getDimensionPixelSize(R.dimen.tile_teaser_padding_left);
        int paddingRight = getDimensionPixelSize(R.dimen.tile_teaser_padding_right);
        int paddingBottom = getDimensionPixelSize(R.dimen.tile_teaser_padding_bottom);
        // The top padding is zero, so the text starts at the top edge of its band.
        teaserTextView.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
        addView(teaserTextView);
    }

    /**
     * INVISIBLE keeps the teaser's space in the layout. Only the exact "<br/>" becomes a newline,
     * so "a<br/>b" shows on two lines.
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

    /**
     * The isTablet resource selects both the image size and the matching placeholder shown until
     * the download completes.
     */
    private void setBackgroundImage(ScaledImageVO startTeaserImage) {
        ScaledImageVO.ImageSize imagePreferredSize = ScaledImageVO.ImageSize.TEASER_SMALL;
        // This will tell the downloader which placeholder image to use until the download is complete.
        int defaultResId = R.drawable.placeholder_teaser_small_tile;
        // for Tablets, use big teaser images
        if (this.getResources().getBoolean(R.bool.isTablet)) {
            imagePreferredSize = ScaledImageVO.ImageSize.TEASER_BIG;
            defaultResId = R.drawable.placeholder_teaser_big_tile;
        }
        DownloadImageAsyncHelper.loadImageAsync(getContext(), backgroundImageView, startTeaserImage, imagePreferredSize, defaultResId);
    }
}
