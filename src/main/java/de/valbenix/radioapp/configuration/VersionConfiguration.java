/*
 * Detects an app update by comparing the stored version code with the built-in 49, and migrates
 * stored configuration data when they differ. updateApplicationConfiguration calls
 * onUpdateAppVersion. That method runs onUpgradeConfigurationDataVersion only when the stored
 * configuration version differs from CURRENT_CONFIGURATION_VERSION, then stamps the current
 * version. The app version code and name are written last. The 0-to-1 migration converts a legacy
 * age and may switch on traffic notifications for the streets kept by StaupilotConfiguration.
 */
package de.valbenix.radioapp.configuration;

import de.valbenix.radioapp.fragments.benachrichtigungen.UpdateNotificationSettingsTask;
import de.valbenix.radioapp.util.Log;

public class VersionConfiguration extends ConfigurationBase {
    private static final String TAG = "VersionConfiguration";

    /**
     * Raising this widens the range that setConfigurationVersion accepts and makes every lower
     * stored version trigger the upgrade.
     */
    public static final int CURRENT_CONFIGURATION_VERSION = 1;

    public static final int APP_VERSION_CODE_UNDEFINED = 0;

    public static final int CONFIGURATION_VERSION_1 = 1;
    public static final int CONFIGURATION_VERSION_0_LEGACY_UNVERSIONED_OR_DATA_DELETED = 0;

    private static final String CONFIGURATION_VERSION = "Version/ConfigurationVersion";
    private static final String APP_VERSION_CODE = "Version/AppVersionCode";
    private static final String APP_VERSION_NAME = "Version/AppVersionName";

    public int getConfigurationVersion() {
        // A missing key reads as 0, so a fresh install or cleared data is treated like legacy
        // unversioned data.
        return getPreferences().getInt(CONFIGURATION_VERSION, CONFIGURATION_VERSION_0_LEGACY_UNVERSIONED_OR_DATA_DELETED);
    }

    public void setConfigurationVersion(int version) {
        // Accepts only 0 through CURRENT_CONFIGURATION_VERSION; 2, for example, throws
        // IllegalArgumentException.
        if (version < CONFIGURATION_VERSION_0_LEGACY_UNVERSIONED_OR_DATA_DELETED || version > CURRENT_CONFIGURATION_VERSION) {
            throw new IllegalArgumentException("Illegal Version: " + version);
        }

        getEditor().putInt(CONFIGURATION_VERSION, version);
    }


    public int getAppVersionCode() {
        return getPreferences().getInt(APP_VERSION_CODE, APP_VERSION_CODE_UNDEFINED);
    }

    public String getAppVersionName() {
        return getPreferences().getString(APP_VERSION_NAME, null);
    }

    private void updateAppVersionInfo() {
        // These literals must match newVersionCode in updateApplicationConfiguration; if they
        // differ, the update path runs again on every call.
        getEditor().putInt(APP_VERSION_CODE, 49);
        getEditor().putString(APP_VERSION_NAME, "5.6.2");
        store();
    }

    public void updateApplicationConfiguration() {
        final int versionCode = getAppVersionCode();
        // On a fresh install the stored code defaults to 0, and 0 != 49, so the update path runs
        // and then writes 49.
        final int newVersionCode = 49;

        if (versionCode != newVersionCode) {
            Log.i(TAG, "HANDLE APK UPDATE OLD VERSION " + versionCode + " (" + getAppVersionName() + ") / newVersionCode = "+ newVersionCode + " ("+ "5.6.2" + ")");
            // Migration runs before the version info is stamped, so an exception here leaves the
            // old code stored and the next call retries.
            onUpdateAppVersion(versionCode, newVersionCode);
            updateAppVersionInfo();
        } else {
            Log.i(TAG, "HANDLE APK UPDATE SKIPPED - VERSION CODE UNCHANGED: "+ versionCode);
        }
    }

    private void onUpdateAppVersion(final int oldVersion, final int newVersion) {
        final int oldConfigVersion = getConfigurationVersion();
        final boolean needUpdate = oldConfigVersion != CURRENT_CONFIGURATION_VERSION;

        android.util.Log.w(TAG, "APK UPGRADE CHECK CONFIGURATION: old version = " + oldConfigVersion + " / current version = " + CURRENT_CONFIGURATION_VERSION + " / needUpdate = "+ needUpdate);

        if (needUpdate) {
            android.util.Log.w(TAG, "APK UPGRADE HANDLING");
            onUpgradeConfigurationDataVersion(oldConfigVersion, CURRENT_CONFIGURATION_VERSION);
            // Stamped after the migration and written by store(), so the version moves to current
            // even when a migration branch only logs.
            setConfigurationVersion(CURRENT_CONFIGURATION_VERSION);
            store();
            android.util.Log.w(TAG, "APK UPGRADE HANDLED. CURRENT VERSION = " + getConfigurationVersion());
        } else {
            android.util.Log.w(TAG, "APK UPGRADE HANDLING NOT REQUIRED");
        }
    }

    private void onUpgradeConfigurationDataVersion(final int oldVersion, final int newVersion) {
        // Only the 0-to-1 step exists; for any other pair nothing is migrated, but the caller
        // still stamps the new version.
        if (oldVersion == CONFIGURATION_VERSION_0_LEGACY_UNVERSIONED_OR_DATA_DELETED && newVersion >= CONFIGURATION_VERSION_1) {
            android.util.Log.w(TAG, "APK UPGRADE TO CONFIGURATION VERSION 1");

            // convert legacy age
            android.util.Log.w(TAG, "CONVERT LEGACY AGE");
            final ProfileConfiguration profileConfiguration = new ProfileConfiguration();
            profileConfiguration.convertLegacyAgeToVirtualBirthday();

            // force notification update for observed roads
            final NotificationConfiguration notificationConfiguration = new NotificationConfiguration();
            // Without an initialized notification configuration no roads are registered. Because
            // the version is stamped afterwards, this branch does not run again.
            if (!notificationConfiguration.isNotifictionAlreadyInitialized()) {
                android.util.Log.e(TAG, "HANDLE NOTIFICATION UPDATE: No notifiction configuration found");
            } else if (!notificationConfiguration.isStaumeldungenConfigured()) {
                final StaupilotConfiguration staupilotConfiguration = new StaupilotConfiguration();
                notificationConfiguration.setStaumeldungen(true); // initial activation
                notificationConfiguration.setTrafficNotificationObservedRoads(staupilotConfiguration.getStreets());
                notificationConfiguration.setNotificationUnsaved(true); // mark settings as modified
                // Stored before the builder calls loadFromConfiguration, so the task picks up the
                // enabled flag and the road set.
                notificationConfiguration.store();

                android.util.Log.w(TAG, "HANDLE NOTIFICATION UPDATE: Register Traffic PUSH Notification for roads: " + notificationConfiguration.getTrafficNotificationObservedRoads());

                android.util.Log.w(TAG, "HANDLE NOTIFICATION UPDATE: Launch Update Notification Task... Enabled: " + notificationConfiguration.isStaumeldungenConfigured());
                // trigger setting update task
                final UpdateNotificationSettingsTask.UpdateNotificationSettingsTaskBuilder updateNotificationSettingsTaskBuilder =
                        new UpdateNotificationSettingsTask.UpdateNotificationSettingsTaskBuilder(getContext());
                updateNotificationSettingsTaskBuilder.loadFromConfiguration();
                updateNotificationSettingsTaskBuilder.execute();
            } else {
                android.util.Log.w(TAG, "HANDLE NOTIFICATION UPDATE: Traffic PUSH already configured - SKIP");
            }
        }
    }
}
