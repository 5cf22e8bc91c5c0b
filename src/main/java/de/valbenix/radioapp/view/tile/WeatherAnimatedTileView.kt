/*
 * Builds a weather tile that animates itself by cross-fading between two image slots, with a
 * temperature and city caption on top. Three sources feed the shared two-slot locationStorage
 * list: teaser text of the form "temperature#city", a rain-radar picture read from local files,
 * and teaser images loaded with Glide on the RxJava io scheduler. Slot 0 carries the radar
 * drawable and slot 1 the downloaded image. When the configuration asks for the device's own
 * location, a LocationController and an AsyncDownloadTask resolve the nearest forecast region,
 * which then replaces the caption and image. The animation listener reads the slots on the UI
 * thread while downloads write them from io threads, so slot writes and the drawable swap are
 * synchronized on the list. initGUI must run before updateGUI, because it creates the list and the
 * views that everything else uses.
 */
package de.valbenix.radioapp.view.tile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout

import de.ellefen.app.android.radio.R
import de.ralnelin.android.appstore.internal.glide.AppGlide
import de.valbenix.radioapp.IMainActivity
import de.valbenix.radioapp.ITargetHandler
import de.valbenix.radioapp.configuration.WetterConfiguration
import de.valbenix.radioapp.controller.interfaces.LocationController
import de.valbenix.radioapp.internal.glide.listener.LoggingListener
import de.valbenix.radioapp.model.ScaledImageVO
import de.valbenix.radioapp.model.news.wetter.ForecastCityVO
import de.valbenix.radioapp.model.news.wetter.RegenradarVO
import de.valbenix.radioapp.model.news.wetter.WeatherRegionVO
import de.valbenix.radioapp.model.news.wetter.dao.ForecastStore
import de.valbenix.radioapp.model.tiles.FetchContentVO
import de.valbenix.radioapp.network.AsyncDownloadTask
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks
import de.valbenix.radioapp.util.AnimationTime
import de.valbenix.radioapp.util.FileLoader
import de.valbenix.radioapp.util.Log
import de.valbenix.radioapp.util.SimpleAnimationListener
import de.valbenix.radioapp.util.weather.WeatherLocationFinder
import de.valbenix.radioapp.view.textview.VerdanaBoldTextView

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class WeatherAnimatedTileView : AnimatedBaseTileView, ITileReceiveLocation {

    /**
     * Front image layer. It is added after radarContainer so it draws on top, and it fades out
     * while radarContainer fades in.
     */
    internal var backgroundContainer: RelativeLayout? = null
    /**
     * Lower image layer holding the radar background and frame views. It fades in as the front
     * layer fades out.
     */
    internal var radarContainer: RelativeLayout? = null
    private var temperatureView: VerdanaBoldTextView? = null
    private var cityTextView: VerdanaBoldTextView? = null

    /**
     * Stacked above radarBackgroundImageView inside radarContainer.
     */
    private var radarFrameImageView: ImageView? = null
    /**
     * Shows the drawable of the slot after the current one, so the layer revealed by the fade
     * already holds the next image.
     */
    internal var radarBackgroundImageView: ImageView? = null
    /**
     * Shows the drawable of the current slot in the front layer.
     */
    internal var backgroundImageView: ImageView? = null
    internal var textViewContainer: RelativeLayout? = null

    /**
     * Rotation position in locationStorage, kept between 0 and size-1 by increaseIndex; with two
     * slots it alternates 0, 1, 0.
     */
    internal var currIndex: Int = 0
    /**
     * Holds exactly two slots, created in initGUI: index 0 for the radar image and index 1 for the
     * teaser image. It is marked volatile because io-thread callbacks and the UI thread both reach
     * it.
     */
    @Volatile internal lateinit var locationStorage: ArrayList<LocationModel>
    /**
     * Read by setLocationText to choose the caption; set in initGUI and by onLocationAvailability.
     */
    private var locationServiceAvailable: Boolean = false
    /**
     * Ensures requestUpdateLocation is called at most once per view instance.
     */
    private var isUpdateRequestInvoked: Boolean = false
    private var isTablet: Boolean = false
    /**
     * Checked by the fade-in listener; once it is true, the running cycle finishes and no new one
     * starts.
     */
    internal var stopAnimation = false
    /**
     * Written by WeatherTaskCallbacks.loadDataInBackground and read afterwards by
     * updateGuiForData.
     */
    internal var region: WeatherRegionVO? = null

    private var TAG: String = WeatherAnimatedTileView::class.java.simpleName;

    /**
     * Result of one image load: success is false and resource is null when the load failed.
     */
    data class BitmapRequestResponse(
        val resource: Drawable? = null,
        val success: Boolean = true
    )

    /**
     * Fields are mutable because storeLocationData updates the existing slot objects in place.
     */
    data class LocationModel(
        var resource : Drawable?,
        var temperatureText: String?,
        var locationText: String?)

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    override fun initGUI() {

        isTablet = resources.getBoolean(R.bool.isTablet)

        // Both empty slots are created up front so storeLocationData and the index helpers can
        // address 0 and 1 before any image arrives.
        locationStorage = ArrayList<LocationModel>()
        locationStorage.add(LocationModel(null, null, null))
        locationStorage.add(LocationModel(null, null, null))

        // Without an IMainActivity context, or without a controller, location is treated as
        // unavailable.
        if (context is IMainActivity) {
            val locationController = (context as IMainActivity).locationController
            locationServiceAvailable = locationController?.isLocationAvailable() ?: false
        }

        // Order matters here. RelativeLayout draws later children on top, so the radar layer sits
        // under the background layer and the text container sits over both. The temperature view
        // must exist before the city view, which is laid out below its id, and startAnimation
        // needs the containers to exist.
        initRadarContainer()
        initRadarBackgroundImageView()
        initRadarFrameImageView()
        initBackgroundImageContainer()
        initBackgroundImageView()
        initTextViewContainer()
        initTemperatureView()
        initCityTextView()

        startAnimation()
    }

    override fun updateGUI() {

        val text = this.tileVO.text
        val textSplit = parseText(text)

        val configuration = WetterConfiguration()

        // parse from teaser text
        if (textSplit.size > 1) {
            // store three elements
            synchronized(locationStorage) {
                // Passing null here also clears slot 1's drawable until a download below succeeds.
                storeLocationData(drawable = null, temperatureText = textSplit[0], locationText = textSplit[1])
            }
            setTemperatureText(textSplit[0])
            setLocationText(textSplit[1])
        }

        // Runs after the text store and replaces slot 0 with a new model holding the radar
        // drawable.
        updateRadar()

        val imageUrlSmall = configuration.imageUrlSmall
        val imageUrlBig = configuration.imageUrlBig

        // first try to fetch out of configuration
        if (imageUrlBig.isNotEmpty()) {

            // all further items are derived from the image file
            if (imageUrlSmall.isNotEmpty()) {

                // Tablets get the big teaser URL, phones the small one.
                val resolvedImageUrl = if (isTablet) imageUrlBig else imageUrlSmall

                // The Glide load blocks, so it runs on the io scheduler. With no observeOn, the
                // callbacks also run there, which is why the slot write is synchronized.
                requestImage(resolvedImageUrl)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response ->
                            // all further items are derived from the image file
                            if (response.success) {
                                if (textSplit.size > 1) {
                                    // store three elements
                                    synchronized(locationStorage) {
                                        storeLocationData(drawable = response.resource, temperatureText = textSplit[0], locationText = textSplit[1])
                                    }
                                }
                            } else {
                                // A failed load falls back to the tile's own teaser images.
                                loadDefaultImage()
                            }
                        },
                        {
                            // in case of an onError
                            loadDefaultImage()
                        }
                    )
            } else {
                // When either configured URL is empty, the tile's own images are used instead.
                loadDefaultImage()
            }
        } else {
            loadDefaultImage()
        }

        val useOwnLocation = configuration.useOwnLocation
        // With the own-location option set, the forecast lookup may later overwrite the caption
        // and images through WeatherTaskCallbacks.
        if (useOwnLocation) {
            updateLocation()
        }
    }


    /**
     * Load Default Image Resource. put  temperature & location
     * data too.
     */
    internal fun loadDefaultImage() {
        val text = this.tileVO.text
        val textSplit = parseText(text)

        // Picks the tile's big or small teaser URI by device type; a null URI means nothing is
        // loaded.
        val imageUrl : Uri? = tileVO.images.getImageUri(if (isTablet) ScaledImageVO.ImageSize.TEASER_BIG else ScaledImageVO.ImageSize.TEASER_SMALL)

        imageUrl?.let {
            // A failed load, or text without two parts, stores nothing, so slot 1 stays as it was.
            requestImage(it)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->

                        // only procced if you have text AND image successfully
                        if (response.success && textSplit.size > 1) {
                            // store three elements
                            synchronized(locationStorage) {
                                storeLocationData(drawable = response.resource, temperatureText = textSplit[0], locationText = textSplit[1])
                            }
                        }
                    },
                    {
                    }
                )
        }
    }

    override fun startAnimation() {
        // Cleared so that a restart after stopAnimation resumes the cycle.
        stopAnimation = false
        // Start time applied to the first animation set below.
        val time = AnimationTime.getInstance().time

        // fade out
        val bgImageOut = AnimationUtils.loadAnimation(this.context, R.anim.tile_bgimage_anim_out)

        // fade in
        val bgImageIn = AnimationUtils.loadAnimation(this.context, R.anim.tile_bgimage_anim_in)

        // fade out text
        val contentOut = AnimationUtils.loadAnimation(this.context, R.anim.tile_content_anim_out)

        // fade in text
        val contentIn = AnimationUtils.loadAnimation(this.context, R.anim.tile_content_anim_in)

        // After the caption fades in, it stays for 3000 ms (the startOffset) before contentOut
        // runs on the text container.
        contentIn.setAnimationListener(object : SimpleAnimationListener() {

            override fun onAnimationEnd(animation: Animation) {
                contentOut.startOffset = 3000
                textViewContainer?.startAnimation(contentOut)
            }
        })

        // Each end of the background fade-in drives the next cycle: advance the slot, update the
        // caption from it, swap the drawables and re-arm the three animations.
        bgImageIn.setAnimationListener(object : SimpleAnimationListener() {

            override fun onAnimationEnd(animation: Animation) {
                if ((locationStorage.size > 0) && currIndex < locationStorage.size && !stopAnimation) {

                    // Worked example with two slots: currIndex 0 becomes 1. The caption comes from
                    // slot 1, backgroundImageView shows slot 1, and radarBackgroundImageView shows
                    // slot 0, since secondIndex gives 2 % 2 = 0.
                    increaseIndex()

                    val model = locationStorage[currIndex]
                    val locationText = model.locationText

                    // Null texts keep the previous caption.
                    if (locationText != null) {
                        setLocationText(locationText)
                    }

                    val temperatureText = model.temperatureText
                    if (temperatureText != null) {
                        setTemperatureText(temperatureText)
                    }
                    contentOut.startOffset = 3000
                }

                if (!stopAnimation) {

                    // Synchronized with the io-thread writes in storeLocationData and updateRadar,
                    // so a slot is not read while it is half updated.
                    synchronized(locationStorage) {
                        // set next drawable to views
                        val model = locationStorage[firstIndex()]
                        val nextModel = locationStorage[secondIndex()]
                        val drawable = model.resource

                        // A slot without a drawable leaves the view's current image, so the fade
                        // shows the old picture until a download fills the slot.
                        if (drawable != null) {
                            backgroundImageView?.setImageDrawable(drawable)
                        }

                        val nextDrawable = nextModel.resource

                        if (nextDrawable != null) {
                            radarBackgroundImageView?.setImageDrawable(nextDrawable)
                        }
                    }

                    // The front layer showing the current slot fades out while the radar layer
                    // showing the next slot fades in. Reattaching the same bgImageIn, which
                    // carries this listener, keeps the loop going.
                    backgroundContainer?.setAnimation(bgImageOut)
                    radarContainer?.setAnimation(bgImageIn)
                    textViewContainer?.setAnimation(contentIn)

                    val set = AnimationSet(true)
                    set.addAnimation(bgImageOut)
                    set.addAnimation(bgImageIn)
                    set.addAnimation(contentIn)
                    // start() resets the start time of the set, and AnimationSet passes that on to
                    // its children, so all three begin on the next frame.
                    set.start()
                }
            }
        })
        // The first cycle fades the caption out rather than in; the chain then continues from
        // bgImageIn's listener.
        backgroundContainer?.setAnimation(bgImageOut)
        radarContainer?.setAnimation(bgImageIn)
        textViewContainer?.setAnimation(contentOut)

        val set = AnimationSet(true)
        set.addAnimation(bgImageOut)
        set.addAnimation(bgImageIn)
        set.addAnimation(contentOut)
        // AnimationSet passes this start time to each child, which aligns the first fades to the
        // time held by AnimationTime. The set itself is not started here.
        set.startTime = time
    }

    /**
     * Advances currIndex by one and wraps it by the slot count. An empty list would make the
     * modulo throw; that exception is swallowed.
     */
    internal fun increaseIndex() {
        try {
            currIndex++
            currIndex %= locationStorage.size
        } catch (e: Exception) {
        }
    }

    /**
     * Current slot, wrapped into range.
     */
    internal fun firstIndex() : Int {
        return currIndex % locationStorage.size
    }

    /**
     * Slot after the current one, with wrapping: with two slots and currIndex 1, (1 + 1) % 2 = 0.
     */
    internal fun secondIndex() : Int {
        val nextIndex = currIndex + 1
        return nextIndex % locationStorage.size
    }

    /**
     * Builds fresh animation objects and clears the stop flag instead of resuming the old
     * animations.
     */
    override fun restartAnimation() {
        startAnimation()
    }

    /**
     * Only sets the flag; running animations end on their own, and the listener starts no new
     * cycle.
     */
    override fun stopAnimation() {
        stopAnimation = true
    }

    /**
     * Also cancels the animations currently attached to the three containers.
     */
    override fun clearAllAnimation() {
        stopAnimation()
        backgroundContainer?.clearAnimation()
        radarContainer?.clearAnimation()
        textViewContainer?.clearAnimation()
    }

    /*
     * Build BackgroundImage Accordingly
     */
    private fun configBackgroundImage(): ImageView {
        // Full-size image view stretched with FIT_XY to fill its container regardless of aspect
        // ratio, with an id from findUnusedId.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        val backgroundImageView = ImageView(context)
        backgroundImageView.id = findUnusedId()
        backgroundImageView.layoutParams = params
        backgroundImageView.scaleType = ImageView.ScaleType.FIT_XY

        return backgroundImageView
    }

    private fun initTextViewContainer() {
        // Pinned to the bottom left so the caption overlays the lower edge of the images.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        textViewContainer = RelativeLayout(context)
        textViewContainer?.layoutParams = params
        addView(textViewContainer)
    }

    private fun initTemperatureView() {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)

        temperatureView = VerdanaBoldTextView(context)
        temperatureView?.layoutParams = params
        // The size is given in pixels because getDimension already returns a pixel value.
        temperatureView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.tile_weather_temp_text_size))
        temperatureView?.setTextColor(getColor(R.color.ffh_dark_grey))
        temperatureView?.setBackgroundColor(getColor(R.color.tile_etched_glass))
        temperatureView?.setPadding(getDimensionPixelSize(R.dimen.tile_teaser_padding_left), 0, getDimensionPixelSize(R.dimen.tile_teaser_padding_right), 0)

        temperatureView?.id = findUnusedId()
        textViewContainer?.addView(temperatureView)
    }

    private fun initCityTextView() {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        // Placed under the temperature view, which therefore has to be created first.
        temperatureView?.id?.let { params.addRule(RelativeLayout.BELOW, it) }

        cityTextView = VerdanaBoldTextView(context)
        cityTextView?.layoutParams = params
        cityTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.tile_teaser_text_size))
        cityTextView?.setTextColor(getColor(R.color.ffh_dark_grey))
        cityTextView?.setBackgroundColor(getColor(R.color.tile_etched_glass))
        cityTextView?.setPadding(getDimensionPixelSize(R.dimen.tile_teaser_padding_left), 0, getDimensionPixelSize(R.dimen.tile_teaser_padding_right), 0)

        cityTextView?.id = findUnusedId()
        textViewContainer?.addView(cityTextView)
    }

    internal fun setTemperatureText(text: String) {

        Log.d(TAG, "set temperature text=[" + text + "]")

        // Blank text is ignored, so an incomplete teaser does not wipe the current temperature.
        if (text.isNotBlank()) {
            temperatureView?.text = text
            temperatureView?.visibility = View.VISIBLE
        }
    }

    internal fun setLocationText(text: String) {

        // Empty text is ignored entirely. Otherwise the caption depends on the settings. With own
        // location on, the given city is shown. With it off but location service available, the
        // last known city is shown, or the fallback label if none is stored. With no location
        // service, the given text is shown.
        if (text.isNotEmpty()) {

            // get use own location
            val configuration = WetterConfiguration()
            val useOwnLocation = configuration.useOwnLocation

            if (useOwnLocation)
            {
                Log.d(TAG, "set location text=[" + text + "]")

                // when use my location setting is checked update to real text.
                cityTextView?.text = text

            } else {
                if (locationServiceAvailable) {
                    if (configuration.lastKnownCity.isEmpty()) {

                        val defaultLocation = context.getString(R.string.weather_fallback_default_city_label)

                        Log.d(TAG, "set location text=[" + defaultLocation + "]")

                        // when use my location setting is unchecked and location service enabled, show the default city label.
                        cityTextView?.text = defaultLocation
                    }
                    else {

                        Log.d(TAG, "set location text=[" + configuration.lastKnownCity + "]")

                        cityTextView?.text = configuration.lastKnownCity
                    }
                } else {

                    Log.d(TAG, "set location text=[" + text + "]")

                    cityTextView?.text = text
                }
            }
            cityTextView?.visibility = View.VISIBLE
        }
    }

    private fun initRadarContainer() {
        // Added first so it draws beneath every other child of the tile.
        radarContainer = RelativeLayout(context)
        radarContainer?.id = findUnusedId()

        addView(radarContainer)
    }

    private fun initBackgroundImageContainer() {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)

        backgroundContainer = RelativeLayout(context)
        backgroundContainer?.layoutParams = params
        backgroundContainer?.id = findUnusedId()

        addView(backgroundContainer)
    }

    private fun initBackgroundImageView() {
        backgroundImageView = configBackgroundImage()
        backgroundContainer?.addView(backgroundImageView)
    }

    private fun initRadarBackgroundImageView() {
        radarBackgroundImageView = configBackgroundImage()
        radarContainer?.addView(radarBackgroundImageView)
    }

    private fun initRadarFrameImageView() {
        // Added after the radar background view, so it draws over it.
        radarFrameImageView = configBackgroundImage()
        radarContainer?.addView(radarFrameImageView)
    }

    private fun updateRadar() {

        // Only FetchContentVO tiles with RegenradarVO content carry radar data; anything else
        // leaves the images unchanged.
        val fetchContentVO = this.tileVO.tileContent

        if (fetchContentVO is FetchContentVO) {

            val contentVO = fetchContentVO.content

            if (contentVO is RegenradarVO) {
                // The background and frames are read from files in the "wetter" folder. decodeFile
                // yields null when a file cannot be decoded.
                val backgroundFile = FileLoader.getFile(context, "wetter", contentVO.background)
                val backgroundBitmap = BitmapFactory.decodeFile(backgroundFile.absolutePath)

                val framesImages = contentVO.frames

                // When there are frames, only the first frame is layered over the background.
                if (framesImages.size > 0) {

                    val firstFrameFile = FileLoader.getFile(context, "wetter", framesImages[0])
                    val firstFrameBitmap = BitmapFactory.decodeFile(firstFrameFile.absolutePath)

                    val layerDrawable = getLayerDrawable(backgroundBitmap, firstFrameBitmap)

                    val text = tileVO.text
                    val textSplit = parseText(text)

                    // Slot 0 is replaced with a new model holding the radar drawable and the
                    // teaser texts. Without two text parts, slot 0 is left as it is.
                    if (textSplit.size > 1) {
                        val model = LocationModel(layerDrawable, textSplit[0], textSplit[1])
                        synchronized(locationStorage) {
                            locationStorage.set(0, model)
                        }
                    }

                    // Both views get the radar image, so the tile shows it before the first
                    // cross-fade.
                    radarBackgroundImageView?.setImageDrawable(layerDrawable)
                    backgroundImageView?.setImageDrawable(layerDrawable)
                } else if (backgroundBitmap != null) {
                    val text = tileVO.text
                    val textSplit = parseText(text)

                    if (textSplit.size > 1) {
                        val model = LocationModel(BitmapDrawable(resources, backgroundBitmap), textSplit[0], textSplit[1])
                        synchronized(locationStorage) {
                            locationStorage.set(0, model)
                        }
                    }

                    radarBackgroundImageView?.setImageBitmap(backgroundBitmap)
                    backgroundImageView?.setImageBitmap(backgroundBitmap)
                }
            }
        }
    }

    private fun getLayerDrawable(backgroundBitmap: Bitmap?, foregroundBitmap: Bitmap?) : Drawable? {

        // Stacks the background under the frame, since LayerDrawable draws its layers in array
        // order; returns null when either bitmap is missing.
        if (backgroundBitmap != null && foregroundBitmap != null) {
            val bitmaps = arrayOf<Drawable>(
                BitmapDrawable(resources, backgroundBitmap),
                BitmapDrawable(resources, foregroundBitmap))

            return LayerDrawable(bitmaps)
        }

        return null
    }

    private fun updateLocation() {

        // The service check below runs on every call, even without an IMainActivity context. The
        // activation dialog is shown each time this runs while location service is off.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (context is IMainActivity) {
            val locationController : LocationController? = (context as IMainActivity).locationController
            locationController?.let {
                // The update request is made once per view; later calls only read the current
                // location.
                if (!isUpdateRequestInvoked) {
                    isUpdateRequestInvoked = true
                    locationController.requestUpdateLocation()
                }

                // A known location starts the forecast lookup at once; otherwise nothing is looked
                // up here.
                locationController.getCurrentLocation()?.let {
                    handleNewRegion(it)
                }
            }
        }

            // check location manager if location service is available
            if (!WeatherLocationFinder.checkIfLocationServiceIsAvailable(locationManager)) {
                // if not available show dialog to enable location service
                WeatherLocationFinder.showActivateLocationServiceDialog(context)
            }

    }

    private fun handleNewRegion(location: Location?) {
        // A null location makes the task use the current weather region instead of the nearest
        // city.
        AsyncDownloadTask<Location, Void, ForecastCityVO>(context, WeatherTaskCallbacks()).execute(location)
    }

    override fun onLocationChanged(newLocation: Location) {
        // Each new location starts another forecast lookup.
        handleNewRegion(newLocation)
    }

    override fun onLocationAvailability(availability: Boolean) {
        locationServiceAvailable = availability
        // Losing location service triggers a lookup without coordinates, which resolves the
        // current weather region.
        if (!availability) {
            handleNewRegion(null)
        }
    }

    /**
     * Split the teaser text at '#' into temperature and location, dropping trailing empty parts.
     */
    private fun parseText(message: String): Array<String> {
        // For example, "21°#Frankfurt#" gives ["21°", "Frankfurt"], and an empty string gives an
        // empty array. Callers read index 1 only when the text has at least two '#'-separated
        // parts.
        return message.split(Regex("#")).dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    /**
     * loadDataInBackground resolves the region and its forecast entry. updateGuiForData then shows
     * that entry and loads the region's image or the tile's image.
     */
    inner class WeatherTaskCallbacks internal constructor() : IAsyncDownloadTaskCallbacks<Location, ForecastCityVO> {

        override fun loadDataInBackground(isOnline: Boolean, vararg params: Location?): ForecastCityVO? {

            var forecastCityVO: ForecastCityVO? = null

            try {

                // With no parameter, the result stays null.
                if (params.size > 0) {
                    val context = context

                    var targetHandler: ITargetHandler? = null

                    if (context is IMainActivity) {
                        targetHandler = context.targetHandler
                    }

                    // With no coordinates, the current weather region is used and its image is
                    // dropped, so updateGuiForData falls through to the tile's images.
                    if (params[0] == null) {
                        region = WeatherLocationFinder.getCurrentWeatherRegion(context, targetHandler, isTablet, null)
                        region?.setImage(null)
                    } else {
                        region = WeatherLocationFinder.findNearestCity(context, targetHandler, isTablet, params[0])
                    }

                    region?.let {
                        val mapForecastVO = ForecastStore.getInstance().getForecast(context, isTablet, isOnline)

                        // Every city is scanned, and the last one whose numeric id equals the
                        // region number wins. A non-numeric id throws and ends in the catch below
                        // with no result.
                        for (i in 0 until mapForecastVO.today.cities.size) {

                            val parseInt = java.lang.Integer.parseInt(mapForecastVO.today.cities[i].id)
                            if (parseInt == it.region) {
                                forecastCityVO = mapForecastVO.today.cities[i]
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure yields null, which updateGuiForData ignores.
                Log.e("WeatherAnimatedTileView", "Unknown Exception: " + e.message)
                forecastCityVO = null
            }

            return forecastCityVO
        }

        override fun updateGuiForData(data: ForecastCityVO?) {

            // Nothing changes for a null result or when no region was found.
            if (data != null) {

                region?.let {
                    // The caption reads high, degree sign and bar, then low: highTemp 24 and
                    // lowTemp 15 give "24°| 15°".
                    setTemperatureText(data.highTemp.toString() + "\u00B0|" + " " + data.lowTemp + "\u00B0")

                    val city = it.city
                    if (city != null) {
                        setLocationText(city)
                    }

                    val configuration = WetterConfiguration()
                    val image = it.getImage()

                    // The region's own image is used only when the own-location option is set;
                    // otherwise the tile images below are saved and loaded.
                    if (image != null) {
                        val useOwnLocation = configuration.useOwnLocation
                        if (useOwnLocation) {
                            val bigUri = region?.getImage()?.getImageUri(ScaledImageVO.ImageSize.TEASER_BIG)
                            val smallUri = region?.getImage()?.getImageUri(ScaledImageVO.ImageSize.TEASER_SMALL)

                            if (bigUri != null) {
                                // The region URIs become the configured image URLs that updateGUI
                                // reads.
                                configuration.setImageUrlBig(bigUri.toString())
                            }

                            if (smallUri != null) {
                                configuration.setImageUrlSmall(smallUri.toString())
                            }

                            // If neither size is available, the method stops without loading
                            // anything. Both returns in this branch leave before the
                            // configuration.store() call at the end.
                            if (bigUri == null && smallUri == null) {
                                return
                            }

                            // Big URI for tablets, small for phones; if the size for this device
                            // is missing, nothing is loaded.
                            var resolvedImageUri: Uri? = bigUri
                            if (!isTablet) {
                                resolvedImageUri = smallUri
                            }

                            resolvedImageUri?.let { imageUrl ->

                                requestImage(imageUrl)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(
                                        { response ->
                                            if (response.success) {
                                                synchronized(locationStorage) {
                                                    // Slot 1 takes the region image, and both slots get
                                                    // the forecast caption.
                                                    storeLocationData(drawable = response.resource,
                                                        temperatureText = data.highTemp.toString() + "\u00B0|" + " " + data.lowTemp + "\u00B0",
                                                        locationText = region?.city)
                                                }
                                            } else {
                                                loadDefaultImage()
                                            }
                                        },
                                        {
                                            // in case of an onError
                                            loadDefaultImage()
                                        }
                                    )
                            }
                            return
                        }
                    }

                    val tileVO = tileVO
                    // Falls back to the tile's teaser images, saving both URLs into the
                    // configuration before picking one by device type.
                    if (tileVO != null && tileVO.images != null) {

                        configuration.setImageUrlBig(tileVO.images.getImageUri(ScaledImageVO.ImageSize.TEASER_BIG).toString())
                        configuration.setImageUrlSmall(tileVO.images.getImageUri(ScaledImageVO.ImageSize.TEASER_SMALL).toString())

                        val resolvedImageUrl = if (isTablet) configuration.imageUrlBig else configuration.imageUrlSmall

                        requestImage(Uri.parse(resolvedImageUrl))
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                { response ->
                                    if (response.success) {

                                        synchronized(locationStorage) {
                                            storeLocationData(drawable = response.resource,
                                                temperatureText = data.highTemp.toString() + "\u00B0|" + " " + data.lowTemp + "\u00B0",
                                                locationText = region?.city)
                                        }
                                    } else {
                                        loadDefaultImage()
                                    }
                                },
                                {
                                    // in case of an onError
                                    loadDefaultImage()
                                }
                            )
                    }

                    // Persists the URLs written in the fallback path.
                    configuration.store()
                }
            }
        }

        /**
         * Nothing happens on failure; the tile keeps its current content.
         */
        override fun onFailed() {

        }

        override fun getProgressText(): String? {
            // No progress text is offered for this download.
            return null
        }
    }

    /**
     * Store information for animation logic.
     */
    internal fun storeLocationData(drawable: Drawable?, temperatureText: String?, locationText: String?) {
        // Slot 0 keeps its radar drawable and only takes the new caption. Slot 1 takes both the
        // drawable and the caption, so the two slots show the same text while the images
        // alternate. Callers hold the lock on locationStorage.
        locationStorage[0].temperatureText = temperatureText
        locationStorage[0].locationText = locationText

        locationStorage[1].resource = drawable
        locationStorage[1].temperatureText = temperatureText
        locationStorage[1].locationText = locationText
    }

    /**
     * Request Images via their full url.
     *
     * @param imageUrl - the full url of the received image
     *
     * @return - bitmap response
     */
    private fun requestImage(imageUrl: String): Observable<BitmapRequestResponse> {

        // The blocking Glide submit().get() runs inside map, so the observable must be subscribed
        // on a background scheduler; every caller uses Schedulers.io(). Load failures become a
        // response with success false, so subscribers normally get onNext rather than onError.
        val imageResponse = Observable.just(imageUrl)
            .map { url ->

                 AppGlide.with(context)
                     .asDrawable()
                     .load(url)
                     .listener(LoggingListener<Drawable>(TAG))
                     .submit()
                     .get()
            }
            .flatMap { drawable -> Observable.just(BitmapRequestResponse(drawable, true)) }
            .onExceptionResumeNext (
                Observable.just(BitmapRequestResponse(null, false))
            )
            .onErrorResumeNext(Function {
                // Catches Throwables that are not Exceptions, which onExceptionResumeNext lets
                // through.
                Observable.just(BitmapRequestResponse(null, false))
            })

        return imageResponse
    }

    /**
     * Request Images via their full url.
     *
     * @param url - the full url of the received image
     *
     * @return - bitmap response
     */
    private fun requestImage(url: Uri): Observable<BitmapRequestResponse> {

        // Same pipeline keyed by a Uri; it is used for the tile's and the region's teaser URIs.
        val imageResponse = Observable.just(url)
            .map { uri ->
                AppGlide.with(context)
                    .asDrawable()
                    .load(uri)
                    .listener(LoggingListener<Drawable>(TAG))
                    .submit()
                    .get()
            }
            .flatMap { drawable -> Observable.just(BitmapRequestResponse(drawable, true)) }
            .onExceptionResumeNext (
                Observable.just(BitmapRequestResponse(null, false))
            )
            .onErrorResumeNext (
                Observable.just(BitmapRequestResponse(null, false))
            )

        return imageResponse
    }

    /**
     * Request Images via their resource id.
     *
     * @param resourceId - the id of the image resource
     *
     * @return - bitmap response
     */
    private fun requestImage(resourceId: Int): Observable<BitmapRequestResponse> {

        // Same pipeline for an image resource id.
        val imageResponse = Observable.just(resourceId)
            .map { resource ->
                AppGlide.with(context)
                    .asDrawable()
                    .load(resource)
                    .listener(LoggingListener<Drawable>(TAG))
                    .submit()
                    .get()
            }
            .flatMap { drawable -> Observable.just(BitmapRequestResponse(drawable, true)) }
            .onExceptionResumeNext (
                Observable.just(BitmapRequestResponse(null, false))
            )
            .onErrorResumeNext (
                Observable.just(BitmapRequestResponse(null, false))
            )

        return imageResponse
    }

}
