/*
 * Shows a banner ad as a WebView that loads the first id of the advertisement data as a URL.
 * create checks the id and wires a client that counts the first finished page toward capping and
 * hands the view to the controller. It then reports the size and calls onViewCreated, and only
 * then starts loading, so onViewReady comes after onViewCreated. Link taps inside the page are not
 * followed in the WebView but sent out as a local broadcast.
 */
package de.valbenix.radioapp.advertisement.banner.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.valbenix.radioapp.advertisement.banner.IBannerRequestController;
import de.valbenix.radioapp.model.advertisement.AdvertisementSize;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;
import de.valbenix.radioapp.util.Log;

import java.io.IOException;

public class WebviewBannerImplementation extends AbstractBanner {

	private static final String TAG = "WebviewBannerImplementation";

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

		Log.i(TAG, "CREATING BANNER - TYPE WEBVIEW");
		
		// Only the first id is used; a null or empty list fails with IOException before any view
		// is built.
		if (advertisementData.getIds() == null || advertisementData.getIds().size() < 1) {
			throw new IOException("Cannot get webview url");
		}
		
		String url = advertisementData.getIds().get(0);
		
		// check url
		if (url == null) {
			throw new IOException("Url of Webview is null");
		}

		// init
		final WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient () {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// increase the banner count
				
				if (!isCappingAlreadyNotified()) {
					increaseCappingOnShowingBanner();
				} else {
					Log.w(TAG, "WEBVIEW AD UPDATED (CAN THIS HAPPEN?). CAPPING ALREADY NOTIFIED");
				}
				
				Log.i(TAG, "FINISHED LOADING Banner Ad WebView URL:" + url);
				bannerRequestController.onViewReady(view);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("WebViewClient", "OPEN URL: " + url);
				sendOpenUrlBroadcast(context, url);
				// Returning true stops the WebView from navigating; the URL goes to receivers of
				// the local broadcast instead.
				return true;
			}

		});
		
		// size
		AdvertisementSize advSize = advertisementData.getSize();

		// notify about size
		bannerRequestController.notifyWebViewSize(advSize);
				
		// Only the height sets a minimum and width is left to the layout; a missing size is still
		// passed to notifyWebViewSize.
		if (advSize != null && advSize.getHeight() != null) {
			webView.setMinimumHeight(advSize .getHeight());
		}
		
		// make visible
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
				
		// notify caller that view has been created
		bannerRequestController.onViewCreated(webView);
		
		// show url
		Log.w(TAG, "Loading Banner Ad WebView URL: " + url);
		webView.loadUrl(url);
	}
	
	
	/**
	 * Delivers the URL within the app through LocalBroadcastManager; any exception is logged and
	 * does not reach the WebView client.
	 */
	private void sendOpenUrlBroadcast(Context context, String url) {
		try {
			Intent intent = new Intent("de.valbenix.radioapp.view.util.LocalUrlBroadcast");
			intent.putExtra("URL", url);
			LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
			bm.sendBroadcast(intent);
		   } catch (Exception ex) {
			Log.e(TAG, Log.getStackTraceString(ex));
		}
	}	
	
}
