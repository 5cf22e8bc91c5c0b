/*
 * Cycles a tile through entries, each an image and a teaser text, using two stacked full-size
 * images and a two-line text bar at the bottom. currIndex names the entry in the front image while
 * the back image already holds the next one; when the incoming background animation ends, a
 * listener advances the index, reloads images and text, and starts the animations again.
 * setTileContent fills the list from news or parking data. stopAnimation only sets a flag the
 * listeners check; clearAllAnimation also detaches the running animations.
 */
package de.valbenix.radioapp.view.tile;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.ellefen.app.android.radio.R;
import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.tiles.ContentVO;
import de.valbenix.radioapp.model.tiles.NewsContentVO;
import de.valbenix.radioapp.model.tiles.ParkingCityVO;
import de.valbenix.radioapp.model.tiles.ParkingContentVO;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.util.AnimationTime;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SimpleAnimationListener;
import de.valbenix.radioapp.view.textview.VerdanaBoldTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Animiertes View für Kachel mit mehreren Bildern
 *
 */
public class AnimatedTileView extends AnimatedBaseTileView
{
    /**
     * Anzuzeigendes Bild index
     */
    private int currIndex = 0;

    /**
     * Hintergrundbild 1
     */
    private ImageView backgroundImage1;

    /**
     * Hintergrundbild 2
     */
    private ImageView backgroundImage2;

    /**
     * Liste mit anzuzeigendem Inhalt
     */
    private List<ContentVO> tileContentList = null;

    /**
     * Teaser Text
     */
    private VerdanaBoldTextView teaserTextView;

    /**
     * Set by stopAnimation and cleared by startAnimation; once true the listeners no longer
     * advance the index or start another round.
     */
    private boolean stopAnimation;

    public AnimatedTileView(Context context) {
        super(context);
    }

    public AnimatedTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initGUI() {
        initBackgroundImages();

        initTeaserText();

        // Three empty entries give the list content before any data arrives, so the first
        // startAnimation has something to index; news content is appended after them.
        tileContentList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tileContentList.add(new ContentVO());
        }
        startAnimation();
    }

    @Override
    protected void updateGUI() {

        // Needs at least two entries. Example: size 3 and currIndex 2 give front entry 2 and back
        // entry 0.
        if ( tileContentList != null && tileContentList.size() > 1 ) {
            int cIndex = currIndex % tileContentList.size();
            int nIndex = (currIndex + 1) % tileContentList.size();

            try {
                setBackgroundImage(backgroundImage1, tileContentList.get(cIndex).getImage());
                setBackgroundImage(backgroundImage2, tileContentList.get(nIndex).getImage());

                setTeaserText(tileContentList.get(cIndex).getTeaserText());
            } catch (Exception e) {
                Log.e(AnimatedTileView.class.getCanonicalName(), "" + e.getMessage());
            }

        }

    }

    /**
     * Methode um index von Anzuzeigendem Bild jeweils zu erhöhen
     */
    private void increaseIndex() {

        try {
            // Increments and wraps: with three entries, index 2 becomes 0.
            currIndex = ++currIndex;
            currIndex = currIndex % tileContentList.size();
        } catch (Exception e) {
        }

    }

    /**
     * Erzeugen und initialisieren eines Hintergrundbildes
     * @return ImageView
     */
    private ImageView createBackgroundImage(){
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView backgroundImage = new ImageView(getContext());
        backgroundImage.setLayoutParams(backgroundParams);
        // FIT_XY stretches the picture to the tile in both directions, ignoring its aspect ratio.
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);

        return backgroundImage;
    }

    private void initTeaserText() {
        RelativeLayout.LayoutParams teaserTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        teaserTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        teaserTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        teaserTextView = new VerdanaBoldTextView(getContext());

        teaserTextView.setLayoutParams(teaserTextParams);

        teaserTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tile_teaser_text_size));
        teaserTextView.setTextColor(getColor(R.color.ffh_dark_grey));
        teaserTextView.setBackgroundColor(getColor(R.color.tile_etched_glass));
        teaserTextView.setPadding(getDimensionPixelSize(R.dimen.tile_teaser_padding_left),
                0,
                getDimensionPixelSize(R.dimen.tile_teaser_padding_right),
                getDimensionPixelSize(R.dimen.tile_teaser_padding_bottom));
        teaserTextView.setLines(2);

        // Added after the images, so the text bar is drawn over them.
        addView(teaserTextView);
    }

    private void setTeaserText(String text) {
        if ( text == null || text.equals("") ) {
            // INVISIBLE, unlike GONE, keeps the bar's space, so the layout does not jump between
            // entries.
            teaserTextView.setVisibility(View.INVISIBLE);
        } else {
            teaserTextView.setVisibility(View.VISIBLE);

            // Line breaks are flattened to spaces for the two fixed lines; the leading ';' that
            // setTileContent puts before parking texts is removed, so ";75% Center" shows "75%
            // Center".
            text = text.replace("<br/>", " ");

            if ( text.startsWith(";") ) {
                text = text.substring(1, text.length());
            }

            teaserTextView.setText(text);

        }
    }

    @Override
    public void setTileContent(TileVO tileVO) {

        // News content is itself a collection of entries and is appended to the current list,
        // placeholders included, without resetting currIndex.
        if ( tileVO.getTileContent() instanceof NewsContentVO ) {

            if ( tileContentList == null ) {
                tileContentList = new ArrayList<>();
            }
            tileContentList.addAll((NewsContentVO) tileVO.getTileContent());

        } else if (tileVO.getTileContent() instanceof ParkingContentVO) {
            List<ParkingCityVO> cities = ((ParkingContentVO) tileVO.getTileContent()).getCities();
            List<ContentVO> list = new ArrayList<>();
            for (int i = 0; i < cities.size(); i++) {
                ParkingCityVO city = cities.get(i);

                ContentVO contentVO = new ContentVO();
                contentVO.setImage(city.getImages());
                Log.d("PARKING", "CITY: " + city.getName());
                // Html.fromHtml turns HTML in the name, such as entities, into plain text;
                // setTeaserText strips the ';' prefix again.
                contentVO.setTeaserText(";" + Html.fromHtml(city.getPercentage() + "% " + city.getName()).toString());
                list.add(contentVO);
            }
            // Parking data replaces the whole list and restarts at the first entry.
            currIndex = 0;
            tileContentList = list;

            // With zero or one city the animation stops; a single entry is loaded into both images
            // and the text bar, while an empty list leaves the views as they were.
            if (list.size() <= 1) {
                clearAllAnimation();

                if (!list.isEmpty()) {
                    setBackgroundImage(backgroundImage1, list.get(0).getImage());
                    setBackgroundImage(backgroundImage2, list.get(0).getImage());
                    setTeaserText(list.get(0).getTeaserText());
                }
            } else {
                // startAnimation reads the new list, set above, starting from its first entry.
                startAnimation();
            }
            tileContentList = list;
        }

        super.setTileContent(tileVO);
    }

    /**
     * Set new image display
     * @param view
     * @param image
     */
    private void setBackgroundImage(ImageView view, ScaledImageVO image)
    {
        // Tablets, per the isTablet resource, load the big teaser size with its own placeholder.
        ScaledImageVO.ImageSize imageSize = ScaledImageVO.ImageSize.TEASER_SMALL;

        int placeHolder = R.drawable.placeholder_teaser_small_tile;

        if ( getResources().getBoolean(R.bool.isTablet) ) {
            imageSize = ScaledImageVO.ImageSize.TEASER_BIG;
            placeHolder = R.drawable.placeholder_teaser_big_tile;
        }
        // The placeholder shows until the picture loads; dontAnimate skips the loader's own fade
        // so only the tile animations move the images, and dontTransform leaves sizing to the
        // FIT_XY scale type.
        AppGlide.with(view.getContext())
                .load(image.getImageUri(imageSize))
                .placeholder(placeHolder)
                .dontAnimate()
                .dontTransform()
                .into(view);
    }

    /**
     * Methode um die Hintergrundbild Daten zu iniitiale und der View hinzufügen
     */
    private void initBackgroundImages()
    {
        backgroundImage1 = createBackgroundImage();
        backgroundImage1.setId(findUnusedId());

        backgroundImage2 = createBackgroundImage();

        //backgroundImage2 muss hinter den Hintergrundbild 1 liegen
        addView(backgroundImage2);
        addView(backgroundImage1);
    }

    /**
     * Hintergründe und Text animieren
     */
    @Override
    public void startAnimation() {

        stopAnimation = false;
        // Read before the animations are built and applied as their shared start time at the end.
        long time = AnimationTime.getInstance().getTime();
        final Animation animationBackgroundOut = AnimationUtils.loadAnimation(getContext(), R.anim.tile_bgimage_anim_out);
        final Animation animationBackgroundIn = AnimationUtils.loadAnimation(getContext(), R.anim.tile_bgimage_anim_in);
        final Animation animationContentOut = AnimationUtils.loadAnimation(getContext(), R.anim.tile_content_anim_out);
        final Animation animationContentIn = AnimationUtils.loadAnimation(getContext(), R.anim.tile_content_anim_in);

        // When the text has come in it is sent out again unless stopped.
        animationContentIn.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if ( !stopAnimation ) {
                    teaserTextView.startAnimation(animationContentOut);
                }
            }

        });

        // Returns after the text listener is attached but before any view gets an animation when
        // the list is empty or currIndex lies beyond it.
        if ( tileContentList == null || tileContentList.size() <= 0 || tileContentList.size() <= currIndex) {
            return;
        }

        setBackgroundImage(backgroundImage1, tileContentList.get(currIndex % tileContentList.size()).getImage());
        setBackgroundImage(backgroundImage2, tileContentList.get((currIndex + 1) % tileContentList.size()).getImage());

        setTeaserText(tileContentList.get(currIndex).getTeaserText());

        // setAnimation only attaches; these animations get their start time through the set at the
        // end of this method.
        teaserTextView.setAnimation(animationContentOut);

        backgroundImage1.setAnimation(animationBackgroundOut);
        backgroundImage2.setAnimation(animationBackgroundIn);

        // Drives the loop: when the incoming background ends, the index moves on, both images and
        // the text are reloaded for the new entry, and the same animation objects are attached and
        // started again.
        animationBackgroundIn.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tileContentList != null && tileContentList.size() > 0 && currIndex < tileContentList.size()
                        && !stopAnimation) {
                    increaseIndex();

                    setBackgroundImage(backgroundImage1, tileContentList.get(currIndex).getImage());
                    setBackgroundImage(backgroundImage2, tileContentList.get((currIndex + 1) % tileContentList.size()).getImage());
                    setTeaserText(tileContentList.get(currIndex).getTeaserText());

                    // From the second round on, the text's out animation waits 3000 ms after it
                    // starts.
                    animationContentOut.setStartOffset(3000);
                }

                if ( !stopAnimation) {
                    backgroundImage1.setAnimation(animationBackgroundOut);
                    backgroundImage2.setAnimation(animationBackgroundIn);

                    teaserTextView.setAnimation(animationContentIn);

                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(animationBackgroundOut);
                    set.addAnimation(animationBackgroundIn);
                    set.addAnimation(animationContentIn);
                    // start() on the set passes a start-on-next-frame time to all three child
                    // animations, restarting them together.
                    set.start();
                }

            }

        });

        // Animation fuer Hintergrundbild
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animationBackgroundOut);
        set.addAnimation(animationBackgroundIn);
        set.addAnimation(animationContentOut);
        // setStartTime on the set gives each of the three animations this shared time from
        // AnimationTime.
        set.setStartTime(time);
    }

    @Override
    public void stopAnimation() {
        // Running animations play to their end; the listeners then see the flag and start no
        // further round.
        stopAnimation = true;
    }

    @Override
    public void clearAllAnimation() {
        // The flag is set first because clearing a started animation fires its end listener, which
        // would otherwise begin the next round.
        stopAnimation();

        backgroundImage1.clearAnimation();

        backgroundImage2.clearAnimation();

        teaserTextView.clearAnimation();
    }

    @Override
    public void restartAnimation() {
        // Continues from the current index rather than the first entry.
        startAnimation();
    }
}
