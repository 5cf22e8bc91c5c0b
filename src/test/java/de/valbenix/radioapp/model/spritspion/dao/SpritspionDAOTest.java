/*
 * Runs fuel station searches through SpritspionDAO against a search address built from the app's
 * base URL. A search by fuel type, radius and address gives a successful result with stations,
 * prices, opening times and the nearest, cheapest and closed flags. A search with only an address
 * that finds nothing gives an unsuccessful result carrying the server's error code and radius.
 */
package de.valbenix.radioapp.model.spritspion.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import de.ellefen.app.android.radio.BuildConfig;
import de.valbenix.radioapp.model.spritspion.SpritspionVO;
import de.valbenix.radioapp.model.spritspion.StationVO;
import de.valbenix.radioapp.testing.AppWiring;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fuel spy asks the search address from the page content for stations near a place. */
@RunWith(RobolectricTestRunner.class)
public class SpritspionDAOTest {

    @ClassRule
    public static final StationServerRule server = new StationServerRule();

    /**
     * The DAO receives the full search address and does not build it itself.
     */
    private static final String SEARCH_URL = BuildConfig.BASE_URL + "fuel/search.json";

    @Before
    public void setUp() {
        AppWiring.install();
    }

    @Test
    public void searchesByAddressAndReadsTheStations() {
        Context context = RuntimeEnvironment.getApplication();
        SpritspionParameterVO parameter = new SpritspionParameterVO();
        parameter.setFueltype(SpritSpionFuelType.DIESEL);
        parameter.setRadiusType(SpritspionRadiusType.RADIUS_5);
        parameter.setAddress("Marktplatz 1");

        SpritspionVO result = new SpritspionDAO(context, false, SEARCH_URL, parameter).getData();

        assertTrue(result.isSuccess());
        // The searched fuel comes back as a string id and maps back to DIESEL.
        assertEquals(SpritSpionFuelType.DIESEL, SpritSpionFuelType.getByStringId(result.getSearchedFuel()));
        assertEquals(2, result.getStations().size());
        StationVO first = result.getStations().get(0);
        assertEquals("m1", first.getMdmId());
        // Prices stay strings and keep all three decimals.
        assertEquals("1.459", first.getFuelPriceDiesel());
        assertTrue(first.isNearest());
        assertEquals("06:00-22:00", first.getOpeningTimes().get(0).getTimes());
        StationVO second = result.getStations().get(1);
        assertTrue(second.isCheapest());
        assertTrue(second.isClosed());
    }

    @Test
    public void reportsTheServersErrorForAnEmptyArea() {
        Context context = RuntimeEnvironment.getApplication();
        SpritspionParameterVO parameter = new SpritspionParameterVO();
        // Only the address is set, with no fuel type and no radius type.
        parameter.setAddress("Nirgendwo");

        SpritspionVO result = new SpritspionDAO(context, false, SEARCH_URL, parameter).getData();

        assertFalse(result.isSuccess());
        assertEquals(210, result.getErrorCode());
        // getRadius still gives 5 on failure, even though no radius type was set on this
        // parameter.
        assertEquals(5, result.getRadius());
    }
}
