/*
 * Turns the advertisement data's size descriptions into Google Mobile Ads AdSize values and fits
 * them to the space the request controller allows. getAdViewSize maps one description, by constant
 * name or by width and height. getAdViewSizes and getBestAdViewSize both build a list with the
 * default size first, then the valid sizes. One keeps every fitting size without duplicates; the
 * other picks a single best one. Limits come from getMaxWidth and getMaxHeight, where null or 0
 * means unbounded.
 */
package de.valbenix.radioapp.advertisement.banner.impl;

import com.google.android.gms.ads.AdSize;

import de.valbenix.radioapp.advertisement.banner.IBannerRequestController;
import de.valbenix.radioapp.model.advertisement.AdvertisementSize;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;
import de.valbenix.radioapp.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGoogleBanner extends AbstractBanner  {

	private static final String TAG = "AbstractGoogleBanner";
	/**
	 * Static, so it applies to every banner; when false, getAdViewSizes returns the mapped list as
	 * is, with duplicates and any null entries.
	 */
	private static boolean OPTIMIZE_AD_SIZES = true;

	
	
	protected AdSize[] getAdViewSizes(IBannerRequestController controller, IAdvertisementData data) {
		
		// DFP accepts a list of AdSizes for the banner
		List<AdvertisementSize> validsizes = data.getValidsizes();
		List<AdSize> adSizes = new ArrayList<AdSize>();
		
		// first size is the default size
		AdSize defaultSize = getAdViewSize(data.getSize());
		if (defaultSize != null) {
			adSizes.add(defaultSize);
		}
		
		// add the other sizes
		if (validsizes != null) {
			for (AdvertisementSize size : validsizes) {
				AdSize adsize = getAdViewSize(size);
				// Unmappable sizes add null here; the optimizing loop below skips them.
				adSizes.add(adsize);
			}
		}
		
		if (OPTIMIZE_AD_SIZES) {

			// check maxWidth
			List<AdSize> filtered = new ArrayList<AdSize>();
			Integer maxWidth = controller.getMaxWidth();
			Integer maxHeight = controller.getMaxHeight();
			Log.w(TAG, "AdSize check: maxWidth = " + maxWidth);
			Log.w(TAG, "AdSize check: maxHeight = " + maxHeight);
			
			if (adSizes.size() > 0) {
				for (int i=0;i<adSizes.size();i++) {
					AdSize adSize = adSizes.get(i);
					if (adSize != null) {
						// A size is dropped if it exceeds a nonzero limit; e.g. maxWidth 320
						// removes LEADERBOARD (728 wide) but keeps BANNER (320 wide), since the
						// test is strict.
						if (maxWidth != null && maxWidth != 0 && maxWidth < adSize.getWidth()) {
							Log.e(TAG, "AdSize check: REMOVE " + adSize);
						} else if (maxHeight != null && maxHeight != 0 && maxHeight < adSize.getHeight()) {
							Log.e(TAG, "AdSize check: REMOVE " + adSize);
						} else if (!filtered.contains(adSize)) {
							Log.e(TAG, "AdSize check: ADD " + adSize);
							filtered.add(adSize);
						} else {
							Log.e(TAG, "AdSize check: IGNORE DUP " + adSize);
						}
					}
				}
			}
			
			
			// Order is kept, so the default size stays at index 0 when it fits; the Admob and Dfp
			// banners use only that first element.
			AdSize[] result = new AdSize[filtered.size()];
			for (int i=0;i<filtered.size();i++) {
				AdSize adSize = filtered.get(i);
				Log.e(TAG, "RESULT FILTERED AdSize[" + i + "]: " + adSize);
				result[i] = adSize;
			}
			return result;
			
		} else {
			AdSize[] result = new AdSize[adSizes.size()];
			for (int i=0;i<adSizes.size();i++) {
				AdSize adSize = adSizes.get(i);
				Log.e(TAG, "RESULT WEBSERVICE AdSize[" + i + "]: " + adSize);
				result[i] = adSize;
			}
			return result;
		}
	}

	/**
	 * Picks one size: the first that fits, replaced only by a strictly wider fitting one, so ties
	 * keep the earlier entry. Example with maxWidth 400, maxHeight 120 and sizes BANNER 320x50,
	 * LARGE_BANNER 320x100, LEADERBOARD 728x90: BANNER is taken first, LARGE_BANNER is not wider,
	 * and LEADERBOARD is too wide, so BANNER is returned. Null comes back when nothing fits.
	 */
	protected AdSize getBestAdViewSize(IBannerRequestController controller, IAdvertisementData data) {
		
		// DFP accepts a list of AdSizes for the banner
		List<AdvertisementSize> validsizes = data.getValidsizes();
		List<AdSize> adSizes = new ArrayList<AdSize>();

		// first size is the default size
		AdSize defaultSize = getAdViewSize(data.getSize());
		if (defaultSize != null) {
			adSizes.add(defaultSize);
		}

		// add the other sizes
		if (validsizes != null) {
			for (AdvertisementSize size : validsizes) {
				AdSize adsize = getAdViewSize(size);
				adSizes.add(adsize);
			}
		}	

		// best match 
		AdSize bestsize = null;

		// check maxWidth
		Integer maxWidth = controller.getMaxWidth();
		Integer maxHeight = controller.getMaxHeight();
		Log.w(TAG, "AdSize check: maxWidth = " + maxWidth);
		Log.w(TAG, "AdSize check: maxHeight = " + maxHeight);
		
		if (adSizes.size() > 0) {
			for (int i=0;i<adSizes.size();i++) {
				AdSize adSize = adSizes.get(i);
				if (adSize != null) {
					// always force smartbanner if size not specified
					if (maxHeight == null && adSize == AdSize.SMART_BANNER) {
						Log.w(TAG, "AdSize Candidate: " + adSize + " (optimal match, using smart banner forced - return)");
						return adSize;
					} else if (maxWidth != null && maxWidth != 0 && maxWidth < adSize.getWidth()) {
						// window too small
					} else if (maxHeight != null && maxHeight != 0 && maxHeight < adSize.getHeight()) {
						// window too small
					} else {
						if (bestsize == null) {
							Log.w(TAG, "AdSize Candidate: " + adSize + " (first best match)");
							bestsize = adSize;
						} else {
							// prefer the wider banner
							boolean ok = false;
							// With a positive width limit, a current best with zero or negative
							// width is never replaced.
							if (maxWidth != null && maxWidth > 0) {
								if (bestsize.getWidth() > 0 && bestsize.getWidth() < adSize.getWidth()) {
									ok = true;
								}
							} else if (bestsize.getWidth() < adSize.getWidth()) {
								Log.w(TAG, "AdSize Candidate: " + adSize + " (better match)");
								ok = true;
							}
							
							// always accept a larger ad size as best banner size for the client
							if (ok) {
								bestsize = adSize;
							}
						}
					}
				}
			}
		}

		if (bestsize != null) {
			Log.e(TAG, "BEST AdSize Candidate found: " + bestsize);
		} else {
			Log.e(TAG, "ERROR: NO BEST AdSize Candidate found");
		}
		return bestsize;	
	}
	
	
	
	/**
	 * Constant names are checked first, and both smart banner orientations give SMART_BANNER. An
	 * unknown or missing constant falls back to width and height, and null comes back when either
	 * is missing.
	 */
	protected AdSize getAdViewSize(AdvertisementSize advertisementSize) {
		if (advertisementSize == null) {
			return null;
		}

		if (advertisementSize.getConstant() != null) {
			if ("GADAdSizeBanner".equals(advertisementSize.getConstant())) {
				return AdSize.BANNER;
			} else if ("GADAdSizeLargeBanner".equals(advertisementSize.getConstant())) {
				return AdSize.LARGE_BANNER;
			} else if ("GADAdSizeMediumRectangle".equals(advertisementSize.getConstant())) {
				return AdSize.MEDIUM_RECTANGLE;
			} else if ("GADAdSizeLeaderboard".equals(advertisementSize.getConstant())) {
				return AdSize.LEADERBOARD;
			} else if ("GADAdSizeSkyscraper".equals(advertisementSize.getConstant())) {
				return AdSize.WIDE_SKYSCRAPER;
			} else if ("GADAdSizeSmartBannerPortrait".equals(advertisementSize.getConstant())) {
				return AdSize.SMART_BANNER;
			} else if ("GADAdSizeSmartBannerLandscape".equals(advertisementSize.getConstant())) {
				return AdSize.SMART_BANNER;
			}
		}
		
		// fallback
		Integer width = advertisementSize.getWidth();
		Integer height = advertisementSize.getHeight();

		// check for standard sizes
		if (width != null && height != null) {
			// Known dimensions map to the shared constants, e.g. 300x250 gives MEDIUM_RECTANGLE;
			// any other pair, e.g. 300x600, builds a new custom AdSize.
			if (width == 320 && height == 50) {
				Log.w(TAG, "***** AdSize.BANNER");
				return AdSize.BANNER;
			} else if (width == 320 && height == 100) {
				Log.w(TAG, "***** AdSize.LARGE_BANNER");
				return AdSize.LARGE_BANNER;
			} else if (width == 300 && height == 250) {
				Log.w(TAG, "***** AdSize.MEDIUM_RECTANGLE");
				return AdSize.MEDIUM_RECTANGLE;
			} else if (width == 468 && height == 60) {
				Log.w(TAG, "***** AdSize.FULL_BANNER");
				return AdSize.FULL_BANNER;
			} else if (width == 728 && height == 90) {
				Log.w(TAG, "***** AdSize.LEADERBOARD");
				return AdSize.LEADERBOARD;
			} else if (width == 160 && height == 600) {
				Log.w(TAG, "***** AdSize.WIDE_SKYSCRAPER");
				return AdSize.WIDE_SKYSCRAPER;
			} else {
				// custom size
				return new AdSize(width, height);
			}
		}

		// no usable size
		return null;
	}

	
	
	
	
}
