/*
 * Contains two tests of the weather page opened by smartlink. The first checks today's page of the
 * forecast gallery against the station server's data and checks that the pager was laid out. The
 * second stores the own-location setting, grants the coarse location permission, and adds an
 * address to the geocoder shadow. It then broadcasts a position and waits until the three-day
 * forecast shows the matching region.
 */
package de.valbenix.radioapp.fragments.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.configuration.WetterConfiguration;
import de.valbenix.radioapp.testing.ShadowDeviceGeocoder;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import java.util.Locale;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weather page, opened by its smartlink, shows the forecast from the station server; with the
 * own location switched on, the three days of the weather region the position lies in.
 */
@RunWith(RobolectricTestRunner.class)
public class WetterFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void showsTheForecastFromTheServer() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://weather");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();

        // The label appears only once the forecast has been shown.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.kasselLabel) != null));
        ViewPager pager = activity.findViewById(R.id.weather_galleryView).findViewById(R.id.gallery_viewPager);
        // The pager's first child is taken as today's page.
        View today = pager.getChildAt(0);
        assertEquals("HEUTE", ((TextView) today.findViewById(R.id.baseTitle)).getText().toString());
        assertEquals("14°/10°", ((TextView) today.findViewById(R.id.kasselLabel)).getText().toString());
        // A height above zero means the pager was measured and laid out, not only filled.
        assertTrue(pager.getHeight() > 0);
    }

    @Test
    public void withTheOwnLocationShowsTheForecastOfItsRegion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted on the application's shadow before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WetterConfiguration config = new WetterConfiguration();
        config.setUseOwnLocation(true);
        // The setting is stored before the activity is built, so the page can read it when it
        // starts.
        config.store();
        Address address = new Address(Locale.GERMANY);
        address.setLatitude(49.95);
        address.setLongitude(8.62);
        address.setPostalCode("64283");
        // The address has the same coordinates as the position broadcast below, together with a
        // postal code.
        ShadowDeviceGeocoder.addAddress(address);

        Intent intent = new Intent().putExtra("smartlink", "smartlink://weather");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // Waits for the three-day forecast first, so the page is in place when the position
        // arrives.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.wetter_three_day_forecast_i_today) != null));

        // the position, as the location provider hands it to the main screen
        Location position = new Location("fused");
        position.setLatitude(49.95);
        position.setLongitude(8.62);
        // Sent through LocalBroadcastManager with the action "update-location" and the extra
        // "current-location", using the coordinates of the geocoder address above.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update-location").putExtra("current-location", position));

        // The region name is read from the title view inside the forecast's title container; it is
        // polled because the position is handled asynchronously.
        assertTrue(Wait.until(() -> "SÜDSTADT".equals(((TextView) activity.findViewById(R.id.wetter_three_day_forecast_i_forecastTitleView)
                .findViewById(R.id.baseTitle)).getText().toString())));
        View today = activity.findViewById(R.id.wetter_three_day_forecast_i_today);
        // Today's temperatures in this view are formatted with "| " between high and low, unlike
        // the gallery label in the first test.
        assertEquals("16°| 12°", ((TextView) today.findViewById(R.id.wetter_three_day_forecast_item_tv_temps)).getText().toString());
    }
}
