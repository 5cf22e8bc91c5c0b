/*
 * Loads the speed camera data through BlitzerDAO from the station server and checks that it comes
 * back as regions, each region being a list of camera entries; a region with no cameras still
 * appears in the list.
 */
package de.valbenix.radioapp.model.blitzer.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.blitzer.BlitzerVO;
import de.valbenix.radioapp.testing.AppWiring;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speed camera page lists the reported cameras region by region. */
@RunWith(RobolectricTestRunner.class)
public class BlitzerDAOTest {

    @ClassRule
    public static final StationServerRule server = new StationServerRule();

    @Before
    public void setUp() {
        // Installed before each test, so it is in place before any DAO is built.
        AppWiring.install();
    }

    @Test
    public void loadsRegionsWithTheirCameras() {
        Context context = RuntimeEnvironment.getApplication();

        // Here the flag comes first and the context second, the reverse of the other DAOs'
        // constructors.
        ListVO<BlitzerVO> regions = new BlitzerDAO(false, context).getData();

        assertEquals(2, regions.size());
        BlitzerVO north = regions.get(0);
        assertEquals("Nord", north.getRegion());
        assertEquals(2, north.size());
        assertEquals("Talstraße", north.get(0).getHeadline());
        assertEquals("30 km/h", north.get(1).getBody());
        assertEquals(0, regions.get(1).size());
    }
}
