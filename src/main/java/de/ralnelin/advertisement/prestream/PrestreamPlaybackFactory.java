package de.ralnelin.advertisement.prestream;

import android.support.v4.app.FragmentActivity;

import de.ralnelin.advertisement.adconfig.IAdvertisementData;

import java.io.IOException;

/**
 * Creates the {@link PrestreamPlayback} for the prestream types it supports.
 */
public interface PrestreamPlaybackFactory {

    boolean isSupportedType(String type);

    /**
     * @throws IOException if the data can't be played by this type
     */
    PrestreamPlayback create(FragmentActivity activity, IAdvertisementData data) throws IOException;

    IAdvertisementData createDebugAdvertisementData();
}
