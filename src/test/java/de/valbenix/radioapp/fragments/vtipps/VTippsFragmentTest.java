/*
 * Walks the events page from a deep link: it taps the region row to open that region's events,
 * then taps the event with the headline Stadtfest and checks the detail page's headline and text.
 * tapRow waits until the given page is the current content fragment with its list shown, then
 * scans the adapter for the first matching item and clicks that row. Each step reads the content
 * fragment again, because a tap can put a new fragment in the content container.
 */
package de.valbenix.radioapp.fragments.vtipps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.model.vtipps.EventVO;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

/** The events page leads from a region's tip to the region's events and from an event to its detail. */
@RunWith(RobolectricTestRunner.class)
public class VTippsFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * The fragment currently in the content container; it changes as pages open.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    /** Taps the first row whose item matches, once the page's list holds it. */
    private static void tapRow(MainActivity activity, Fragment page, Predicate<Object> item) throws Exception {
        // Checking the page's identity keeps a row from being tapped on a page that has already
        // been replaced.
        assertTrue(Wait.until(() -> content(activity) == page && page.getView().findViewById(R.id.listView_vtipps).isShown()));
        ListView list = page.getView().findViewById(R.id.listView_vtipps);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.test(adapter.getItem(i))) {
                // The row view is built fresh from the adapter with no view to recycle, and
                // performItemClick receives it together with the row's position and id.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        // A missing row fails the test instead of letting it go on without a tap.
        throw new AssertionError("no such row");
    }

    @Test
    public void opensTheRegionsEventsAndAnEventsDetail() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://vtipps");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        assertTrue(Wait.until(() -> content(activity) instanceof VTippsFragment));

        tapRow(activity, content(activity), row -> row instanceof VTippsAdapter.RegioSection);
        // The instanceof check alone also holds for the starting page, so waiting for a CATEGORY
        // argument is what singles out the region's page.
        assertTrue(Wait.until(() -> content(activity) instanceof VTippsFragment && content(activity).getArguments().getString("CATEGORY") != null));
        assertEquals("nord", content(activity).getArguments().getString("CATEGORY"));

        tapRow(activity, content(activity), row -> row instanceof EventVO && "Stadtfest".equals(((EventVO) row).getHeadline()));
        assertTrue(Wait.until(() -> content(activity).getArguments().getInt("ARTICLE_ID") == 11
                && content(activity).getView().findViewById(R.id.vtipps_detail_event).isShown()));
        // The detail page shows the headline in capitals, "Stadtfest" becoming "STADTFEST".
        assertEquals("STADTFEST", ((TextView) activity.findViewById(R.id.vtipps_detail_headline)).getText().toString());
        assertEquals("Musik und Essen auf dem Marktplatz, ab 14 Uhr.",
                ((TextView) activity.findViewById(R.id.vtipps_detail_content_textview)).getText().toString());
    }
}
