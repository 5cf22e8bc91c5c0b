/*
 * Builds a banner from advertisement data for a given controller; creating it may fail with
 * IOException.
 */
package de.valbenix.radioapp.advertisement.banner;

import android.content.Context;

import de.valbenix.radioapp.model.advertisement.IAdvertisementData;

import java.io.IOException;

public interface IBannerImplementation {
    void create(Context mContext, IAdvertisementData advertisementData, IBannerRequestController bannerController) throws IOException;
}
