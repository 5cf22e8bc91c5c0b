/*
 * Refreshes advertisement data on the IntentService worker thread. It builds an AdvertisementDAO
 * for the device type and the current connectivity, and hands the DAO's data to the shared
 * AdController. Only when the DAO reports a successful download does it record the current time
 * through BaseMainActivity.updateAdvertisementUpdateTime. Whatever getData returned is passed to
 * initOrUpdate even when the download failed.
 */
package de.valbenix.radioapp.service;

import android.app.IntentService;
import android.content.Intent;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.BaseMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.model.advertisement.dao.AdvertisementDAO;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NetworkUtil;

import java.util.GregorianCalendar;

public class AdvertisementService extends IntentService
{
    private static final String TAG = AdvertisementService.class.getSimpleName();

    public static final String RESULT = "result";
    public static final String LOCK = "lock";

    public AdvertisementService()
    {
        super("AdvertisementIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.d(TAG, "onHandleIntent(intent)");

        // Read from a boolean resource, so the value follows the resource qualifiers of the
        // current device configuration.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(getApplicationContext());

        AdController adController = AdController.getInstance();

        AdvertisementDAO advertisementDAO = new AdvertisementDAO(getApplicationContext(), isTablet, isNetworkAvailable);
        adController.initOrUpdate(advertisementDAO.getData());

        if (advertisementDAO.isDownloadSuccessful())
        {
            Log.i(TAG, "ADVERTISEMENT: REFRESHED DATA SUCCESS");
            // Only reached on success, so a failed refresh does not change the recorded update
            // time.
            BaseMainActivity.updateAdvertisementUpdateTime(new GregorianCalendar().getTimeInMillis());
        }
        else
        {
            Log.i(TAG, "ADVERTISEMENT: REFRESHED DATA FAILED");
        }
    }
}
