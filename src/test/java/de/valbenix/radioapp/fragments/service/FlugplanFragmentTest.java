/*
 * Opens the flight schedule by smartlink and waits for the arrivals list to be filled from the
 * station server. It then switches to departures and checks that the two lists swap visibility and
 * that the column header changes its text. Two helpers read the first flight number of a list and
 * the header.
 */
package de.valbenix.radioapp.fragments.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The flight schedule shows the arrivals, and the departures on their button, each under its own column header. */
@RunWith(RobolectricTestRunner.class)
public class FlugplanFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Returns the text of the first flight-number view in the list, or null while the list has no
     * row yet, so the wait below can keep polling instead of failing.
     */
    private static String firstFlight(ViewGroup flights) {
        TextView flight = flights.findViewById(R.id.flugplan_zm_listitem_flug);
        return flight == null ? null : flight.getText().toString();
    }

    /**
     * Throws if the header view is missing, so it is only called after the wait has seen the page.
     */
    private static String header(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.flugplanHeadlineVonUeber)).getText().toString();
    }

    @Test
    public void showsArrivalsAndDepartures() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://flightdata");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // Waits both for the arrivals wrapper and for its first row to read "XY 123", because the
        // rows are filled only after the data arrives.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.flugplanFlugWrapperAnkunft) != null
                && "XY 123".equals(firstFlight(activity.findViewById(R.id.flugplanFlugWrapperAnkunft)))));
        assertEquals("Ankunft von / über", header(activity));

        // Everything below is checked straight after the click without waiting, so switching to
        // departures must happen within the click.
        activity.findViewById(R.id.flugplan_button_abflug).performClick();

        ViewGroup departures = activity.findViewById(R.id.flugplanFlugWrapperAbflug);
        assertEquals(View.VISIBLE, departures.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flugplanFlugWrapperAnkunft).getVisibility());
        assertEquals("XY 456", firstFlight(departures));
        assertEquals("Abflug nach / über", header(activity));
    }
}
