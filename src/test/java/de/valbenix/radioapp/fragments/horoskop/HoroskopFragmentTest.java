/*
 * Checks that the horoscope page loads the general day text first, then a chosen sign's text, then
 * that sign's text of another type. The shows helper waits on the displayed text and on the page
 * having finished its slide-in. The asked helper looks for a horoscope request with an exact query
 * string. Together they trace each step: the request sent and the text shown.
 */
package de.valbenix.radioapp.fragments.horoskop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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

/** The horoscope page shows the day's horoscope; picking a sign, then another type, shows that sign's text of that type. */
@RunWith(RobolectricTestRunner.class)
public class HoroskopFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * True only when the content text matches and the page wrapper is visible with no animation
     * attached, so a text still sliding in does not count.
     */
    private static boolean shows(MainActivity activity, String text) {
        // shown once the content has slid in
        TextView content = activity.findViewById(R.id.textViewHorosopeContentText);
        View page = activity.findViewById(R.id.layout_fragment_horoskop_global_wrapper);
        return content != null && text.equals(content.getText().toString())
                && page.getVisibility() == View.VISIBLE && page.getAnimation() == null;
    }

    /**
     * Compares the whole query string, so parameter order and empty values must match exactly.
     */
    private static boolean asked(String query) {
        return station.server().getRequests().stream()
                .anyMatch(r -> r.path.equals("/android/horoscope.json") && query.equals(r.query));
    }

    @Test
    public void picksASignAndAType() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://astro");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        assertTrue(Wait.until(() -> shows(activity, "Die Sterne stehen gut für alle Zeichen.")));
        // An empty zodiac value is the first request, the one for all signs.
        assertTrue(asked("type=day&zodiac="));

        // the fifth sign of the picker is Leo
        View leo = activity.findViewById(R.id.horoscopeSelectZodiac5);
        // The view's tag, not its position, identifies the sign, so the check ties the fifth
        // picker slot to "leo".
        assertEquals("leo", leo.getTag());
        leo.performClick();
        assertTrue(Wait.until(() -> shows(activity, "Heute gelingt dir alles.")));

        // The type buttons are found by their HoroscopeTypes tag inside the page layout.
        activity.findViewById(R.id.layout_fragment_horoskop).findViewWithTag(HoroscopeTypes.WEEK).performClick();
        assertTrue(Wait.until(() -> shows(activity, "Diese Woche bringt eine gute Nachricht.")));
        // The sign chosen before must stay in the query when only the type changes.
        assertTrue(asked("type=week&zodiac=leo"));
    }
}
