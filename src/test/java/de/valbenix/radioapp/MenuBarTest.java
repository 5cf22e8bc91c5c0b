/*
 * Checks the main screen's menu bar under Robolectric against the class-wide station server.
 * Opening a page by smartlink shows a breadcrumb whose crumbs open their pages. The menu button
 * opens the sliding menu and colours its label. Crumbs are found among the breadcrumb's direct
 * children by their text, compared with the labels from the string resources.
 */
package de.valbenix.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.fragments.news.TopMeldungenFragment;
import de.valbenix.radioapp.fragments.topics.MagazinFragment;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The menu bar: the breadcrumb of an opened page, whose crumbs open their pages, and the menu button. */
@RunWith(RobolectricTestRunner.class)
public class MenuBarTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    /**
     * Looks only at the breadcrumb's direct children and matches text ignoring case, so a crumb
     * shown in another case still matches its label; returns null when none matches.
     */
    private static TextView crumb(ViewGroup breadCrumb, String text) {
        for (int i = 0; i < breadCrumb.getChildCount(); i++) {
            View child = breadCrumb.getChildAt(i);
            if (child instanceof TextView && text.equalsIgnoreCase(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }

    @Test
    public void theBreadcrumbOfAPageOpensTheParentPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The magazin page, opened by smartlink, is expected to bring both the news crumb and its
        // own crumb.
        activity.getFragmentController().openSmartLink("smartlink://magazin");
        ViewGroup breadCrumb = activity.findViewById(R.id.breadCrumb);
        String news = activity.getString(R.string.breadcrumb_label_news);
        String magazin = activity.getString(R.string.breadcrumb_label_topic_magazin);

        // The breadcrumb must be shown and hold both crumbs before the click is made.
        assertTrue(Wait.until(() -> content(activity) instanceof MagazinFragment && breadCrumb.isShown()
                && crumb(breadCrumb, news) != null && crumb(breadCrumb, magazin) != null));

        // Clicking the news crumb must lead to the TopMeldungenFragment.
        crumb(breadCrumb, news).performClick();
        assertTrue(Wait.until(() -> content(activity) instanceof TopMeldungenFragment));
    }

    @Test
    public void theMenuButtonOpensTheNavigationMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TextView label = activity.findViewById(R.id.navigationLabel);

        activity.findViewById(R.id.navigationButton).performClick();

        assertTrue(activity.getSlidingMenu().isMenuShowing());
        // Once the menu shows, the label's current text colour must match the active toolbar
        // colour resource.
        assertEquals(activity.getResources().getColor(R.color.toolbar_text_active), label.getCurrentTextColor());
    }
}
