/*
 * Checks the main screen under Robolectric against the class-wide station server. The start page
 * builds its tile grid, ticker header and teasers from the server's data, and a smartlink extra or
 * a menu entry swaps the content fragment. The content helper reads whichever fragment currently
 * holds the content container. The last test keeps one main screen open while a second one runs
 * its full lifecycle, then sends the menu key to the first.
 */
package de.valbenix.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.fragments.benachrichtigungen.NotificationSettingsFragment;
import de.valbenix.radioapp.fragments.tile.TileFragment;
import de.valbenix.radioapp.model.menu.IMenuData;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen: the start page's tiles from the station server, and pages opened by smartlink. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Returns the fragment now in the content container, or null before one has been added.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    @Test
    public void startPageShowsTheTilesAndTheTickerFromTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewGroup grid = activity.findViewById(R.id.tiles_draggableGridView);
        TextView tickerLabel = activity.findViewById(R.id.eilmeldungenHeader);

        // five tiles from the list, then the tile that adds tiles
        assertTrue(Wait.until(() -> grid.getChildCount() == 6 && "Eilmeldung".contentEquals(tickerLabel.getText())));
        assertTrue(content(activity) instanceof TileFragment);
        ViewGroup teasers = activity.findViewById(R.id.teaserGridlayout);
        // The first teaser's title and the traffic report count on the second tile both come from
        // the server's data.
        assertEquals("Mitmachen", ((TextView) teasers.getChildAt(0).findViewById(R.id.tile_title)).getText().toString());
        TextView trafficReports = grid.getChildAt(1).findViewById(R.id.kachel_staupilot_meldungen_count);
        assertEquals("7", trafficReports.getText().toString());
    }

    @Test
    public void opensThePageASmartlinkNames() throws Exception {
        // The smartlink is passed as an intent extra named smartlink on the launch intent.
        Intent intent = new Intent().putExtra("smartlink", "smartlink://notification-settings");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();

        assertTrue(Wait.until(() -> content(activity) instanceof NotificationSettingsFragment));
    }

    @Test
    public void menuEntryOpensItsPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // getMenuPath lists the menu entries leading to the page; the entry at index 1 is the one
        // clicked here.
        IMenuData settings = ((BaseApplication) activity.getApplication()).getMenuPath("notification-settings").get(1);

        activity.onMenuGroupChildClick(settings);

        assertTrue(Wait.until(() -> content(activity) instanceof NotificationSettingsFragment));
    }

    @Test
    public void menuKeyStillOpensTheMenuAfterASecondMainScreenClosed() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // A second main screen goes through its whole lifecycle up to destroy while the first
        // stays open; the first must still open its menu afterwards.
        Robolectric.buildActivity(MainActivity.class).setup().visible().pause().stop().destroy();

        first.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(first.isMenuOpen());
    }
}
