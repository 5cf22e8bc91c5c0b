/*
 * Builds a pre-stream controller for an ad provider type, then attaches and validates the ad data,
 * so callers only receive controllers whose data has at least one id. The RMSI variant also needs
 * a container for its companion banner.
 */
package de.valbenix.radioapp.advertisement.prestream;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import de.valbenix.radioapp.model.advertisement.AdProviderType;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;
import de.valbenix.radioapp.util.Log;

import java.io.IOException;

/**
 * PreStreamControllerFactory
 */
public class PreStreamControllerFactory {

	private static final String TAG = "PreStreamControllerFactory";

	public PreStreamController create(FragmentActivity activity, AdProviderType type, IAdvertisementData advertisementData, ViewGroup rmsContainer) throws PreStreamException, IOException {

		switch (type) {
			case VIDEOPLAZA:
				return createVideoplaza(activity, advertisementData);
			case RMSI:
				return createRMSI(activity, advertisementData, rmsContainer);
			default:
				// Types other than VIDEOPLAZA and RMSI are rejected with a PreStreamException
				// naming the ad data.
				throw new PreStreamException("Unknown Provider: " + advertisementData.getName());
		}
	}

	public PreStreamController createRMSI(FragmentActivity activity, IAdvertisementData advertisementData, ViewGroup rmsContainer) throws PreStreamException, IOException {
		Log.d(TAG, "CREATING RMSI PRESTREAM AD");
		RMSPreStreamController preStreamController = new RMSPreStreamController(activity);
		// The container is registered before validation, so a null container throws
		// IllegalArgumentException even when the data is also invalid.
		preStreamController.registerRMSContainer(rmsContainer);
		preStreamController.setAdvertisementData(advertisementData);
		preStreamController.validateAdvertisementData();
		return preStreamController;
	}

	public PreStreamController createVideoplaza(FragmentActivity activity, IAdvertisementData advertisementData) throws PreStreamException, IOException {
		VideoplazaPreStreamController preStreamController = new VideoplazaPreStreamController(activity);
		preStreamController.setAdvertisementData(advertisementData);
		// Throws PreStreamException when the data has no ids, so no controller is returned.
		preStreamController.validateAdvertisementData();
		return preStreamController;
	}
}
