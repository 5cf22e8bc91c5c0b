/*
 * Downloads the app menu as JSON through the Gson-based base DAO and rejects any response whose
 * menu is missing or empty. Both constructors run init after the base constructor, so the tablet
 * flag is already known when init picks the phone or tablet URL. That URL is a string resource
 * with the app's flattened version code filled in.
 */
package de.valbenix.radioapp.model.menu;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.gson.GsonDAO;
import de.valbenix.radioapp.util.AppVersionUtil;
import de.valbenix.radioapp.util.Log;

import java.io.IOException;

public class MenuDao extends GsonDAO<MenuResponse> {

    private final String TAG = MenuDao.class.getSimpleName();
    private String flatVersionCode;

    public MenuDao(Context context) {
        super(context);
        init(context);
    }

    public MenuDao(Context context, Boolean isTablet, boolean forceDeprecated) {
        super(context, isTablet, forceDeprecated);
        init(context);
    }

    @Override
    protected void validateData(MenuResponse data) throws IOException {
        if (data == null || data.getMenu() == null) {
            throw new IOException("Validation Error: Menu is null");
        }

        if (data.getMenu().size() < 1) {
            throw new IOException("Validation Error: Menu is empty");
        }
    }

    @Override
    public Class<MenuResponse> getDataClass() {
        return MenuResponse.class;
    }

    private void init(Context context) {
        setUseDeprecadedCacheDataIfDownloadFails(true);
        if (context != null) {
            flatVersionCode = AppVersionUtil.getFlatVersionCode(context);
            // Boolean.TRUE.equals treats a null tablet flag like false, so only an explicit true
            // selects the tablet URL.
            final int urlId = Boolean.TRUE.equals(getIsTablet()) ? R.string.MENU_TABLET_URL : R.string.MENU_PHONE_URL;
            String downloadURL = context.getResources().getString(urlId, AppVersionUtil.getFlatVersionCode(context));
            setDownloadUrl(downloadURL);
            Log.d(TAG, "downloadURL: " + getDownloadUrl());
        } else {
            // Without a context no download URL is set at all, and the version code falls back to
            // "000".
            flatVersionCode = "000";
        }
    }

}
