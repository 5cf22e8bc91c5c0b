/*
 * Fires every tracking URL of a fetched AdsWizz ad, one after another: impression URLs first, then
 * start URLs, then image-ad event URLs, each logged and passed to trackGenericUrl.
 */
package de.garmemex.hitradioffh.audio

import de.garmemex.hitradioffh.misc.AdsWizzAd
import de.garmemex.hitradioffh.tracking.trackGenericUrl
import timber.log.Timber

suspend fun AudioPlayerService.trackAdsWizzUrls(ad: AdsWizzAd) {
    ad.impressionUrls.forEach {
        Timber.d("AdswizzAd :: impressionUrl $it")
        it.trackGenericUrl()
    }

    ad.trackingStartUrls.forEach {
        Timber.d("AdswizzAd :: trackingStartUrl: $it")
        it.trackGenericUrl()
    }

    ad.imageAdTrackingEventUrls.forEach {
        Timber.d("AdswizzAd :: imageAdTrackingEventUrls $it")
        it.trackGenericUrl()
    }
}
