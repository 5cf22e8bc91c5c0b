/*
 * Checks that the traffic DAO, loading from the class-wide station server, yields two reports with
 * headline, content and route keys, plus the traffic light's status.
 */
package de.valbenix.radioapp.model.traffic.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import de.valbenix.radioapp.model.traffic.MeldungVO;
import de.valbenix.radioapp.model.traffic.VerkehrVO;
import de.valbenix.radioapp.testing.AppWiring;
import de.valbenix.radioapp.testing.StationServerRule;

import java.util.Arrays;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The traffic pilot shows the station's traffic reports, filtered by route keys, and its traffic light. */
@RunWith(RobolectricTestRunner.class)
public class VerkehrDAOTest {

    @ClassRule
    public static final StationServerRule server = new StationServerRule();

    @Before
    public void setUp() {
        // AppWiring.install gives the configurations their context and hands one OkHttpClient to
        // both JSON loaders and to the client fields of the DAOs and post tasks, so this runs
        // before each test.
        AppWiring.install();
    }

    @Test
    public void loadsReportsWithRouteKeysAndTheTrafficLight() {
        Context context = RuntimeEnvironment.getApplication();

        // getData() returns the parsed result directly, so the assertions follow without any
        // waiting or looper idling.
        VerkehrVO verkehr = new VerkehrDAO(context, false).getData();

        assertEquals(2, verkehr.getMeldungen().size());
        MeldungVO first = verkehr.getMeldungen().get(0);
        assertEquals("A5 Nord", first.getHeadline());
        assertEquals("3 km Stau", first.getContent());
        // numeric keys are kept as text; a report without keys matches no route
        assertEquals(Arrays.asList("a5", "7"), first.getKeys());
        // The second report has no keys; its key list is empty rather than null, since isEmpty()
        // is called on it.
        assertTrue(verkehr.getMeldungen().get(1).getKeys().isEmpty());
        assertEquals("red", verkehr.getStauampel().getStatus());
    }
}
