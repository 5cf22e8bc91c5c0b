package de.valbenix.radioapp.advertisement.banner.impl;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.IBannerRequestController;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;
import de.valbenix.radioapp.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * DFP banner; the same flow as the AdMob banner, using a PublisherAdView and a publisher request.
 */
public class DfpBannerImplementation extends AbstractGoogleBanner {

	private static final String TAG = "DfpBannerImplementation";

	/**
	 * Create the banner ad view
	 * Important: The IBannerRequestController Instance is used to notify the caller that the ad has been loaded
	 * 
	 * @param context
	 * @param advertisementData
	 * @param bannerRequestController
	 * @throws IOException
	 */
	@Override
	public void create(final Context context, IAdvertisementData advertisementData, final IBannerRequestController bannerRequestController) throws IOException {
		
		Log.i(TAG, "CREATING BANNER - TYPE DFP / PublisherAdView");

		List<String> dfpIds = advertisementData.getIds();
		// Only the first id is used, as the ad unit id; an empty or null list raises an
		// IOException.
		if (dfpIds != null && dfpIds.size() >= 1) {

			final PublisherAdView publisherAdView = new PublisherAdView(context);
			publisherAdView.setAdUnitId(dfpIds.get(0));
			
			// get the allowed sizes
			AdSize[] adSizes = getAdViewSizes(bannerRequestController, advertisementData);
			if (adSizes == null || adSizes.length == 0) {
				throw new IOException("Cannot find a matching advertisementData size");
			}
			
			// notify about size
			bannerRequestController.notifyAdSize(adSizes[0]);
			
			// Only the first filtered size is passed, even though several sizes are accepted here.
			publisherAdView.setAdSizes(adSizes[0]);
			publisherAdView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// Code to be executed when an ad request fails.
					bannerRequestController.onAdFailedToLoad();
				}
			
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Code to be executed when an ad finishes loading.
					

					if (!isCappingAlreadyNotified()) {
						increaseCappingOnShowingBanner();
					} else {
						Log.w(TAG, "BANNER UPDATED. CAPPING ALREADY NOTIFIED");
					}
					bannerRequestController.onViewReady(publisherAdView);
				}
			});
			
			// notify caller that view has been created
			bannerRequestController.onViewCreated(publisherAdView);

			
			// Request for Ads
			PublisherAdRequest adRequest = AdController.getInstance().createPublisherAdRequestBuilder(context, advertisementData).build();

			publisherAdView.loadAd(adRequest);
			

		} else {
			throw new IOException("No DFP Ids found");
		}
		
		
	}

	
	
}
