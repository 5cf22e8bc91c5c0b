package de.valbenix.radioapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import de.valbenix.radioapp.BaseMainActivity;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.model.advertisement.AdContentType;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen refreshes the ad data when the last refresh is more than ten hours old: the
 * service it starts loads the ad server's data into the AdController, and the next resume within
 * the interval starts no refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementServiceTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextAdvertisementService() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (AdvertisementService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void mainScreenRefreshesTheAdDataAfterTenHours() throws Exception {
        BaseMainActivity.updateAdvertisementUpdateTime(System.currentTimeMillis() - 11 * 60 * 60 * 1000L);
        station.server().clearRequests();
        // no ad data yet (the splash screen of an earlier test may have loaded some)
        AdController.getInstance().initOrUpdate(null);

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent refresh = nextAdvertisementService();
        assertNotNull(refresh);
        Robolectric.buildService(AdvertisementService.class, refresh).create().startCommand(0, 1);

        assertTrue(Wait.until(() -> AdController.getInstance().requestAdvertisementData("refresh", AdContentType.BANNER, null) != null));
        assertEquals("webview", AdController.getInstance().requestAdvertisementData("refresh", AdContentType.BANNER, null).getName());
        assertTrue(station.server().getRequests().stream().anyMatch(r -> r.path.equals("/android/ads/config.json")));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextAdvertisementService());
    }
}
