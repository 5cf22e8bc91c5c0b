/*
 * Opens two pages by smartlink, goes back once and expects the first page again. A click on the
 * logo wrapper in the menu bar must then show the tile start page with an empty fragment back
 * stack. Each step waits, because fragment transactions are applied asynchronously.
 */
package de.valbenix.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.fragments.benachrichtigungen.NotificationSettingsFragment;
import de.valbenix.radioapp.fragments.help.HelpOverviewFragment;
import de.valbenix.radioapp.fragments.tile.TileFragment;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Back goes one page back through the opened pages; the logo in the menu bar goes home to the start page. */
@RunWith(RobolectricTestRunner.class)
public class BackAndHomeTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Whatever fragment currently fills the content container, or null before one is added.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    @Test
    public void backReturnsToThePreviousPageAndTheLogoToTheStartPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        activity.getFragmentController().openSmartLink("smartlink://help");
        assertTrue(Wait.until(() -> content(activity) instanceof HelpOverviewFragment));
        activity.getFragmentController().openSmartLink("smartlink://notification-settings");
        assertTrue(Wait.until(() -> content(activity) instanceof NotificationSettingsFragment));

        // One back press pops only the notification settings page.
        activity.onBackPressed();
        assertTrue(Wait.until(() -> content(activity) instanceof HelpOverviewFragment));

        activity.findViewById(R.id.fragment_menu_rl_ffhTitleLogoWrapper).performClick();
        assertTrue(Wait.until(() -> content(activity) instanceof TileFragment));
        // Zero entries shows that going home cleared the earlier pages rather than adding the
        // start page on top.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
