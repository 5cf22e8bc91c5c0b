/*
 * Switches the shadow PowerManager into power-save mode and broadcasts the change. The test then
 * expects the main activity to show an alert with the power-save warning message, and a click on
 * its positive button to start the battery saver settings screen.
 */
package de.valbenix.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;

/** Switching on the battery saver warns on the main screen; the warning leads to the battery saver settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPowerSaveTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batterySaverWarningOpensItsSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The shadow state must be set before the broadcast, since the broadcast only announces
        // the change.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // Delivers the broadcast and lets the dialog be shown.
        shadowOf(getMainLooper()).idle();

        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(app.getString(R.string.power_save_warning_alert_message), shadowOf(warning).getMessage().toString());
        // The positive button is the one leading to the settings.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // Reads the next activity Robolectric recorded as started by this activity.
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
