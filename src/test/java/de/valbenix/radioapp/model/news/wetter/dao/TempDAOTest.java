/*
 * Loads both temperature tables through TempDAO from the station server; getHessen holds the
 * regional rows and getGermany the national ones, and each row carries a region, a temperature and
 * an icon.
 */
package de.valbenix.radioapp.model.news.wetter.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import de.valbenix.radioapp.model.news.wetter.TempItemVO;
import de.valbenix.radioapp.model.news.wetter.TempVO;
import de.valbenix.radioapp.testing.AppWiring;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weather page shows two temperature tables, the region's and the country's. */
@RunWith(RobolectricTestRunner.class)
public class TempDAOTest {

    @ClassRule
    public static final StationServerRule server = new StationServerRule();

    @Before
    public void setUp() {
        AppWiring.install();
    }

    @Test
    public void loadsBothTablesAndLeavesMissingValuesEmpty() {
        Context context = RuntimeEnvironment.getApplication();

        TempVO temps = new TempDAO(context, false).getData();

        assertEquals("Nordstadt", temps.getHessen().get(0).getRegion());
        // Temperatures stay strings, here "12" with no unit attached.
        assertEquals("12", temps.getHessen().get(0).getTemp());
        assertEquals("http://icons.example/rain.png", temps.getGermany().get(0).getIcon());
        // a row without temperature and icon keeps empty values, which hide those cells
        TempItemVO bare = temps.getGermany().get(1);
        // The missing temperature is an empty string rather than null, and so is the missing icon
        // below.
        assertEquals("", bare.getTemp());
        assertEquals("", bare.getIcon());
    }
}
