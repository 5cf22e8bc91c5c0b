/*
 * Opens the fuel price page, picks a fuel type and a radius in the spinners, enters an address,
 * runs the search, and checks the search request the station server received. It then opens the
 * complaint form from the first listed station's error link, enters a price, submits, and checks
 * the fields of the complaint POST. The spinners' choices must be delivered before search is
 * pressed, and the form must be shown before it is filled.
 */
package de.valbenix.radioapp.fragments.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stationserver.StationServer;

/**
 * The fuel price page searches the stations near an address for a fuel and radius; a station's
 * faulty-entry link opens the complaint form, which posts the complaint to the page's address.
 */
@RunWith(RobolectricTestRunner.class)
public class SpritspionFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Returns the first POST to the complaint path that the station server got, or null until one
     * arrives, so Wait.until can poll it.
     */
    private static StationServer.Request complaint() {
        return station.server().getRequests().stream()
                .filter(r -> r.method.equals("POST") && r.path.equals("/fuel/complaint")).findFirst().orElse(null);
    }

    @Test
    public void searchesStationsAndPostsAComplaint() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://fuelspy");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // The search button exists before it is shown, so the wait checks both.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.spritspionSearchButton) != null
                && activity.findViewById(R.id.spritspionSearchButton).isShown()));

        // Diesel within 5 km of an address
        ((Spinner) activity.findViewById(R.id.fragment_verkehr_spritspion_fuel_type_spinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.fragment_verkehr_spritspion_radius_type_spinner)).setSelection(1);
        // Spinner selections reach their listeners through the main looper, so without this step
        // the search could still use the spinners' earlier values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the spinners report their choice
        ((EditText) activity.findViewById(R.id.spritspionCurrentLocationEditText)).setText("Marktplatz 1");
        activity.findViewById(R.id.spritspionSearchButton).performClick();

        ViewGroup stations = activity.findViewById(R.id.spritspionAreaWrapper);
        // The list becomes visible and gets its rows only after the results return. An error link
        // inside it shows that at least one station is listed.
        assertTrue(Wait.until(() -> stations.getVisibility() == View.VISIBLE && stations.findViewById(R.id.errorLink) != null));

        // The whole query string must match, including its parameter order and the trailing "&".
        // Spinner positions 2 and 1 appear as "Diesel" and a radius of 5, and the limit of 10
        // comes from the page rather than from the test.
        assertTrue(station.server().getRequests().stream().anyMatch(r -> r.path.equals("/fuel/search.json")
                && "fuel=Diesel&radius=5&limit=10&address=Marktplatz+1&".equals(r.query)));

        // the first station listed (the cheapest) gets a complaint about a wrong price
        stations.findViewById(R.id.errorLink).performClick();
        // The form is looked up once; the wait then polls whether it is shown and whether its type
        // spinner has been reset to the first entry.
        View form = activity.findViewById(R.id.spritspionComplaintForm);
        assertTrue(Wait.until(() -> form.isShown()
                && ((Spinner) form.findViewById(R.id.spritspionErrorFromTypeSpinner)).getSelectedItemPosition() == 0));
        ((EditText) form.findViewById(R.id.spritspionErrorFromMessageEditText)).setText("1.399");
        // Only the message field is filled in, so the complaint type stays at spinner position 0.
        form.findViewById(R.id.spritspionErrorFromSubmitButton).performClick();

        // Waits both for the POST and for the success message, so the whole round trip of the
        // submit is complete.
        assertTrue(Wait.until(() -> complaint() != null
                && activity.findViewById(R.id.spritspionComplaintFormSuccessMessageContainer).isShown()));
        // The station id comes from the search results, and spinner position 0 is sent as
        // complaint type "1".
        assertEquals("m2", complaint().fields.get("petrolStation"));
        assertEquals("1", complaint().fields.get("typeOfComplaint"));
        assertEquals("1.399", complaint().fields.get("contentOfPriceComplaint"));
    }
}
