/*
 * Opens the service overview by smartlink and waits until both the traffic box and the school
 * closure box have content. It checks their texts, then taps the school box and waits for the
 * school closures page to replace the overview in the content container.
 */
package de.valbenix.radioapp.fragments.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Texts;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The service overview shows the traffic, speed camera and school closure boxes; a box opens its page. */
@RunWith(RobolectricTestRunner.class)
public class VerkehrFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Returns the fragment in the main content container; it is polled to see which page is open.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    @Test
    public void showsTheBoxesAndTheSchoolBoxOpensTheSchoolClosures() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://verkehr");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();

        // Each box is filled only after its data arrives, so the wait checks one view from each
        // box.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.staupilotTitle) != null
                && activity.findViewById(R.id.schulausfaelleMeldungen) != null));
        // containsAll ignores the order of the streets and any further texts in the box.
        assertTrue(Texts.of(activity.findViewById(R.id.staupilotWrapper)).containsAll(List.of("A5 Nord", "B3 Süd")));
        // three schools in two regions
        assertEquals("3 Meldungen", ((TextView) activity.findViewById(R.id.schulausfaelleMeldungen)).getText().toString());

        ((ViewGroup) activity.findViewById(R.id.schulausfaelleWrapper)).getChildAt(0).performClick();
        // The page opens asynchronously after the tap, so its fragment is polled for.
        assertTrue(Wait.until(() -> content(activity) instanceof SchulausfaelleFragment));
    }
}
