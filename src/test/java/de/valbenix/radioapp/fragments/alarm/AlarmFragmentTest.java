package de.valbenix.radioapp.fragments.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.SplashScreen;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alarm page (smartlink alert): its banner, and alarms made, switched and deleted there. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /** The app from its launcher: the splash screen loads the station's data, then the main screen opens the link. */
    private static MainActivity startApp(String smartlink) throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).putExtra("smartlink", smartlink)).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(Wait.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().visible().get();
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    @Test
    public void alarmPageShowsTheStationsBanner() throws Exception {
        MainActivity activity = startApp("smartlink://alert");
        assertTrue(Wait.until(() -> content(activity) instanceof AlarmFragment));
        BannerFrameView banner = content(activity).getView().findViewById(R.id.banner_frame_view1);

        assertTrue(Wait.until(() -> banner.getVisibility() == View.VISIBLE && banner.getChildCount() == 1));
        assertEquals("http://127.0.0.1:18089/ads/banner.html", ((WebView) banner.getChildAt(0)).getUrl());
    }
}
