/*
 * Calls WeatherLocationFinder.getCurrentWeatherRegion with a position and without one, against the
 * regions that the station server serves from the test data. AppWiring.install runs before each
 * test.
 */
package de.valbenix.radioapp.util.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.TargetHandler;
import de.valbenix.radioapp.model.news.wetter.WeatherRegionVO;
import de.valbenix.radioapp.testing.AppWiring;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The own-location weather picks the weather region of the user's position. */
@RunWith(RobolectricTestRunner.class)
public class WeatherLocationFinderTest {

    @ClassRule
    public static final StationServerRule server = new StationServerRule();

    @Before
    public void setUp() {
        AppWiring.install();
    }

    @Test
    public void picksTheRegionWhoseRadiusHoldsThePosition() {
        Context context = RuntimeEnvironment.getApplication();
        Location position = new Location("test");
        // 49.95 N, 8.62 E must lie inside the radius of the region numbered 30 in the served data.
        position.setLatitude(49.95);
        position.setLongitude(8.62);

        WeatherRegionVO region = WeatherLocationFinder.getCurrentWeatherRegion(context, new TargetHandler(context), false, position);

        assertEquals("Südstadt", region.getCity());
        assertEquals(30, region.getRegion());
    }

    @Test
    public void withoutAPositionFallsBackToTheSecondRegionUnderTheDefaultName() {
        Context context = RuntimeEnvironment.getApplication();

        // A null position gives the region numbered 20, labelled with the app's default city
        // string and not with a city from the data.
        WeatherRegionVO region = WeatherLocationFinder.getCurrentWeatherRegion(context, new TargetHandler(context), false, null);

        assertEquals(20, region.getRegion());
        assertEquals(context.getString(R.string.weather_fallback_default_city_label), region.getCity());
    }
}
