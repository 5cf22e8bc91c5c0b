package de.garmemex.hitradioffh;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hitradioffh module on its own class path: its manifest, the library resources its code
 * names through its R class, and the part of its code that builds today.
 */
@RunWith(RobolectricTestRunner.class)
public class HitradioffhModuleTest {

    @Test
    public void appRunsUnderTheApplicationIdItsActionsAndProviderAreNamedAfter() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("de.ellefen.app.android.radio.hitradioffh", app.getPackageName());
        // the notification actions name the ExoPlayer UI strings through the module's R
        assertEquals("Next", app.getString(R.string.exo_controls_next_description));
    }
}
