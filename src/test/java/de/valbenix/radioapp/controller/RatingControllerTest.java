/*
 * Tests the rating prompt on MainActivity. A page-view count of 50 is set through
 * RatingConfiguration before the activity is built; two pages are then opened by smartlink, and
 * the dialog must appear only on the second. Each test taps one of the dialog's buttons and checks
 * through a new RatingConfiguration what was stored: either the count reset with prompts still
 * enabled, or a store intent started and prompts switched off.
 */
package de.valbenix.radioapp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.configuration.RatingConfiguration;
import de.valbenix.radioapp.fragments.help.HelpOverviewFragment;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rating prompt: the main screen counts the pages opened; past 50, on a page two deep, it asks
 * for a rating. "Später" starts the count again; "Jetzt bewerten" opens the store and asks no more.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingControllerTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Returns the fragment now shown in the content container, which tells whether a smartlink has
     * opened.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    /** 50 pages counted before; the 51st page, one deep, brings no prompt, the 52nd, two deep, does. */
    private static AlertDialog promptAfterTwoPages(MainActivity activity) throws InterruptedException {
        // The help page is one level deep: it raises the count past 50 but must not bring the
        // prompt.
        activity.getFragmentController().openSmartLink("smartlink://help");
        assertTrue(Wait.until(() -> content(activity) instanceof HelpOverviewFragment));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Notification settings is the second page opened and the first one two levels deep, so
        // the prompt appears here.
        activity.getFragmentController().openSmartLink("smartlink://notification-settings");
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("App bewerten", shadowOf(prompt).getTitle().toString());
        return prompt;
    }

    private static MainActivity mainScreenAfter50Pages() {
        // The count is stored before the activity is built, so the main screen starts counting
        // from 50.
        new RatingConfiguration().updatePageViewCount(50);
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @Test
    public void laterStartsTheCountAgain() throws Exception {
        AlertDialog prompt = promptAfterTwoPages(mainScreenAfter50Pages());

        // The neutral button is "Später".
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling runs the click's handlers before the stored state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prompt.isShowing());
        // The count is back to 0, and the prompt stays enabled.
        assertEquals(0, new RatingConfiguration().getPageViewCount());
        assertTrue(new RatingConfiguration().isRatingEnabled());
    }

    @Test
    public void rateNowOpensTheStoreAndSwitchesThePromptOff() throws Exception {
        MainActivity activity = mainScreenAfter50Pages();
        AlertDialog prompt = promptAfterTwoPages(activity);

        // The positive button is "Jetzt bewerten".
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened at the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(prompt.isShowing());
        // After rating, the prompt is switched off.
        assertFalse(new RatingConfiguration().isRatingEnabled());
    }
}
