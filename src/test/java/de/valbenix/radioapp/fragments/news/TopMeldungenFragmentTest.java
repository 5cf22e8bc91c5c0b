/*
 * Checks that the news overview shows top news, sport and regional news from the station. The test
 * opens the page through the fragment controller after a first idle. It then polls the texts
 * inside the page's scroll container until the sport headline appears or 10 s pass. After that,
 * one headline from each part must be present.
 */
package de.valbenix.radioapp.fragments.news;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.RadioApplication;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.Texts;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.util.SmartLink;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The news overview shows the top news, the news to hear, sport and the regional slider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class TopMeldungenFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void showsTopNewsSportAndRegionalNews() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Lets the start page settle before another page is opened on top of it.
        idle();
        activity.getFragmentController().openSmartLink(SmartLink.parseString("smartlink://topnews"));

        List<String> texts = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // The loop ends on the sport headline. The other two headlines are asserted after it, with
        // the texts of the last round.
        while (System.currentTimeMillis() < end && !texts.contains("Heimsieg")) {
            idle();
            texts.clear();
            // Only the page's scroll container is searched, so texts elsewhere in the window do
            // not count. Until the page exists, the container is null and the round collects
            // nothing.
            View content = activity.findViewById(R.id.fragment_news_topmeldungen_sv_globalContainer);
            if (content != null) {
                texts.addAll(Texts.of(content));
            }
        }
        assertNotNull(activity.findViewById(R.id.topmeldungenWrapper));
        assertTrue(texts.toString(), texts.contains("Neue Brücke eröffnet"));
        assertTrue(texts.toString(), texts.contains("Heimsieg"));
        assertTrue(texts.toString(), texts.contains("Markt im Norden"));
    }

    private static void idle() throws InterruptedException {
        // Runs 250 ms of simulated main-looper time, then sleeps 50 ms so work on other threads
        // can reach the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Thread.sleep(50);
    }
}
