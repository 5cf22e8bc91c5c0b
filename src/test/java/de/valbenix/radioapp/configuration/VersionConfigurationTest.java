package de.valbenix.radioapp.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import de.valbenix.radioapp.SplashScreen;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.util.FCMUtil;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stationserver.StationServer;

/** The first start after an update from an unversioned install migrates the stored settings. */
@RunWith(RobolectricTestRunner.class)
public class VersionConfigurationTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void splashMigratesTheAgeAndRegistersTrafficPushForTheStaupilotStreets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the old version left: an age, two Staupilot streets, saved push settings, a token
        FCMUtil.Companion.sharedPreferences(app).edit()
                .putString("Profile/Age", "30")
                .putString(FCMUtil.Companion.getPROPERTY_REG_ID(), "token-1").commit();
        StaupilotConfiguration staupilot = new StaupilotConfiguration();
        staupilot.setStreets(new TreeSet<>(Arrays.asList("A5", "A3")));
        staupilot.store();
        NotificationConfiguration saved = new NotificationConfiguration();
        saved.setNotificationUnsaved(false);
        saved.store();
        station.server().clearRequests();

        // the migration runs in the splash's onStart; not resumed, as its data loading would set the
        // splash's process-wide init flags and keep SplashScreenTest from loading the menu
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).create().start();

        StationServer.Request[] upload = new StationServer.Request[1];
        assertTrue(Wait.until(() -> (upload[0] = station.server().getRequests().stream()
                .filter(r -> r.path.equals("/android/push/settings.json")).findFirst().orElse(null)) != null));
        assertTrue(upload[0].query, upload[0].query.endsWith("&traffic=1&roads=A3,A5"));
        assertEquals("30", new ProfileConfiguration().getAge());
        assertEquals(1, new VersionConfiguration().getConfigurationVersion());
        assertFalse(FCMUtil.Companion.sharedPreferences(app).contains("Profile/Age"));
    }
}
