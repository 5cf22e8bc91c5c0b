/*
 * Opens MainActivity on the notification-mock link, types a title into the mock form and submits
 * it. The payload text view must list the parsed extras, and a notification with that title must
 * reach the NotificationManager shadow.
 */
package de.valbenix.radioapp.fragments.benachrichtigungen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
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

/** The push mock page turns its form into a push message and shows it as a notification. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedPushNotificationMockFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void submitShowsTheFormAsANotification() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://notification-mock");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        assertTrue(Wait.until(() -> activity.findViewById(R.id.button_PushNotificationMock_Submit) != null));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        ((EditText) activity.findViewById(R.id.editText_PushNotificationTitle)).setText("Probealarm");
        activity.findViewById(R.id.button_PushNotificationMock_Submit).performClick();

        TextView payload = activity.findViewById(R.id.textView_NotificationPayload);
        String parsed = payload.getText().toString();
        // The payload lists each extra as its name, padded to a fixed width, followed by =[value].
        // The sound flag reads true even though the test never set it.
        assertTrue(parsed, parsed.contains("EXTRA_TITLE          =[Probealarm]") && parsed.contains("EXTRA_SOUND          =[true]"));
        // the form's thumbnail host can't be reached: the controller retries it (12 s, 22 s), then shows the message without it
        boolean shown = false;
        // Each Wait.until ends on its own deadline, which may come before the retries finish. The
        // wait is therefore repeated up to six times and stops at the first notification carrying
        // the title.
        for (int i = 0; i < 6 && !shown; i++) {
            shown = Wait.until(() -> shadowOf(manager).getAllNotifications().stream()
                    .anyMatch(n -> "Probealarm".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        }
        // On failure, the message lists every notification posted.
        assertTrue(shadowOf(manager).getAllNotifications().toString(), shown);
    }
}
