/*
 * Checks that a message typed on the contact page reaches the station together with the profile
 * stored beforehand, and that the page then shows the station's reply. The test stores a profile,
 * opens the page through a smartlink extra, fills the text field and taps the widget button. It
 * then finds the first request to the send path on the rule's server and compares its form fields.
 * Last, it waits until the reply bubble shows the expected entry of the reply array.
 */
package de.valbenix.radioapp.fragments.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.configuration.ProfileConfiguration;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stationserver.StationServer;

/** The contact page sends a typed message with the stored profile and shows the station's reply. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    /**
     * One station server serves every test of the class, so requests recorded by one test stay
     * visible to the next.
     */
    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    private static final String SEND_PATH = "/android/feedback/send";

    /** A tap on the widget's button, as the finger goes down and up. */
    static void tap(View button) {
        // Both events share one timestamp and land at (1,1), inside the button. A real touch
        // sequence, rather than performClick, reaches any handler that listens to touches instead
        // of clicks.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void sendsTheMessageWithTheStoredProfile() throws Exception {
        ProfileConfiguration profile = new ProfileConfiguration();
        profile.setSalutation(ProfileConfiguration.SALUTATION_MALE);
        profile.setFirstname("Max");
        profile.setName("Muster");
        profile.setEmail("max@example.org");
        profile.setPostalCode("34117");
        profile.setCity("Kassel");
        profile.store();
        // The activity opens the page named by the "smartlink" extra, so no navigation steps are
        // needed.
        Intent intent = new Intent().putExtra("smartlink", "smartlink://feedback");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // Wait.until returns false when the view never appears, and assertTrue then fails the
        // test.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.feedback_widget_editText) != null));

        EditText message = activity.findViewById(R.id.feedback_widget_editText);
        message.requestFocus();
        message.setText("Mehr Rock bitte");
        tap(activity.findViewById(R.id.feedback_widget_button));

        // The wait comes first because sending runs asynchronously; the lookup below would
        // otherwise find no match and fail on get().
        assertTrue(Wait.until(() -> station.server().getRequests().stream().anyMatch(r -> r.path.equals(SEND_PATH))));
        StationServer.Request post = station.server().getRequests().stream().filter(r -> r.path.equals(SEND_PATH)).findFirst().get();
        // Fields arrive form-encoded, so the spaces of the typed text read as '+'.
        assertEquals("Mehr+Rock+bitte", post.fields.get("message"));
        // The stored male salutation must arrive as "Herr", and the stored city as the "location"
        // field.
        assertEquals("Herr", post.fields.get("salutation"));
        assertEquals("Kassel", post.fields.get("location"));
        // The bubble is expected to show the second entry (index 1) of the reply array once the
        // message is sent.
        String reply = activity.getResources().getStringArray(R.array.feedback_widget_reply_feedback_page)[1];
        assertTrue(Wait.until(() -> reply.equals(((TextView) activity.findViewById(R.id.feedback_widget_feedback_bubble_textView)).getText().toString())));
    }
}
