/*
 * Shows a horoscope tile: a stretched background image, a teaser text bar at the bottom and, at
 * the right end of that bar, a star image for the trend. updateGUI first loads the tile's own
 * image. Then, only for HoroscopeContentVO content, it sets the star image and picks the text. A
 * configured default zodiac gives its translated name and replaces the background with the
 * horoscope's image. Without one, the tile text is used, or a fallback string if that is empty.
 * initGUI must create the teaser text before the star image, because the star image's layout rules
 * refer to the text view's id.
 */
package de.valbenix.radioapp.view.tile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.configuration.HoroskopConfiguration;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.tiles.HoroscopeContentVO;
import de.valbenix.radioapp.model.tiles.IContentVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.view.textview.VerdanaBoldTextView;

public class HoroscopeTileView extends TileBaseView {

    private ImageView backgroundImageView;
    private VerdanaBoldTextView teaserTextView;
    /**
     * Keeps its last drawable when the trend is not positive or has no matching resource.
     */
    private ImageView astroTrend;

    public HoroscopeTileView(Context context) {
        super(context);
    }

    public HoroscopeTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoroscopeTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initGUI() {
        initBackgroundImage();
        initTeaserText();
        // Must follow initTeaserText, which gives the text view the id this view aligns to.
        initAstroTrend();
    }

    @Override
    protected void updateGUI() {
        // Loaded for every tile; the zodiac branch below may load the horoscope image into the
        // same view afterwards.
        setBackgroundImage(getTileVO().getImages());
        IContentVO tileContent = getTileVO().getTileContent();
        // Other content types leave the teaser text and star image as they were.
        if (tileContent instanceof HoroscopeContentVO) {
            HoroscopeContentVO horoTileContent = (HoroscopeContentVO) tileContent;

            Log.d("HORO", horoTileContent.toString());

            setAstroTrend(horoTileContent.getAstroTrend());

            // set up the zodiac string:
            HoroskopConfiguration horoConf = new HoroskopConfiguration();
            // check if there is a zodiac availabe
            if ((horoConf.getDefaultZodiac() == null) || (horoConf.getDefaultZodiac().equals(""))) {
                // take the teaser text
                String teaserText = this.getTileVO().getText();
                // A null or empty tile text falls through to the fixed fallback string.
                if ((teaserText != null) && (!teaserText.equals(""))) {
                    setTeaserText(teaserText);
                }
                else {
                    // set default text for the horoscope tile
                    setTeaserText(getResources().getString(R.string.horoskop_tile_fallback_text));
                }
            }
            else {
                // Here the tile text is ignored entirely; the zodiac name always wins when one is
                // configured.
                setTeaserText(translateZodiacForGUI(horoConf.getDefaultZodiac()));
                // load the related image from the Horoscope VO
                setBackgroundImage(horoTileContent.getImage());
            }
        }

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
        teaserTextView.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
        // The id is needed so initAstroTrend can align the star image to this view.
        teaserTextView.setId(findUnusedId());
        addView(teaserTextView);
    }

    private void initAstroTrend() {
        // create new layout param for the image view.
        RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // now position the image view at the same height and on the right corner.
        ivLayoutParams.addRule(RelativeLayout.ALIGN_TOP, teaserTextView.getId());
        ivLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, teaserTextView.getId());
        ivLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // create new image view to add to the container
        astroTrend = new ImageView(getContext());
        astroTrend.setLayoutParams(ivLayoutParams);
        // apply a right padding to match the teaser text padding
        astroTrend.setPadding(0, 0, getDimensionPixelSize(R.dimen.tile_teaser_padding_right), 0);
        addView(astroTrend);
    }

    /**
     * Null or empty text hides the bar with INVISIBLE, keeping its space; only the exact "<br/>"
     * form is turned into a newline.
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
     * Uses the big size and placeholder when the isTablet boolean resource is true, the small ones
     * otherwise.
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

    /**
     * Builds the drawable name from the count, e.g. 3 gives "horoscope_stars_3", and looks it up
     * at runtime. getIdentifier returns 0 when no such drawable exists, so that case and any count
     * of 0 or below leave the current image unchanged.
     */
    private void setAstroTrend(int trendStars) {
        // check for valid trend stars
        if (trendStars > 0) {
            String image_resource_name = "horoscope_stars_" + trendStars;
            int identifier = getResources().getIdentifier(image_resource_name, "drawable", getContext().getPackageName());
            if (identifier > 0) {
                astroTrend.setImageDrawable(getResources().getDrawable(identifier));
            }
        }
    }

    /**
     * Maps the twelve upper-case English sign names, compared case-sensitively, to string
     * resources. Any other name leaves translationId at 0, and getString then throws
     * Resources.NotFoundException.
     */
    private String translateZodiacForGUI(String zodiac) {
        int translationId = 0;
        if (zodiac.equals("CAPRICORN")) {
            translationId = R.string.horoskop_sternzeichen_steinbock_tile;
        }
        else if (zodiac.equals("AQUARIUS")) {
            translationId = R.string.horoskop_sternzeichen_wassermann_tile;
        }
        else if (zodiac.equals("ARIES")) {
            translationId = R.string.horoskop_sternzeichen_widder_tile;
        }
        else if (zodiac.equals("CANCER")) {
            translationId = R.string.horoskop_sternzeichen_krebs_tile;
        }
        else if (zodiac.equals("GEMINI")) {
            translationId = R.string.horoskop_sternzeichen_zwilling_tile;
        }
        else if (zodiac.equals("LEO")) {
            translationId = R.string.horoskop_sternzeichen_loewe_tile;
        }
        else if (zodiac.equals("LIBRA")) {
            translationId = R.string.horoskop_sternzeichen_waage_tile;
        }
        else if (zodiac.equals("PISCES")) {
            translationId = R.string.horoskop_sternzeichen_fische_tile;
        }
        else if (zodiac.equals("SAGITTARIUS")) {
            translationId = R.string.horoskop_sternzeichen_schuetze_tile;
        }
        else if (zodiac.equals("SCORPIO")) {
            translationId = R.string.horoskop_sternzeichen_skorpion_tile;
        }
        else if (zodiac.equals("TAURUS")) {
            translationId = R.string.horoskop_sternzeichen_stier_tile;
        }
        else if (zodiac.equals("VIRGO")) {
            translationId = R.string.horoskop_sternzeichen_jungfrau_tile;
        }
        return getContext().getResources().getString(translationId);
    }
}
