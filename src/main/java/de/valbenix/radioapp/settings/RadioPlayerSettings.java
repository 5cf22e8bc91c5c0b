/*
 * Keeps one shared set of radio player preferences in memory: channel ID, start-at-launch,
 * high-quality flag and volume. It writes them as one JSON object through FileLoader, in folder
 * "config" and file "config", and reads them back the same way. Callers get the instance from
 * getInstance and change values through the setters. Both saving and loading pass the stored
 * context to FileLoader, so setContext has to be called before either of them. Until a load or a
 * setter changes them, the getters return the field defaults.
 */
package de.valbenix.radioapp.settings;

import android.content.Context;

import de.valbenix.radioapp.util.FileLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioPlayerSettings {

    private static final String CHANNEL_ID = "channelID";
    private static final String START_RADIO_AT_LAUNCH = "startRadioAtLaunch";
    private static final String USE_HIGH_QUALITY = "useHighQuality";
    private static final String VOLUME = "volume";

    private static final String FOLDER_NAME = "config";
    private static final String FILE_NAME = "config";
    /**
     * Created on the first getInstance call and returned on every later call, so all callers share
     * the same values and the same context.
     */
    private static RadioPlayerSettings settings;

    private Context context;

    private String channelID = "";
    private boolean startRadioAtLaunch = false;
    private boolean useHighQuality = false;
    /**
     * Default volume until a load or setVolume replaces it; this class does no range check on the
     * value.
     */
    private int volume = 10;

    private RadioPlayerSettings() {
    }

    public static RadioPlayerSettings getInstance() {
        if (settings == null) {
            settings = new RadioPlayerSettings();
        }
        return settings;
    }

    /**
     * Writes the same four keys that loadRadioPlayerSettings reads. A JSONException here is only
     * printed, so the file is still written with whichever keys were put before the failure.
     */
    public void saveRadioPlayerSettings() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CHANNEL_ID, channelID);
            jsonObject.put(START_RADIO_AT_LAUNCH, startRadioAtLaunch);
            jsonObject.put(USE_HIGH_QUALITY, useHighQuality);
            jsonObject.put(VOLUME, volume);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FileLoader.saveJSONInStorage(context, FOLDER_NAME, FILE_NAME, jsonObject);
    }

    /**
     * Each key is applied only if present, so a key missing from the file keeps its current
     * in-memory value. A key holding the wrong type throws JSONException at that key. Keys applied
     * before it stay applied, and the keys after it are not read.
     */
    public void loadRadioPlayerSettings() {
        JSONObject jsonObject = FileLoader.loadJSONFromInternalStorage(context, FOLDER_NAME, FILE_NAME);

        try {
            if (jsonObject.has(CHANNEL_ID)) {
                channelID = jsonObject.getString(CHANNEL_ID);
            }
            if (jsonObject.has(START_RADIO_AT_LAUNCH)) {
                startRadioAtLaunch = jsonObject.getBoolean(START_RADIO_AT_LAUNCH);
            }
            if (jsonObject.has(USE_HIGH_QUALITY)) {
                useHighQuality = jsonObject.getBoolean(USE_HIGH_QUALITY);
            }
            if (jsonObject.has(VOLUME)) {
                volume = jsonObject.getInt(VOLUME);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public boolean isStartRadioAtLaunch() {
        return startRadioAtLaunch;
    }

    public void setStartRadioAtLaunch(boolean startRadioAtLaunch) {
        this.startRadioAtLaunch = startRadioAtLaunch;
    }

    public boolean isUseHighQuality() {
        return useHighQuality;
    }

    public void setUseHighQuality(boolean useHighQuality) {
        this.useHighQuality = useHighQuality;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
