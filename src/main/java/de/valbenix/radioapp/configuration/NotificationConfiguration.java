/*
 * Holds notification settings in the shared preferences file. These are on/off flags for several
 * message kinds, quiet mode and sound, all reading true when unset, plus a running notification
 * number, a list of watched roads and a marker for unsaved options. Setters only stage values, so
 * store() must follow. Presence checks on two keys let callers tell a setting that was never
 * written from one stored with its default value.
 */
package de.valbenix.radioapp.configuration;

import android.support.annotation.NonNull;

import de.valbenix.radioapp.util.Log;

import java.util.Set;

public class NotificationConfiguration extends ConfigurationBase {
	private static final String EILMELDUNGEN = "Benachrichtigungen/Eilmeldungen";
	private static final String SCHULAUSFAELLE = "Benachrichtigungen/Schulausfälle";
	private static final String INFOS = "Benachrichtigungen/Infos";
	private static final String RUHEMODUS = "Benachrichtigungen/Ruhemodus";
	private static final String NOTIFICATION_NUMBER = "Benachrichtigungen/NotificationNumber";
	private static final String NOTIFICATION_OPTIONS_UNSAVED = "PROPERTY_BENACHRICHTIGUNGEN_OPTIONS_SAVED";
	private static final String STAUMELDUNGEN = "Benachrichtigungen/Staumeldungen";
    private static final String STAUMELDUNGEN_STRASSEN =  STAUMELDUNGEN + "/Strassen";
    private static final String NOTIFICATION_SOUND = "Benachrichtigungen/NotificationSound";

	/**
	 * Reads 0 until a number has been stored.
	 */
	public int getNotificationNumber() {
		return getPreferences().getInt(NOTIFICATION_NUMBER, 0);
	}

	public void setNotificationNumber(int newNumber) {
		getEditor().putInt(NOTIFICATION_NUMBER, newNumber);
	}

	public Boolean getEilmeldungen() {
		return getPreferences().getBoolean(EILMELDUNGEN,true);
	}

	public void setEilmeldungen(Boolean newValue) {
		Log.d("HELP", "newValue: " + newValue);
		getEditor().putBoolean(EILMELDUNGEN,newValue);
	}

	public Boolean getSchulausfaelle() {
		return getPreferences().getBoolean(SCHULAUSFAELLE,true);
	}

	public void setSchulausfaelle(Boolean newValue) {
		getEditor().putBoolean(SCHULAUSFAELLE,newValue);
	}

	public Boolean getInfos() {
		return getPreferences().getBoolean(INFOS,true);
	}

	public void setInfos(Boolean newValue) {
		getEditor().putBoolean(INFOS,newValue);
	}

	public Boolean getRuhemodus() {
		return getPreferences().getBoolean(RUHEMODUS,true);
	}

	public void setRuhemodus(Boolean newValue) {
		getEditor().putBoolean(RUHEMODUS,newValue);
	}

	public void setStaumeldungen(boolean newValue){
		getEditor().putBoolean(STAUMELDUNGEN,newValue);
	}

    /**
     * Tests only whether the unsaved-options key exists, whatever its value, so storing false
     * through setNotificationUnsaved still counts as initialized.
     */
    public boolean isNotifictionAlreadyInitialized() {
        return getPreferences().contains(NOTIFICATION_OPTIONS_UNSAVED);
    }

	/**
	 * True once setStaumeldungen has been committed with either value; getStaumeldungen alone
	 * cannot show this, because it also returns true when the key is unset.
	 */
	public boolean isStaumeldungenConfigured(){
		return getPreferences().contains(STAUMELDUNGEN);
	}

	public boolean getStaumeldungen() {
		return getPreferences().getBoolean(STAUMELDUNGEN,true);
	}

    private void setTrafficNotificationObservedRoads(String roads){
        getEditor().putString(STAUMELDUNGEN_STRASSEN, roads);
    }

    /**
     * Joins the trimmed road names with commas in the set's iteration order, so {" A1 ", "B2"} may
     * give "A1,B2", and an empty set gives "". A comma is added only when text comes before it, so
     * a first name that trims to empty adds no separator.
     */
    public void setTrafficNotificationObservedRoads(@NonNull Set<String> roadSet){
        StringBuilder stringBuilder = new StringBuilder("");
        for (String road: roadSet){
            if(stringBuilder.length() > 0){
                stringBuilder.append(",");
            }
            stringBuilder.append(road.trim());

        }
        setTrafficNotificationObservedRoads(stringBuilder.toString());
    }

    public String getTrafficNotificationObservedRoads(){
        // Returns the comma-joined string as it was stored, or "" when nothing was saved.
        return getPreferences().getString(STAUMELDUNGEN_STRASSEN, "");
    }

    public Boolean getNotificationUnsaved() {
        // Reads false when unset, although the key's mere presence is what
        // isNotifictionAlreadyInitialized checks.
        return getPreferences().getBoolean(NOTIFICATION_OPTIONS_UNSAVED, false);
    }

    public void setNotificationUnsaved(Boolean newValue) {
        getEditor().putBoolean(NOTIFICATION_OPTIONS_UNSAVED, newValue);
    }

    public void setPlaySoundOnNotification(Boolean newValue) {
        getEditor().putBoolean(NOTIFICATION_SOUND, newValue);
    }

    public Boolean getPlaySoundOnNotification() {
        return getPreferences().getBoolean(NOTIFICATION_SOUND, true);
    }
}
