/*
 * Opens the profile page through its smartlink, fills every profile field through the views,
 * presses send, and then reads a fresh ProfileConfiguration to check what was stored. The one test
 * uses the StationServerRule shared by the class. It relies on Wait.until to poll until the page's
 * views exist, because the smartlink opens the page only after the activity has been set up.
 */
package de.valbenix.radioapp.fragments.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

/** The profile page stores the entered profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * JUnit starts this once for the whole class, and every test in the class shares it.
     */
    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Sets the text directly on the EditText instead of typing it. It throws a ClassCastException
     * if the id belongs to another kind of view, and a NullPointerException if the view is not in
     * the layout.
     */
    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void savesTheProfile() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://profile-settings");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // The first-name field exists only once the profile fragment has been placed, so the
        // typing below must wait for it.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.editText_profile_vorname) != null));

        ((SalutationSpinner) activity.findViewById(R.id.salutation_spinner)).setSelectionFromProfileConfiguration(ProfileConfiguration.SALUTATION_FEMALE);
        type(activity, R.id.editText_profile_vorname, "Eva");
        type(activity, R.id.editText_profile_name, "Muster");
        type(activity, R.id.editText_profile_alter, "30");
        type(activity, R.id.editText_profile_postalcode, "35390");
        type(activity, R.id.editText_profile_wohnort, "Gießen");
        type(activity, R.id.editText_profile_email, "eva@example.org");
        type(activity, R.id.editText_profile_telefon, "0641 2");
        activity.findViewById(R.id.tv_profile_form_send_button).performClick();

        // This is checked without waiting, so the click must save the profile and raise the toast
        // before performClick returns.
        assertEquals(activity.getString(R.string.profile_saved), ShadowToast.getTextOfLatestToast());
        // A new instance is compared rather than the page's own state, so the values must have
        // reached the storage that this instance reads.
        ProfileConfiguration stored = new ProfileConfiguration();
        // The female salutation picked in the spinner is stored as the word "Frau".
        assertEquals("Frau", stored.getSalutation());
        assertEquals("Muster", stored.getName());
        assertEquals("30", stored.getAge());
        assertEquals("Gießen", stored.getCity());
        assertEquals("eva@example.org", stored.getEmail());
    }
}
