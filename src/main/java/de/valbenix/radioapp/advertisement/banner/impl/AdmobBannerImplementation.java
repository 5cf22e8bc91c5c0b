package de.valbenix.radioapp.advertisement.banner.impl;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.IBannerRequestController;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;
import de.valbenix.radioapp.util.Log;

import java.io.IOException;

/**
 * AdMob banner that is sized from the filtered size list and counts toward capping on its first
 * load.
 */
public class AdmobBannerImplementation extends AbstractGoogleBanner {

	private static final String TAG = "AdmobBannerImplementation";
	
	public boolean cappingNotified = false;
	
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

		Log.i(TAG, "CREATING BANNER - TYPE ADMOB / AdView");
		// Only the first id is used, as the ad unit id.
		if (advertisementData.getIds() == null || advertisementData.getIds().size() < 1) {
			throw new IOException("Cannot get webview url");
		}
		String adUnitId = advertisementData.getIds().get(0);

		// admob
		final AdView adView = new AdView(context);
		
		// get the allowed sizes
		AdSize[] adSizes = getAdViewSizes(bannerRequestController, advertisementData);
		if (adSizes == null || adSizes.length == 0) {
			throw new IOException("Cannot find a matching advertisementData size");
		}
		
		// notify about size
		bannerRequestController.notifyAdSize(adSizes[0]);
		
		adView.setAdSize(adSizes[0]);
		adView.setAdUnitId(adUnitId);
		// The listener is set before loadAd so that no load result is missed.
		adView.setAdListener(new AdListener() {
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
				
				// increase the banner count
				
				if (!isCappingAlreadyNotified()) {
					increaseCappingOnShowingBanner();
				} else {
					Log.w(TAG, "BANNER UPDATED. CAPPING ALREADY NOTIFIED");
				}
				
				bannerRequestController.onViewReady(adView);
			}
		});
		
		// notify caller that view has been created
		bannerRequestController.onViewCreated(adView);

		
		// Request for Ads
		AdRequest adRequest = AdController.getInstance().createAdRequestBuilder(context, advertisementData).build();

		adView.loadAd(adRequest);
	}

	
	
}
