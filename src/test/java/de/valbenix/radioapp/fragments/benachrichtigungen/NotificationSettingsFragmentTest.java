/*
 * Opens the notification settings page through its smartlink and checks two ways out of it. The
 * first test stores a push registration token, toggles one switch and presses complete. It then
 * checks the query sent to the push settings endpoint, the stored setting and the return to the
 * tile page. The second test checks that the traffic explanation has a clickable span on its link
 * word and that clicking it opens the traffic settings page.
 */
package de.valbenix.radioapp.fragments.benachrichtigungen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.configuration.NotificationConfiguration;
import de.valbenix.radioapp.fragments.service.StaupilotFragment;
import de.valbenix.radioapp.fragments.tile.TileFragment;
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

/**
 * The notification settings page stores the switches and sends them to the push server; its
 * traffic explanation links to the traffic settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    @Test
    public void completeStoresTheSwitchesAndSendsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the token is stored before the activity reads it, and it
        // comes back as token=token-1 in the upload.
        FCMUtil.Companion.sharedPreferences(app).edit().putString(FCMUtil.Companion.getPROPERTY_REG_ID(), "token-1").commit();
        Intent intent = new Intent().putExtra("smartlink", "smartlink://notification-settings");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        assertTrue(Wait.until(() -> content(activity) instanceof NotificationSettingsFragment));
        // Drops the requests made while opening the page, so the search below finds only what
        // complete sends.
        station.server().clearRequests();

        // every category starts on; the user turns school closures off, then presses "complete"
        activity.findViewById(R.id.es_benachrichtigungen_schulausfaelle).performClick();
        activity.findViewById(R.id.tv_benachrichtigungen_complete).performClick();

        // Waits for both the upload and the switch back to the tile page, whichever comes first.
        assertTrue(Wait.until(() -> station.server().getRequests().stream().anyMatch(r -> r.path.equals("/android/push/settings.json"))
                && content(activity) instanceof TileFragment));
        StationServer.Request upload = station.server().getRequests().stream()
                .filter(r -> r.path.equals("/android/push/settings.json")).findFirst().get();
        // Only schools is 0, the one switch turned off, and roads carries no value.
        assertEquals("token=token-1&breaking=1&schools=0&promotions=1&nightmute=1&traffic=1&roads=", upload.query);
        // A fresh configuration reads the stored value, so the switch was persisted as well as
        // sent.
        assertFalse(new NotificationConfiguration().getSchulausfaelle());
    }

    @Test
    public void theTrafficExplanationLinksToTheTrafficSettings() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://notification-settings");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        assertTrue(Wait.until(() -> content(activity) instanceof NotificationSettingsFragment));

        TextView explanation = activity.findViewById(R.id.notification_trafficjam_explanation);
        Spanned text = (Spanned) explanation.getText();
        // The explanation is parsed markup, so no literal <u> tag survives in the text.
        assertFalse(text.toString().contains("<u>"));
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span covers exactly the link word.
        assertEquals("Verkehrseinstellungen", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Clicks the span as the TextView would, then waits until the traffic page shows its
        // street settings row.
        links[0].onClick(explanation);

        assertTrue(Wait.until(() -> content(activity) instanceof StaupilotFragment
                && activity.findViewById(R.id.rl_staupilot_config_streets) != null));
    }
}
