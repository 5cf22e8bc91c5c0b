/*
 * Builds RMS playbacks for ad entries of type "rmsi". Every playback it creates shares the one
 * RMSLoader passed to its constructor.
 */
package de.ralnelin.advertisement.prestream.rms;

import android.support.v4.app.FragmentActivity;

import de.ralnelin.advertisement.adconfig.AdvertisementData;
import de.ralnelin.advertisement.adconfig.IAdvertisementData;
import de.ralnelin.advertisement.prestream.PrestreamPlayback;
import de.ralnelin.advertisement.prestream.PrestreamPlaybackFactory;
import de.ralnelin.android.logger.Log;
import de.ralnelin.rms.RMSLoader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Creates a new RMS-enabled playback.
 */
public class RMSPrestreamPlaybackFactory implements PrestreamPlaybackFactory {

    private static final String TAG = "RMSPrestreamPlaybackFac";

    public static final String PRESTREAM_TYPE_RMSI = "rmsi";

    private RMSLoader rmsLoader;

    public RMSPrestreamPlaybackFactory(RMSLoader rmsLoader) {
        this.rmsLoader = rmsLoader;
    }

    @Override
    public boolean isSupportedType(String type) {
        return PRESTREAM_TYPE_RMSI.equals(type);
    }

    @Override
    public PrestreamPlayback create(FragmentActivity activity, IAdvertisementData data) throws IOException {
        Log.d(TAG, "CREATING RMSI PRESTREAM AD");
        // The two-argument constructor sets abortOnBackspace to false, so a back press never
        // aborts these playbacks.
        RMSPrestreamPlayback playback = new RMSPrestreamPlayback(activity, rmsLoader);
        playback.setAdvertisementData(data);
        // The data is set first so that validation checks this entry before the playback is handed
        // out.
        playback.validateAdvertisementData();
        return playback;
    }

    @Override
    public IAdvertisementData createDebugAdvertisementData() {
        AdvertisementData data = new AdvertisementData();
        data.setName(PRESTREAM_TYPE_RMSI);
        ArrayList<String> ids = new ArrayList<>();
        // loadAndPlay puts the first id into the request URL as the zone, so this single id
        // becomes the zone of a debug request.
        ids.add("1235");
        data.setIds(ids);
        return data;
    }
}
