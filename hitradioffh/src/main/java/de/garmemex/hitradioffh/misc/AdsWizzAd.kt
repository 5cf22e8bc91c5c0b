package de.garmemex.hitradioffh.misc

/**
 * A preroll ad from a VAST answer of the ad server: the audio spot, its companion image and the
 * URLs to call when it is shown.
 */
data class AdsWizzAd(
    val impressionUrls: List<String> = emptyList(),
    val trackingStartUrls: List<String> = emptyList(),
    val imageAdTrackingEventUrls: List<String> = emptyList(),
    val soundUrl: String? = null,
    val title: String? = null,
    val imageAdUrl: String? = null,
    val imageClickUrl: String? = null,
    val durationInSeconds: Int = 0
)
