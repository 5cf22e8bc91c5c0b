/*
 * Opens the school closures page and waits until the list is filled and the form's submit button
 * has its click listener. It then checks the first region and school. Next it fills the report
 * form, submits it, and finds the POST that the station server received, comparing the form fields
 * as they were sent. Finally it waits until the form area shows the thanks text in place of the
 * inputs.
 */
package de.valbenix.radioapp.fragments.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import stationserver.StationServer;

/** The school closures page lists the closures by region and posts a closure reported in its form. */
@RunWith(RobolectricTestRunner.class)
public class SchulausfaelleFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * The path the report is posted to; it is used both to wait for the request and to pick that
     * request out.
     */
    private static final String REPORT_PATH = "/android/traffic/schools/report";

    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void listsTheClosuresAndPostsAReport() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://schulausfaelle");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();

        // The submit button exists before its listener is attached, and a click before the
        // listener is set would do nothing, so the wait checks for both.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.schulausfaelleSchool) != null
                && activity.findViewById(R.id.schulausfaelleFormSubmit).hasOnClickListeners()));
        assertEquals("NORDHESSEN", ((TextView) activity.findViewById(R.id.schulausfaelleRegionHeadline)).getText().toString());
        assertEquals("Goetheschule", ((TextView) activity.findViewById(R.id.schulausfaelleSchool)).getText().toString());

        type(activity, R.id.schulausfaelleFormNameOfSchool, "Schillerschule");
        type(activity, R.id.schulausfaelleFormCityOfSchool, "Gießen");
        type(activity, R.id.schulausfaelleFormTime, "heute");
        type(activity, R.id.schulausfaelleFormPhoneNumberOfSchool, "0641 1");
        type(activity, R.id.schulausfaelleFormNameOfUser, "Eva Muster");
        type(activity, R.id.schulausfaelleFormPhoneNumberOfUser, "0641 2");
        activity.findViewById(R.id.schulausfaelleFormSubmit).performClick();

        // The report is sent in the background, so the test waits for the request before reading
        // it.
        assertTrue(Wait.until(() -> station.server().getRequests().stream().anyMatch(r -> r.path.equals(REPORT_PATH))));
        // The wait above has already seen a matching request, so get() finds one.
        StationServer.Request post = station.server().getRequests().stream().filter(r -> r.path.equals(REPORT_PATH)).findFirst().get();
        assertEquals("POST", post.method);
        assertEquals("Schillerschule", post.fields.get("schulname"));
        // Fields are compared as sent, in URL form encoding. The typed "Gießen" arrives as its
        // UTF-8 percent-encoding, and the space in the user's name arrives as "+".
        assertEquals("Gie%C3%9Fen", post.fields.get("schulort"));
        assertEquals("Eva+Muster", post.fields.get("namemelder"));
        // The school email field was left empty, yet it is still sent, with an empty value.
        assertEquals("", post.fields.get("emailschule"));
        // the form gives way to the thanks
        assertTrue(Wait.until(() -> activity.getString(R.string.verkehr_schulausfaelle_form_submit_success).equals(
                ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.include_schulausfaelle_form_input_wrapper)).getChildAt(0)).getText().toString())));
    }
}
