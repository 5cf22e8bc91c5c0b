/*
 * Drives the speed camera page end to end through a deep link and the class's station server. It
 * waits for the region headline and feedback box, types a report, taps send, fills the profile
 * form that then appears, and checks the posted report fields and the reply bubble. The report()
 * helper reads the server's recorded requests, so it stays null until the app has posted, and the
 * test polls it with Wait.until.
 */
package de.valbenix.radioapp.fragments.verkehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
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

import stationserver.StationServer;

/**
 * The speed camera page lists the cameras by region; a report typed into its feedback widget asks
 * for the reporter's details once, then is posted to the page's report address and answered.
 */
@RunWith(RobolectricTestRunner.class)
public class BlitzerFragmentTest {

    /**
     * One server rule for the whole class, which the helpers reach through station.server().
     */
    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Returns the first POST to the report path among the recorded requests, or null while none
     * has arrived; requests to other paths or with other methods are ignored.
     */
    private static StationServer.Request report() {
        return station.server().getRequests().stream()
                .filter(r -> r.method.equals("POST") && r.path.equals("/android/traffic/speedcameras/report")).findFirst().orElse(null);
    }

    /**
     * Sends a down event and then an up event at point (1, 1) through dispatchTouchEvent, so the
     * view's own touch handling sees a press, which performClick would bypass; both events share
     * one down time, and each is recycled after dispatch.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, 1, 1, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void aReportIsPostedWithTheReportersDetails() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://blitzer");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // Waits until the region list has rendered its headline and the feedback box is visible
        // before anything is typed.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.hessenblitzerHeadline) != null
                && activity.findViewById(R.id.feedback_widget_editText).isShown()));
        assertEquals("NORD", ((TextView) activity.findViewById(R.id.hessenblitzerHeadline)).getText().toString());

        EditText message = activity.findViewById(R.id.feedback_widget_editText);
        message.requestFocus();
        message.setText("Blitzer in der Talstraße");
        tap(activity.findViewById(R.id.feedback_widget_button));

        // no profile stored yet: the form asks for the required details
        View form = activity.findViewById(R.id.feedback_form_container);
        assertTrue(Wait.until(() -> form.findViewById(R.id.tv_profile_form_send_button).isShown()));
        ((Spinner) form.findViewById(R.id.salutation_spinner)).setSelection(2);
        ((EditText) form.findViewById(R.id.editTextFirstname)).setText("Eva");
        ((EditText) form.findViewById(R.id.editTextLastname)).setText("Muster");
        ((EditText) form.findViewById(R.id.editTextEmail)).setText("eva@example.org");
        ((EditText) form.findViewById(R.id.editTextPostalcode)).setText("12345");
        ((EditText) form.findViewById(R.id.editTextLocation)).setText("Nordstadt");
        form.findViewById(R.id.tv_profile_form_send_button).performClick();

        assertTrue(Wait.until(() -> report() != null
                && activity.findViewById(R.id.feedback_widget_feedback_bubble_wrapper).isShown()));
        // The message arrives form-encoded: spaces become '+' and ß becomes its UTF-8 bytes
        // %C3%9F, so "Blitzer in der Talstraße" reads as shown.
        assertEquals("Blitzer+in+der+Talstra%C3%9Fe", report().fields.get("message"));
        // Spinner position 2 is expected to post as "Frau", and the name field carries the last
        // name only.
        assertEquals("Frau", report().fields.get("salutation"));
        assertEquals("Muster", report().fields.get("name"));
        // The expected reply is entry 1 of the page's reply string array, not a value sent by the
        // server.
        assertEquals(activity.getResources().getStringArray(R.array.feedback_widget_reply_blitzer_page)[1],
                ((TextView) activity.findViewById(R.id.feedback_widget_feedback_bubble_textView)).getText().toString());
    }
}
