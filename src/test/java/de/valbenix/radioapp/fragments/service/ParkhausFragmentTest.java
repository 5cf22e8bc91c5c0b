/*
 * Opens the parking page by smartlink, waits for the two city rows, and checks the first row's
 * name and share of free places. It then taps that row and waits for the detail fragment. On the
 * detail page it checks the request made for the city, the positions of the map markers, which are
 * read from the map's fields by reflection, and the car park views, which are found by their tags.
 * content() and markers() are polled inside Wait.until, so both must tolerate fragments and views
 * that are not there yet.
 */
package de.valbenix.radioapp.fragments.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The parking page lists the cities with their free places; a city opens its detail page with its
 * car parks and one map marker per car park.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkhausFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Returns the fragment currently in the main content container; the result changes whenever a
     * page is opened.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    /**
     * Reads the markers through reflection on fields named "map" and "markers". It returns null
     * until the child map fragment has been added, so the wait keeps polling instead of failing.
     */
    private static List<Marker> markers(Fragment detail) {
        Fragment map = detail.getChildFragmentManager().findFragmentById(R.id.rl_parkhaeuser_map_container);
        if (!(map instanceof SupportMapFragment)) {
            return null;
        }
        GoogleMap googleMap = ReflectionHelpers.getField(map, "map");
        return ReflectionHelpers.getField(googleMap, "markers");
    }

    @Test
    public void aCityOpensItsCarParksWithTheirMarkers() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://parking");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // All three conditions are needed: the wrapper exists only once the parking fragment is
        // shown, and it gets its two rows only after the data arrives.
        assertTrue(Wait.until(() -> content(activity) instanceof ParkhausFragment
                && activity.findViewById(R.id.parkhausItemWrapper) != null
                && ((ViewGroup) activity.findViewById(R.id.parkhausItemWrapper)).getChildCount() == 2));
        View nordstadt = ((ViewGroup) activity.findViewById(R.id.parkhausItemWrapper)).getChildAt(0);
        assertEquals("Nordstadt", ((TextView) nordstadt.findViewById(R.id.parkhausTitle)).getText().toString());
        assertEquals("42%", ((TextView) nordstadt.findViewById(R.id.parkhausPercentage)).getText().toString());

        nordstadt.performClick();

        // Each poll looks up the current fragment and its markers again, so the markers of an
        // earlier fragment are never reused.
        assertTrue(Wait.until(() -> content(activity) instanceof ParkhausDetailFragment
                && markers(content(activity)) != null && markers(content(activity)).size() == 2));
        // Opening a city must send a request for that city's car parks, identified by the
        // lowercase query "city=nordstadt".
        assertTrue(station.server().getRequests().stream()
                .anyMatch(r -> r.path.equals("/android/service/parking.json") && "city=nordstadt".equals(r.query)));
        List<LatLng> positions = markers(content(activity)).stream().map(Marker::getPosition).collect(Collectors.toList());
        // The markers are compared by index, so they must come in exactly this order.
        assertEquals(new LatLng(51.312, 9.491), positions.get(0));
        assertEquals(new LatLng(51.318, 9.447), positions.get(1));
        ViewGroup carParks = activity.findViewById(R.id.parkhausAreaWrapper);
        // Car park rows carry their names as view tags, which is how they are found here.
        assertTrue(carParks.findViewWithTag("Parkhaus Markt") != null);
        assertTrue(carParks.findViewWithTag("Parkhaus Bahnhof") != null);
    }
}
