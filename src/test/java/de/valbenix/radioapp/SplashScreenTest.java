package de.valbenix.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash screen loads the app data from the station server, then starts the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void loadsTheAppDataThenStartsTheMainScreenWithTheSmartlink() throws Exception {
        BaseSplashScreen.forceInitializationOnNextStart(); // as a new process: an earlier test's splash screen loaded the data
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("smartlink", "smartlink://weather");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();

        final Intent[] next = new Intent[1];
        assertTrue(Wait.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("smartlink://weather", next[0].getStringExtra("smartlink"));
        List<String> paths = station.server().getRequests().stream().map(r -> r.path).collect(Collectors.toList());
        assertTrue(paths.toString(), paths.contains("/android/ivw.json"));
        assertTrue(paths.toString(), paths.contains("/android/menu.json"));
        // the server's menu replaces the one from the asset
        assertEquals("menu-2", ((BaseApplication) RuntimeEnvironment.getApplication()).getMenuResponse().getHash());
    }
}
