/*
 * Watches battery broadcasts and power-save settings, and publishes a combined power-save flag
 * through a BehaviorSubject. The flag is true when the platform's power-save mode is on or any
 * listed global setting reads exactly "1". The broadcast receiver is registered only from API 21,
 * while the global-settings observer is always registered. Subscribers get the latest flag at once
 * and every later change, until unregisterObserver() completes the subject.
 */
package de.valbenix.radioapp.controller;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

import de.valbenix.radioapp.util.Log;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PowerManagementController extends BroadcastReceiver {

    private final String TAG = PowerManagementController.class.getSimpleName();

    private Context context;
    private ContentResolver contentResolver;

    /**
     * Setting names are read through Settings.Global and matched against the last path segment of
     * each changed settings URI.
     */
    private final ArrayList<String> PSM_IDENTIFIER = new ArrayList<>(Arrays.asList("user_powersaver_enable", "psm_switch", "low_power"));

    /**
     * Updated from each ACTION_BATTERY_CHANGED broadcast.
     */
    private boolean isCharging;
    private boolean isCharged;
    private boolean isPluggedIn;

    private boolean isPowerSaveModeEnabled;

    private boolean isRegistered;

    private PowerManager powerManager;

    private BehaviorSubject<Boolean> powerSaveModeBehaviorSubject;

    public PowerManagementController(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();

        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Registration happens before the subject exists, so events that arrive early rely on the
        // null checks before onNext.
        register();

        powerSaveModeBehaviorSubject = BehaviorSubject.createDefault(isGlobalSystemSettingEnabled(PSM_IDENTIFIER) || isPowerSaveModeEnabled());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null && action.equals(Intent.ACTION_BATTERY_CHANGED)) {

            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // An EXTRA_PLUGGED value of 0 means the device runs on battery; any other value counts
            // as plugged in.
            isPluggedIn = plugged != 0;

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);

            isCharged = status == BatteryManager.BATTERY_STATUS_FULL;
            // A full battery also counts as charging.
            isCharging = isCharged || status == BatteryManager.BATTERY_STATUS_CHARGING;

        } else if (action != null && action.equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {

            Log.i(TAG, "Power save mode changed has been changed");

            // Emits the platform flag combined with the listed settings.
            isPowerSaveModeEnabled = isGlobalSystemSettingEnabled(PSM_IDENTIFIER) || isPowerSaveModeEnabled();

            if (powerSaveModeBehaviorSubject != null) {
                powerSaveModeBehaviorSubject.onNext(isPowerSaveModeEnabled);
            }
        }
    }

    private void register() {
        // ACTION_POWER_SAVE_MODE_CHANGED exists only from API 21. Below that level, only the
        // settings observer reports changes.
        if (Build.VERSION.SDK_INT >= 21) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

            context.registerReceiver(this, filter);
        }

        // Descendants are included, so a change to a single setting arrives with that setting's
        // own URI, which onChange parses.
        contentResolver.registerContentObserver(Settings.Global.CONTENT_URI, true, globalSystemSettingsObserver);
        isRegistered = true;
    }

    /**
     * After unregisterObserver cleared the subject, a new one starts from the combined state.
     */
    public void registerObserver(Consumer<Boolean> powerModeObserver) {
        // Restores both registrations after an earlier unregisterObserver().
        if (!isRegistered) {
            register();
        }

        if (powerSaveModeBehaviorSubject == null) {
            powerSaveModeBehaviorSubject = BehaviorSubject.createDefault(isGlobalSystemSettingEnabled(PSM_IDENTIFIER) || isPowerSaveModeEnabled());
        }

        // The returned Disposable is discarded, so the subscription lasts until the subject
        // completes.
        powerSaveModeBehaviorSubject.subscribe(powerModeObserver);
    }

    public void unregisterObserver() {
        if (isRegistered) {
            contentResolver.unregisterContentObserver(globalSystemSettingsObserver);
            if (Build.VERSION.SDK_INT >= 21) {
                context.unregisterReceiver(this);
            }
            isRegistered = false;
        }

        // The subject is completed and dropped only when it has observers. Without observers it is
        // kept and reused by the next registerObserver().
        if (powerSaveModeBehaviorSubject != null && powerSaveModeBehaviorSubject.hasObservers()) {
            powerSaveModeBehaviorSubject.onComplete();
            powerSaveModeBehaviorSubject = null;
        }
    }

    private boolean isPowerSaveModeEnabled() {
        // Always false below API 21.
        return Build.VERSION.SDK_INT >= 21 && powerManager.isPowerSaveMode();
    }

    // Watches vendor-specific power saver switches in the global settings
    private ContentObserver globalSystemSettingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            String psm = uri.getPath();
            String setting = psm.substring(psm.lastIndexOf("/") + 1, psm.length());

            if (PSM_IDENTIFIER.contains(setting)) {
                // Emits the combined value of the listed settings and the platform flag.
                isPowerSaveModeEnabled = isGlobalSystemSettingEnabled(PSM_IDENTIFIER) || isPowerSaveModeEnabled();

                if (powerSaveModeBehaviorSubject != null) {
                    powerSaveModeBehaviorSubject.onNext(isPowerSaveModeEnabled);
                }
            }
        }
    };

    private boolean isGlobalSystemSettingEnabled(List<String> settings) {
        boolean isPowerSaveModeEnabled = false;

        for (String setting : settings) {
            // Uses |= rather than ||, so every listed setting is read even after one is found
            // enabled. For example, "0", null and "1" give true.
            isPowerSaveModeEnabled |= isGlobalSystemSettingEnabled(setting);
        }

        return isPowerSaveModeEnabled;
    }

    @SuppressLint("NewApi")
    private boolean isGlobalSystemSettingEnabled(String setting) {
        String val = Settings.Global.getString(context.getContentResolver(), setting);

        // Only the exact string "1" counts as enabled. A missing setting (null), "0" or any other
        // value counts as off.
        if (val != null && val.equals("1")) {
            return true;
        } else {
            return false;
        }
    }
}
