package de.valbenix.radioapp.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.configuration.HelpConfiguration;
import de.valbenix.radioapp.configuration.HelpConfiguration.EHelpCategory;
import de.valbenix.radioapp.configuration.HelpConfiguration.EHelpPage;
import de.valbenix.radioapp.configuration.NotificationConfiguration;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.util.FCMUtil;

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

    private static PopupWindow latestPopup(Application app) {
        return shadowOf(app).getLatestPopupWindow();
    }

    private static StationServer.Request settingsUpload() {
        return station.server().getRequests().stream()
                .filter(r -> r.path.equals("/android/push/settings.json")).findFirst().orElse(null);
    }

    @Test
    public void pushQuestionShowsOnceAndYesTurnsOnTheNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FCMUtil.Companion.sharedPreferences(app).edit().putString(FCMUtil.Companion.getPROPERTY_REG_ID(), "token-1").commit();

        Robolectric.buildActivity(MainActivity.class).setup().visible();
        assertTrue(Wait.until(() -> latestPopup(app) != null && latestPopup(app).isShowing()));
        PopupWindow help = latestPopup(app);
        TextView question = help.getContentView().findViewById(R.id.helpOverlayHelpText);
        assertEquals(app.getString(R.string.help_home_push_notifications), question.getText().toString());

        station.server().clearRequests();
        help.getContentView().findViewById(R.id.helpOverlayYesButton).performClick();

        assertTrue(Wait.until(() -> !help.isShowing() && settingsUpload() != null));
        StationServer.Request upload = settingsUpload();
        assertTrue(upload.query, upload.query.startsWith("token=token-1&breaking=1&schools=1&promotions=1&nightmute=1&traffic=1"));
        assertTrue(new NotificationConfiguration().getStaumeldungen());

        // answered once: the page is marked seen (prefs Hilfe/HOME/PUSH) and not asked again
        assertFalse(new HelpConfiguration().getShowHelpForPage(EHelpCategory.HOME, EHelpPage.PUSH));
    }
}
