/*
 * Starts the app the way the launcher does, through the splash screen, against the class-wide
 * station server. ShadowNoFillInterstitialAd records each ad unit that is requested. The tests
 * check which ad units are asked for and that the app carries on: from the splash screen to the
 * main screen, and from the imprint page back to the start page.
 */
package de.valbenix.radioapp.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.BaseSplashScreen;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.SplashScreen;
import de.valbenix.radioapp.fragments.impressum.ImpressumFragment;
import de.valbenix.radioapp.fragments.tile.TileFragment;
import de.valbenix.radioapp.testing.ShadowNoFillInterstitialAd;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import java.util.Collections;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The interstitials of the station's ad configuration, at the app's start (category appstart) and
 * on going back from the imprint page: the ad server has none to give (no fill), and the app goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * The recorded ad units are kept in a static list across tests, so they are cleared before
     * each one.
     */
    @Before
    public void forgetTheAdUnitsAskedForBefore() {
        ShadowNoFillInterstitialAd.requestedAdUnits().clear();
    }

    /** The launcher as a new process starts it: the splash screen loads the station's data; returns what it starts next. */
    private static Intent splashScreen(Intent launch) throws InterruptedException {
        // Forces the splash screen to load the data again, since an earlier test may already have
        // done so.
        BaseSplashScreen.forceInitializationOnNextStart();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled.
        assertTrue(Wait.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        return next[0];
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    @Test
    public void noStartInterstitialLeadsOnToTheMainScreen() throws Exception {
        Intent next = splashScreen(new Intent(Intent.ACTION_MAIN));

        // Exactly one ad unit, the appstart one, is requested during start-up.
        assertEquals(Collections.singletonList("/1/appstart"), ShadowNoFillInterstitialAd.requestedAdUnits());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noBackInterstitialLeadsBackToThePreviousPage() throws Exception {
        Intent next = splashScreen(new Intent(Intent.ACTION_MAIN).putExtra("smartlink", "smartlink://impress"));
        // The main screen is built from the intent the splash screen started, so it carries the
        // smartlink along.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        assertTrue(Wait.until(() -> content(activity) instanceof ImpressumFragment
                && ShadowNoFillInterstitialAd.requestedAdUnits().contains("/1/impressum")));

        // Going back from the imprint page must still land on the start page even though no
        // interstitial was delivered.
        activity.onBackPressed();

        assertTrue(Wait.until(() -> content(activity) instanceof TileFragment));
    }
}
