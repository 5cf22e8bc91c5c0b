/*
 * Checks the start page's push question. With a stored registration token, the start page shows a
 * help popup that asks about notifications; tapping yes closes it, uploads push settings with
 * every listed topic switched on and marks the question answered. The test then leaves for the
 * help overview, returns through the logo and runs the clock on, expecting no further popup.
 * Popups are read from the Robolectric shadow of the application, and the upload is found among
 * the station server's recorded requests.
 */
package de.valbenix.radioapp.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.configuration.HelpConfiguration;
import de.valbenix.radioapp.configuration.HelpConfiguration.EHelpCategory;
import de.valbenix.radioapp.configuration.HelpConfiguration.EHelpPage;
import de.valbenix.radioapp.configuration.NotificationConfiguration;
import de.valbenix.radioapp.fragments.help.HelpOverviewFragment;
import de.valbenix.radioapp.fragments.tile.TileFragment;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.util.FCMUtil;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stationserver.StationServer;

/** The start page's help (asset help/helpScreens.json, category HOME) over the loaded tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeHelpTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * The popup window most recently shown, as recorded by Robolectric; null before any has been
     * shown.
     */
    private static PopupWindow latestPopup(Application app) {
        return shadowOf(app).getLatestPopupWindow();
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    /**
     * The first recorded request to the settings path, whatever its method; null until one
     * arrives.
     */
    private static StationServer.Request settingsUpload() {
        return station.server().getRequests().stream()
                .filter(r -> r.path.equals("/android/push/settings.json")).findFirst().orElse(null);
    }

    @Test
    public void pushQuestionShowsOnceAndYesTurnsOnTheNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the token is stored before the activity is built; it
        // returns as the upload's token parameter, which is why the query begins with
        // token=token-1.
        FCMUtil.Companion.sharedPreferences(app).edit().putString(FCMUtil.Companion.getPROPERTY_REG_ID(), "token-1").commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(Wait.until(() -> latestPopup(app) != null && latestPopup(app).isShowing()));
        PopupWindow help = latestPopup(app);
        TextView question = help.getContentView().findViewById(R.id.helpOverlayHelpText);
        assertEquals(app.getString(R.string.help_home_push_notifications), question.getText().toString());

        // Clearing the log here lets settingsUpload find only the upload caused by the yes tap.
        station.server().clearRequests();
        help.getContentView().findViewById(R.id.helpOverlayYesButton).performClick();

        assertTrue(Wait.until(() -> !help.isShowing() && settingsUpload() != null));
        StationServer.Request upload = settingsUpload();
        // The query is passed as the failure message so it is shown if the prefix check fails;
        // every listed topic is expected to be set to 1.
        assertTrue(upload.query, upload.query.startsWith("token=token-1&breaking=1&schools=1&promotions=1&nightmute=1&traffic=1"));
        assertTrue(new NotificationConfiguration().getStaumeldungen());

        // answered once: the page is marked seen (prefs Hilfe/HOME/PUSH) and not asked again
        assertFalse(new HelpConfiguration().getShowHelpForPage(EHelpCategory.HOME, EHelpPage.PUSH));

        // the start page comes back with nothing left to show: no new overlay, its fade-out ends quietly
        activity.getFragmentController().openSmartLink("smartlink://help");
        assertTrue(Wait.until(() -> content(activity) instanceof HelpOverviewFragment));
        activity.findViewById(R.id.fragment_menu_rl_ffhTitleLogoWrapper).performClick();
        assertTrue(Wait.until(() -> content(activity) instanceof TileFragment));
        // Runs the main looper two seconds ahead, so any delayed help or fade-out has finished
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same popup instance as before means no new popup was shown.
        assertSame(help, latestPopup(app));
    }
}
