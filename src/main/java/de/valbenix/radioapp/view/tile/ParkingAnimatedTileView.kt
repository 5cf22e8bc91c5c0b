/*
 * Shows a rotating set of content entries on a tile: two stacked full-size background images and a
 * text panel with a percentage figure beside a name. setTileContent fills tileContentList, either
 * directly from news content or by turning each parking city into an entry whose teaser text is
 * "percentage#name". startAnimation then shows the entries at currIndex and currIndex + 1.
 * Listeners chain the rounds: when the incoming image animation ends, the index advances and the
 * images and text are reloaded, and each finished text slide-in restarts the slide-out. The
 * stopAnimation flag ends both chains, and lock guards list swaps and index-driven updates.
 */
package de.valbenix.radioapp.view.tile

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout

import de.ellefen.app.android.radio.R
import de.valbenix.radioapp.model.ScaledImageVO
import de.valbenix.radioapp.model.tiles.ContentVO
import de.valbenix.radioapp.model.tiles.NewsContentVO
import de.valbenix.radioapp.model.tiles.ParkingContentVO
import de.valbenix.radioapp.model.tiles.TileVO
import de.valbenix.radioapp.network.DownloadImageAsyncHelper
import de.valbenix.radioapp.util.AnimationTime
import de.valbenix.radioapp.util.Log
import de.valbenix.radioapp.view.textview.VerdanaBoldTextView

class ParkingAnimatedTileView : AnimatedBaseTileView {

    /**
     * Entries shown in turn; null until initGUI or setTileContent fills it. The parking branch
     * replaces the whole list under lock, and the news branch clears and refills it under lock.
     */
    private var tileContentList: MutableList<ContentVO>? = null

    private var lock: Any = 0
    /**
     * Index of the entry shown on the top image. increaseIndex keeps it below the list size, and
     * firstIndex and secondIndex apply the modulo again in case the list has shrunk since then.
     */
    private var currIndex: Int = 0
    /**
     * Read by both animation listeners; once it is true no new round or text slide starts, though
     * animations already running finish.
     */
    private var stopAnimation: Boolean = false

    private lateinit var textHolder: RelativeLayout
    private lateinit var teaserTextView: VerdanaBoldTextView
    private lateinit var percentageTextView: VerdanaBoldTextView
    /**
     * Empty, transparent, full-width text view used only as a layout anchor: the teaser sits below
     * it and the percentage aligns its top to it.
     */
    private lateinit var dummy: VerdanaBoldTextView

    /**
     * backgroundImage1 is added last, so it is drawn above backgroundImage2; it holds the current
     * entry and backgroundImage2 holds the next one.
     */
    private lateinit var backgroundImage1: ImageView
    private lateinit var backgroundImage2: ImageView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)


    override fun initGUI() {
        // Order matters: referenceUI creates the text views and their ids before the layout rules
        // reference them, the images are added before the text holder so the text draws on top,
        // and initTextHolder must run before the views that are added into textHolder.
        referenceUI()
        initBackgroundImages()
        initTextHolder()
        initDummy()
        initTeaserText()
        initPercentageTextView()

        // Three empty entries give the first animation run something to index before any content
        // arrives; either setTileContent branch removes them.
        tileContentList = ArrayList()
        for (i in 0..2) {
            tileContentList!!.add(ContentVO())
        }
        startAnimation()

    }

    private fun referenceUI() {
        teaserTextView = VerdanaBoldTextView(context)
        teaserTextView.id = findUnusedId()

        percentageTextView = VerdanaBoldTextView(context)
        percentageTextView.id = findUnusedId()

        dummy = VerdanaBoldTextView(context)
        dummy.id = findUnusedId()
    }


    /**
     * With fewer than two entries nothing is redrawn, which leaves a single parking entry as
     * setTileContent showed it; otherwise it reloads both images and the text for the current pair
     * without moving the index.
     */
    override fun updateGUI() {

        synchronized(lock) {

            tileContentList?.let {

                if (it.size <= 1) return

                setBackgroundImage(backgroundImage1, it.get(firstIndex()).image)

                setBackgroundImage(backgroundImage2, it.get(secondIndex()).image)

                setTeaserText(it[firstIndex()].teaserText)
            }
        }

    }


    private fun increaseIndex() {
        try {

            // Wraps to the start: with three entries, currIndex 2 becomes 3 and then 0. On an
            // empty list the modulo throws ArithmeticException, which is caught and leaves
            // currIndex incremented; firstIndex and secondIndex return 0 for an empty list anyway.
            tileContentList?.let {
                currIndex++
                currIndex = currIndex % it.size
            }


        } catch (e: Exception) {

        }
    }

    private fun createBackgroundImage(): ImageView {

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        val image = ImageView(context)
        image.layoutParams = params
        // FIT_XY stretches the image over the whole tile, ignoring its aspect ratio.
        image.scaleType = ImageView.ScaleType.FIT_XY

        return image;
    }


    private fun initDummy() {

        val paramsDummy = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        paramsDummy.addRule(RelativeLayout.RIGHT_OF, percentageTextView.id)
        // Even with empty text and no font padding, this view takes one line of teaser-sized
        // height, which pushes the teaser below it.
        dummy.setText("")
        dummy.setBackgroundColor(Color.TRANSPARENT)
        dummy.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.tile_teaser_text_size))

        dummy.layoutParams = paramsDummy
        dummy.setIncludeFontPadding(false)

        textHolder.addView(dummy)
    }

    private fun initTextHolder() {

        val holderParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the panel to the bottom-left of the tile, across its full width.
        holderParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        holderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        textHolder = RelativeLayout(context)
        textHolder.layoutParams = holderParams
        textHolder.setBackgroundResource(R.color.tile_etched_glass)

        // We just want to set the maximum lines to two and the height of the holder
        // the actual teaser text will appear in the teaserTextView
        val dummyTextView = VerdanaBoldTextView(context)
        dummyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.tile_teaser_text_size))
        dummyTextView.setPadding(getDimensionPixelSize(R.dimen.tile_teaser_padding_left), 0,
                getDimensionPixelSize(R.dimen.tile_teaser_padding_right),
                getDimensionPixelSize(R.dimen.tile_teaser_padding_bottom))
        dummyTextView.setLines(2)
        dummyTextView.setText(" ")

        textHolder.addView(dummyTextView)


        // Added to the tile after the background images, so the panel is drawn over them.
        addView(textHolder)

    }

    private fun initTeaserText() {
        val paramsTeaserText = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The name sits to the right of the figure and below the empty anchor line.
        paramsTeaserText.addRule(RelativeLayout.RIGHT_OF, percentageTextView.id)
        paramsTeaserText.addRule(RelativeLayout.BELOW, dummy.id)

        teaserTextView.layoutParams = paramsTeaserText
        teaserTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.tile_teaser_text_size))
        teaserTextView.setTextColor(getColor(R.color.ffh_dark_grey))
        teaserTextView.setBackgroundColor(Color.TRANSPARENT)
        teaserTextView.setPadding(getDimensionPixelSize(R.dimen.tile_teaser_padding_left), 0,
                getDimensionPixelSize(R.dimen.tile_teaser_padding_right),
                getDimensionPixelSize(R.dimen.tile_teaser_padding_bottom))
        teaserTextView.setIncludeFontPadding(false);

        textHolder.addView(teaserTextView)
    }

    private fun initPercentageTextView() {
        val paramsPercentageText = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Top aligned to the anchor line and bottom aligned to the teaser, so the figure view
        // spans the panel's text height, with its baseline matched to the teaser.
        paramsPercentageText.addRule(RelativeLayout.ALIGN_BASELINE, teaserTextView.id)
        paramsPercentageText.addRule(RelativeLayout.ALIGN_TOP, dummy.id)
        paramsPercentageText.addRule(RelativeLayout.ALIGN_BOTTOM, teaserTextView.id)

        percentageTextView.layoutParams = paramsPercentageText
        // Uses its own figure text size, unlike the other text views.
        percentageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.tile_staupilot_figure_text_size))
        percentageTextView.setTextColor(getColor(R.color.ffh_dark_grey))
        percentageTextView.setPadding(getDimensionPixelSize(R.dimen.tile_teaser_padding_left), 0,
                getDimensionPixelSize(R.dimen.tile_teaser_padding_right),
                getDimensionPixelSize(R.dimen.tile_teaser_padding_bottom))
        percentageTextView.setText("12%")
        percentageTextView.setBackgroundColor(Color.TRANSPARENT)
        percentageTextView.setIncludeFontPadding(false);
        textHolder.addView(percentageTextView)
    }

    private fun setTeaserText(teaserText: String) {

        // Teaser text has the form "<percentage>#<name>"
        val infos = teaserText.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // Example: "45#Central" splits to ["45", "Central"] and shows "45%" and "Central". Text
        // without '#', or "45#" whose trailing empty part is dropped, leaves both views unchanged.
        if (infos.size > 1) {
            percentageTextView.setText(infos[0] + "%")
            teaserTextView.setText(infos[1])
        }

    }

    override fun setTileContent(tileContent: TileVO) {
        tileContent.let {
            if (it.tileContent is NewsContentVO) {
                if (tileContentList == null) {
                    tileContentList = ArrayList<ContentVO>()
                }
                synchronized(lock) {
                    // News content replaces whatever is already in the list, including the
                    // three initial empty entries.
                    tileContentList?.clear()
                    // addAll takes the NewsContentVO itself, so it is a collection of ContentVO;
                    // this branch does not restart the animation.
                    tileContentList?.addAll(tileContent.tileContent as NewsContentVO)
                }
            } else if (it.tileContent is ParkingContentVO) {
                // Each parking city becomes one entry: its images plus teaser text percentage +
                // "#" + name. For example, 45 and "Central" give "45#Central", which setTeaserText
                // splits again.
                val parkingContentVO = it.tileContent!! as ParkingContentVO
                val parkingCities = parkingContentVO.cities

                val contentVOList = ArrayList<ContentVO>()

                for (pc in parkingCities) {
                    val n = ContentVO()
                    n.image = pc.images
                    Log.d("PARKING", "CITY: " + pc.name)
                    n.teaserText = pc.percentage.toString() + "#" + pc.name
                    contentVOList.add(n)
                }
                // The new list is built outside the lock and only swapped in under it, so a
                // running image listener sees either the old list or the new one as a whole.
                // currIndex is not reset; firstIndex and secondIndex wrap it into the new size.
                synchronized(lock) {
                    tileContentList = contentVOList
                }
                // A single city is shown statically: the animations are cleared and both images
                // get the same entry. With zero cities startAnimation runs but finds no entry to
                // show.
                if (contentVOList.size == 1) {
                    clearAllAnimation()
                    setBackgroundImage(backgroundImage1, contentVOList[0].image)
                    setBackgroundImage(backgroundImage2, contentVOList[0].image)
                    setTeaserText(contentVOList[0].teaserText)

                } else {
                    startAnimation()
                }
            }
        }
        // Runs after both branches; other content types only reach the base class.
        super.setTileContent(tileContent)
    }


    private fun setBackgroundImage(backgroundImageView: ImageView, images: ScaledImageVO) {
        // Small teaser size and placeholder by default; the big ones when R.bool.isTablet is true.
        var imageSize = ScaledImageVO.ImageSize.TEASER_SMALL
        var placeholder = R.drawable.placeholder_teaser_small_tile
        if (resources.getBoolean(R.bool.isTablet)) {
            imageSize = ScaledImageVO.ImageSize.TEASER_BIG
            placeholder = R.drawable.placeholder_teaser_big_tile
        }

        DownloadImageAsyncHelper.loadImageAsync(context, backgroundImageView, images, imageSize, placeholder)
    }

    private fun initBackgroundImages() {

        backgroundImage1 = createBackgroundImage()
        backgroundImage1.id = findUnusedId()

        backgroundImage2 = createBackgroundImage()

        addView(backgroundImage2)
        addView(backgroundImage1)


    }

    private fun firstIndex(): Int {
        tileContentList?.let {
            if (it.isEmpty()) return 0
            return (currIndex) % it.size
        }
        return 0
    }

    private fun secondIndex(): Int {
        tileContentList?.let {
            if (it.isEmpty()) return 0
            return (currIndex + 1) % it.size
        }
        return 0
    }

    override fun startAnimation() {

        // Detaches the previous run's animations from the views before fresh animation objects are
        // loaded; the flag this sets is cleared next so the new chain can run.
        clearAllAnimation()

        stopAnimation = false

        //Background Image Animations
        val outBackgroundImageAnimation = AnimationUtils.loadAnimation(context, R.anim.tile_bgimage_anim_out)
        val inBackgroundImageAnimation = AnimationUtils.loadAnimation(context, R.anim.tile_bgimage_anim_in)

        //Text Animations
        val contentOutAnimation = AnimationUtils.loadAnimation(context, R.anim.tile_content_anim_out)
        val contentInAnimation = AnimationUtils.loadAnimation(context, R.anim.tile_content_anim_in)

        contentInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            // This is what keeps the text looping: each finished slide-in restarts the slide-out.
            // This check reads stopAnimation, so stopping lets the current slide-in finish
            // and then leaves the text where it is.
            override fun onAnimationEnd(arg0: Animation) {
                if (!stopAnimation) {
                    textHolder.startAnimation(contentOutAnimation)
                }
            }

            override fun onAnimationRepeat(arg0: Animation) {
            }
        })


        tileContentList?.let {

            val firstIndex = firstIndex()
            val secondIndex = secondIndex()

            // Always true for a non-empty list; for an empty list nothing is loaded or attached,
            // so no round runs.
            if (firstIndex < it.size && secondIndex < it.size) {

                setBackgroundImage(backgroundImage1, it.get(firstIndex).image);
                setBackgroundImage(backgroundImage2, it.get(secondIndex).image);
                setTeaserText(it.get(firstIndex).teaserText)


                // First round: the text slides out while the top image animates out over the
                // incoming one. contentOutAnimation has no listener, so the text slide-in is only
                // started by the image listener below.
                textHolder.setAnimation(contentOutAnimation)
                backgroundImage1.setAnimation(outBackgroundImageAnimation)
                backgroundImage2.setAnimation(inBackgroundImageAnimation)
                inBackgroundImageAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {


                    }

                    override fun onAnimationEnd(arg0: Animation) {
                        if (stopAnimation) return
                        synchronized(lock) {
                            increaseIndex()


                            val firstIndex = firstIndex()
                            val secondIndex = secondIndex()

                            val size = tileContentList?.size ?: 0

                            if (firstIndex >= size || secondIndex >= size) {
                                return
                            }

                            val firstImage = tileContentList?.get(firstIndex)
                            val secondImage = tileContentList?.get(secondIndex)

                            if (firstImage != null) {
                                setBackgroundImage(backgroundImage1, firstImage.image);
                                setTeaserText(firstImage.teaserText)
                            }
                            if (secondImage != null) {
                                setBackgroundImage(backgroundImage2, secondImage.image);
                            }

                            // From the second round on, the text waits 3000 ms before sliding out,
                            // so each name stays readable; the slide-in listener restarts the
                            // slide-out with this offset.
                            contentOutAnimation.startOffset = 3000
                            backgroundImage1.setAnimation(outBackgroundImageAnimation)
                            backgroundImage2.setAnimation(inBackgroundImageAnimation)
                            textHolder.setAnimation(contentInAnimation)
                            // Groups the three reattached animations and restarts them together.
                            val set = AnimationSet(true)
                            set.addAnimation(outBackgroundImageAnimation)
                            set.addAnimation(inBackgroundImageAnimation)
                            set.addAnimation(contentInAnimation)
                            set.start()
                        }


                    }

                    override fun onAnimationRepeat(arg0: Animation) {
                    }
                })


                // This set is never attached to a view. AnimationSet passes its start time on to
                // each added animation, so the three animations attached above share one clock
                // time.
                val set = AnimationSet(true)
                set.addAnimation(outBackgroundImageAnimation)
                set.addAnimation(inBackgroundImageAnimation)
                set.addAnimation(contentOutAnimation)
                set.startTime = AnimationTime.getInstance().time
            }
        }
    }

    override fun stopAnimation() {
        // Only raises the flag; views keep their current animations until these end or
        // clearAllAnimation detaches them.
        stopAnimation = true
    }

    override fun clearAllAnimation() {
        stopAnimation()
        backgroundImage1.clearAnimation()
        backgroundImage2.clearAnimation()
        teaserTextView.clearAnimation()
        textHolder.clearAnimation()

    }

    override fun restartAnimation() {
        // startAnimation resets the flag itself, and currIndex is kept, so the loop resumes at the
        // current entry.
        startAnimation()
    }

}
