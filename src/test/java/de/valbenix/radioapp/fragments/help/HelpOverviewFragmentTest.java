/*
 * Checks that an entry on the help overview page leads to its page with that page's help open. The
 * test opens the overview through a smartlink and waits until the content slot holds the overview
 * fragment with exactly two entries. It taps the first entry and waits until the content slot
 * holds the tile fragment and a popup window is showing. The popup's help text must match the
 * start page's push-notification help string.
 */
package de.valbenix.radioapp.fragments.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.fragments.tile.TileFragment;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help overview page (smartlink://help, asset help/helpOverview.json): its entries open their help. */
@RunWith(RobolectricTestRunner.class)
public class HelpOverviewFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * The page the activity currently shows in its content slot, which the waits compare by type.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    @Test
    public void startPageEntryShowsTheStartPageWithItsHelp() throws Exception {
        // The application is needed for shadowOf, which returns the most recent popup window the
        // application created.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().putExtra("smartlink", "smartlink://help");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();

        // The entries load asynchronously, so the wait also checks that the wrapper exists before
        // it casts the view and counts its children.
        assertTrue(Wait.until(() -> content(activity) instanceof HelpOverviewFragment
                && activity.findViewById(R.id.helpOverviewItemWrapper) != null
                && ((ViewGroup) activity.findViewById(R.id.helpOverviewItemWrapper)).getChildCount() == 2));
        ViewGroup entries = activity.findViewById(R.id.helpOverviewItemWrapper);
        TextView home = entries.getChildAt(0).findViewById(R.id.generalListItemHeadline);
        assertEquals("Startseite", home.getText().toString());
        // No help popup may be open before the tap, so the popup checked later must come from the
        // tap. A popup can be absent (null) or created but hidden.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        assertTrue(before == null || !before.isShowing());

        // The click goes to the inner list item view, which carries the click handling, not to the
        // row container.
        entries.getChildAt(0).findViewById(R.id.generalListItem).performClick();

        // Each check calls getLatestPopupWindow again, because the popup may only be created after
        // the fragment change.
        assertTrue(Wait.until(() -> content(activity) instanceof TileFragment
                && shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing()));
        TextView question = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.helpOverlayHelpText);
        assertEquals(app.getString(R.string.help_home_push_notifications), question.getText().toString());
    }
}
