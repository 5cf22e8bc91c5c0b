/*
 * Checks that the regional events DAO, loading from the station server, yields one region whose
 * event item carries id 11, its category key, the displayed region name and an empty image set.
 */
package de.valbenix.radioapp.model.vtipps.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import de.valbenix.radioapp.model.vtipps.EventVO;
import de.valbenix.radioapp.model.vtipps.RegioEventsVO;
import de.valbenix.radioapp.testing.AppWiring;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events overview shows each region with its first event. */
@RunWith(RobolectricTestRunner.class)
public class VTippsRegioDAOTest {

    @ClassRule
    public static final StationServerRule server = new StationServerRule();

    @Before
    public void setUp() {
        AppWiring.install();
    }

    @Test
    public void loadsRegionsWithTheirFirstEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VTippsRegioDAO dao = new VTippsRegioDAO(context, false);

        // download() and loadFromJSON() are called separately, in that order: the raw text the
        // server serves is what the parser is tested on, rather than data built in the test.
        RegioEventsVO[] regions = dao.loadFromJSON(dao.download());

        assertEquals(1, regions.length);
        EventVO event = regions[0].getEventItem();
        assertEquals(11, event.getId());
        assertEquals("nord", event.getCategory());
        assertEquals("Region Nord", event.getDisplayedCategory());
        // an event without images still has an (empty) image set to ask
        assertFalse(event.getImages().containImage());
    }
}
