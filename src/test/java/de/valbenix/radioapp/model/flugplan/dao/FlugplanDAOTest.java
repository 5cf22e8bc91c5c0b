/*
 * Reads the flight schedule through FlugplanDAO from the station server. getData returns arrivals
 * and departures, and getSearchResult returns the same shape for a search text. Arrival entries
 * are read into the same fields that departures use.
 */
package de.valbenix.radioapp.model.flugplan.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import de.valbenix.radioapp.model.flugplan.FlugVO;
import de.valbenix.radioapp.model.flugplan.FlugplanVO;
import de.valbenix.radioapp.testing.AppWiring;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The flight schedule lists arrivals and departures and searches flights. */
@RunWith(RobolectricTestRunner.class)
public class FlugplanDAOTest {

    @ClassRule
    public static final StationServerRule server = new StationServerRule();

    @Before
    public void setUp() {
        AppWiring.install();
    }

    @Test
    public void loadsArrivalsIntoTheDepartureFields() {
        Context context = RuntimeEnvironment.getApplication();

        FlugplanVO plan = new FlugplanDAO(context, false).getData();

        FlugVO arrival = plan.getArrivals().get(0);
        assertEquals("XY 123", arrival.getFln());
        // getStd and getEtd hold the arrival's times, even though the arrival uses the
        // departure-named fields.
        assertEquals("10:15", arrival.getStd());
        assertEquals("10:40", arrival.getEtd());
        assertEquals("late", arrival.getIcon());
        assertEquals("Rom", plan.getDepartures().get(0).getRoun());
    }

    @Test
    public void searchSendsTheEncodedText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // The search text contains a space; the expected result holds one matching departure and
        // no arrivals.
        FlugplanVO found = new FlugplanDAO(context, false).getSearchResult("XY 456");

        assertTrue(found.getArrivals().isEmpty());
        assertEquals("XY 456", found.getDepartures().get(0).getFln());
    }
}
