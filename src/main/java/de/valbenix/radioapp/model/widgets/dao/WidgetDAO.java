/*
 * Downloads the widget JSON and maps its verkehr, blitzer and newsticker sections onto a WidgetVO.
 * The constructor fixes the URL once by putting the app's flat version code into a tablet or phone
 * URL resource. getWidgets fetches with JSONLoader, then runs the three section readers in order
 * on the same WidgetVO. Each reader replaces its default sub-VO only when its key is present, so
 * sections missing from the response keep the defaults WidgetVO starts with.
 */
package de.valbenix.radioapp.model.widgets.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.model.widgets.BlitzerWidgetVO;
import de.valbenix.radioapp.model.widgets.NewstickerWidgetVO;
import de.valbenix.radioapp.model.widgets.VerkehrWidgetVO;
import de.valbenix.radioapp.model.widgets.WidgetVO;
import de.valbenix.radioapp.util.AppVersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO to load Widgetdata from Webcall.
 */
public class WidgetDAO implements IWidgetDAO {
    //json elementnames
    private final String VERKEHR = "verkehr";
    private final String MELDUNGEN = "meldungen";
    private final String STAUAMPEL = "stauampel";
    private final String STATUS = "status";
    private final String SITUATION = "situation";
    private final String BLITZER = "blitzer";
    private final String NEWSTICKER = "newsticker";
    private final String ACTIVE = "active";

    private String downloadUrl;

    /**
     *
     * @param isTablet boolean indication if the device is a tablet or not. download url is based on this
     * @param context context used to read the url resources and the app version
     */
    public WidgetDAO(boolean isTablet, Context context) {
        // getString formats the resource with the version code as its argument, so the resulting
        // URL changes with the app version wherever the string has a placeholder for it.
        String current_version = AppVersionUtil.getFlatVersionCode(context);
        if (isTablet) {
            downloadUrl = context.getResources().getString(R.string.WIDGETS_TABLET_URL, current_version);
        } else {
            downloadUrl = context.getResources().getString(R.string.WIDGETS_PHONE_URL, current_version);
        }
    }

    /**
     * Always returns a WidgetVO, never null. A null download yields one that holds only default
     * sub-VOs.
     */
    @Override
    public WidgetVO getWidgets() throws JSONException{
        WidgetVO widgets = null;

        widgets = new WidgetVO();
        JSONLoader downloader = new JSONLoader();
        JSONObject jObj = downloader.getJSONObjectFromURL(downloadUrl);
        // Readers run in sequence and JSONException propagates. For example, a non-object verkehr
        // value throws in checkForTraffic, so blitzer and newsticker are never read and no
        // WidgetVO is returned.
        if (jObj != null) {
            //Load different widgets
            checkForTraffic(jObj, widgets);
            checkForBlitzer(jObj, widgets);
            checkForNewsticker(jObj, widgets);
        }
        return widgets;
    }

    /**
     * Builds a fresh VerkehrWidgetVO, so absent fields fall back to 0 and empty strings. For
     * example, {"verkehr":{"meldungen":3}} gives a count of 3 with empty status and situation.
     */
    private void checkForTraffic(JSONObject jObj, WidgetVO widgets) throws JSONException {
        if (jObj.has(VERKEHR)) {
            VerkehrWidgetVO verkehr = new VerkehrWidgetVO();
            JSONObject tempObj = jObj.getJSONObject(VERKEHR);
            if (tempObj.has(MELDUNGEN)) {
                verkehr.setMeldungen(tempObj.getInt(MELDUNGEN));
            }

            if (tempObj.has(STAUAMPEL)) {
                // Status and situation are nested one level deeper, under stauampel. A stauampel
                // key without either field still replaces the default VO, with empty strings in
                // both.
                JSONObject tempStauObj = tempObj.getJSONObject(STAUAMPEL);

                if (tempStauObj.has(STATUS)) {
                    verkehr.setStauStatus(tempStauObj.getString(STATUS));

                }

                if (tempStauObj.has(SITUATION)) {
                    verkehr.setStauSituation(tempStauObj.getString(SITUATION));
                }
            }
            widgets.setVerkehr(verkehr);
        }
    }

    /**
     * Follows the same pattern as the traffic reader. A present blitzer key replaces the default
     * with a fresh VO whose count stays 0 unless meldungen is given.
     */
    private void checkForBlitzer(JSONObject jObj, WidgetVO widgets) throws JSONException {
        if (jObj.has(BLITZER)) {
            BlitzerWidgetVO blitzer = new BlitzerWidgetVO();
            // A non-object value here throws and aborts getWidgets.
            JSONObject tempObj = jObj.getJSONObject(BLITZER);
            if (tempObj.has(MELDUNGEN)) {
                blitzer.setMeldungen(tempObj.getInt(MELDUNGEN));
            }
            widgets.setBlitzer(blitzer);
        }
    }

    /**
     * Replaces the newsticker entry only when its key is present. active is read with getBoolean,
     * so a value other than a boolean or a true or false string throws.
     */
    private void checkForNewsticker(JSONObject jObj, WidgetVO widgets) throws JSONException {
        if (jObj.has(NEWSTICKER)) {
            NewstickerWidgetVO newsticker = new NewstickerWidgetVO();
            // A non-object value here throws and aborts getWidgets.
            JSONObject tempObj = jObj.getJSONObject(NEWSTICKER);
            if (tempObj.has(ACTIVE)) {
                newsticker.setActive(tempObj.getBoolean(ACTIVE));
            }
            widgets.setNewsticker(newsticker);
        }
    }
}
