/*
 * Checks the song-wish page when no profile is stored. The wish is typed and sent with a touch tap
 * on the widget button. Because no profile exists, the profile form then shows. The test fills the
 * form, sets the salutation through the spinner and presses the form's send button. After that the
 * wish and the profile fields must arrive at the wish send path in a single request.
 */
package de.valbenix.radioapp.fragments.music;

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
import de.valbenix.radioapp.view.SalutationSpinner;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stationserver.StationServer;

/** A song wish from someone without a stored profile asks for the profile, then posts wish and profile. */
@RunWith(RobolectricTestRunner.class)
public class HitWuenschenFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * The first request to this path is the one the assertions inspect.
     */
    private static final String SEND_PATH = "/android/music/wish/send";

    /**
     * Sets the text directly on the field with that id. The cast fails if the id belongs to
     * something other than an EditText.
     */
    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void asksForTheProfileThenPostsTheWish() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://wunschhit");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // The teaser text is filled in asynchronously, so the wait checks for a non-empty text
        // before the prefix is compared.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.teaserContentTextView) != null
                && ((TextView) activity.findViewById(R.id.teaserContentTextView)).length() > 0));
        assertTrue(((TextView) activity.findViewById(R.id.teaserContentTextView)).getText().toString().startsWith("Wünsch dir deinen Song"));

        EditText wish = activity.findViewById(R.id.feedback_widget_editText);
        wish.requestFocus();
        wish.setText("Sommerlied für Oma");
        View button = activity.findViewById(R.id.feedback_widget_button);
        // Dispatches a down and an up touch at (1,1) with one timestamp, as a finger would,
        // instead of calling performClick.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        // no profile stored: the form asks for it
        assertTrue(Wait.until(() -> activity.findViewById(R.id.editTextFirstname).isShown()));
        ((SalutationSpinner) activity.findViewById(R.id.salutation_spinner)).setSelectionFromProfileConfiguration(ProfileConfiguration.SALUTATION_FEMALE);
        type(activity, R.id.editTextFirstname, "Eva");
        type(activity, R.id.editTextLastname, "Muster");
        type(activity, R.id.editTextEmail, "eva@example.org");
        type(activity, R.id.editTextPostalcode, "35390");
        type(activity, R.id.editTextLocation, "Gießen");
        // The form's send button submits the wish together with the profile just entered.
        activity.findViewById(R.id.tv_profile_form_send_button).performClick();

        assertTrue(Wait.until(() -> station.server().getRequests().stream().anyMatch(r -> r.path.equals(SEND_PATH))));
        StationServer.Request post = station.server().getRequests().stream().filter(r -> r.path.equals(SEND_PATH)).findFirst().get();
        // Form encoding turns spaces into '+', and the non-ASCII letters into their
        // percent-encoded UTF-8 bytes, as in "für".
        assertEquals("Sommerlied+f%C3%BCr+Oma", post.fields.get("message"));
        assertEquals("Eva", post.fields.get("firstname"));
        // "Gießen" arrives with ß percent-encoded as its two UTF-8 bytes.
        assertEquals("Gie%C3%9Fen", post.fields.get("location"));
    }
}
