/*
 * Checks that the imprint page, opened through the settings smartlink with the imprint page id,
 * shows the sections delivered by the server and stores a changed privacy switch. The test waits
 * for the measurement switch, counts the sections, toggles the switch and presses the complete
 * button. A fresh configuration object then reads back the stored values.
 */
package de.valbenix.radioapp.fragments.impressum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.configuration.DatenschutzConfiguration;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The imprint, opened with its settings, shows its sections and stores the privacy switches. */
@RunWith(RobolectricTestRunner.class)
public class ImpressumFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void storesTheSwitchedOffMeasurement() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://settings?pageID=imprint");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();

        // The switch appears only once the page has loaded, and the section count below runs only
        // after that.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.es_impressum_configuration_messung) != null));
        // imprint and privacy sections from the server
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layout_impressum_sections)).getChildCount());

        // A click toggles the measurement switch. The complete button that follows stores the
        // switches.
        activity.findViewById(R.id.es_impressum_configuration_messung).performClick();
        activity.findViewById(R.id.tv_impressum_config_complete).performClick();

        // A new instance reads the stored values, so the assertions check what was saved and not
        // the page's in-memory state.
        DatenschutzConfiguration stored = new DatenschutzConfiguration();
        assertFalse(stored.getSZMessung());
        // The untouched improvement switch must still read true, so toggling one switch leaves the
        // other alone.
        assertTrue(stored.getVerbesserungApp());
    }
}
