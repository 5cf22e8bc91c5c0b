/*
 * Stores a push registration token, opens the traffic settings by smartlink, and waits for the two
 * street rows. It then clears the recorded requests, picks the first street, and completes. Three
 * effects are checked: both configurations hold the street, the push settings are uploaded with
 * it, and the report list shows only that street's report.
 */
package de.valbenix.radioapp.fragments.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.configuration.NotificationConfiguration;
import de.valbenix.radioapp.configuration.StaupilotConfiguration;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.util.FCMUtil;

import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stationserver.StationServer;

/**
 * The Staupilot's settings: the streets picked are stored for the page and the traffic
 * notifications, sent to the push server, and "my route" then lists only their reports.
 */
@RunWith(RobolectricTestRunner.class)
public class StaupilotFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Returns the first request to the push settings path since the last clear, or null while none
     * has arrived.
     */
    private static StationServer.Request settingsUpload() {
        return station.server().getRequests().stream()
                .filter(r -> r.path.equals("/android/push/settings.json")).findFirst().orElse(null);
    }

    @Test
    public void theStreetSelectionIsStoredAndFiltersTheReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes the token synchronously, so it is stored before the activity is built.
        FCMUtil.Companion.sharedPreferences(app).edit().putString(FCMUtil.Companion.getPROPERTY_REG_ID(), "token-1").commit();
        Intent intent = new Intent().putExtra("smartlink", "smartlink://settings?pageID=traffic");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // The streets are added after loading, so the wait checks for exactly two rows.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.rl_staupilot_config_streets) != null
                && ((ViewGroup) activity.findViewById(R.id.rl_staupilot_config_streets)).getChildCount() == 2));
        // Dropping the requests made while loading leaves only those caused by the selection, so
        // settingsUpload() finds the new upload rather than an earlier one.
        station.server().clearRequests();

        // the first street (a5) is picked, then "complete"
        ((ViewGroup) activity.findViewById(R.id.rl_staupilot_config_streets)).getChildAt(0).performClick();
        activity.findViewById(R.id.tv_staupilot_config_complete).performClick();

        // The configurations are read without waiting, so completing must store both of them
        // within the click.
        assertEquals(Collections.singleton("a5"), new StaupilotConfiguration().getStreets());
        assertEquals("a5", new NotificationConfiguration().getTrafficNotificationObservedRoads());
        assertTrue(Wait.until(() -> settingsUpload() != null));
        // The query doubles as the failure message, so a mismatch shows it in full; only its end
        // is compared.
        assertTrue(settingsUpload().query, settingsUpload().query.endsWith("&traffic=1&roads=a5"));
        ViewGroup reports = activity.findViewById(R.id.staupilotItemWrapper);
        // Exactly one report remains once the list is filtered to the picked street.
        assertEquals(1, reports.getChildCount());
        assertEquals("A5 Nord", ((TextView) reports.getChildAt(0).findViewById(R.id.staupilotTitle)).getText().toString());
    }
}
