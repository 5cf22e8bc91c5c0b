/*
 * Opens the first teaser's web page on the main screen and takes the object the page has as
 * galjsAndroid, then calls its methods as the page's script would. Replies are JSON strings
 * compared whole, so key order and spacing matter. Play and stop reach the audio service as
 * started-service intents, which the test reads in order.
 */
package de.valbenix.radioapp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.ellefen.app.android.radio.R;
import de.ralnelin.audio.AudioService;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.fragments.WebViewFragment;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.web.javascript.AppJavascriptInterface;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page opened in the app talks to the app through the object galjsAndroid: it reads the
 * channels and the radio's state, starts and stops a channel, and stores and reads the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJavascriptInterfaceTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void pageReadsTheChannelsPlaysOneAndKeepsTheProfile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewGroup teasers = activity.findViewById(R.id.teaserGridlayout);
        assertTrue(Wait.until(() -> teasers.getChildCount() > 0));
        teasers.getChildAt(0).performClick();
        assertTrue(Wait.until(() -> content(activity) instanceof WebViewFragment));
        WebView webView = content(activity).getView().findViewById(R.id.webView);
        // The interface is fetched from the WebView's shadow under the name the page uses for it.
        AppJavascriptInterface page = (AppJavascriptInterface) shadowOf(webView).getJavascriptInterface("galjsAndroid");

        // the station's channel list (the bundled one names the live channel "live")
        assertTrue(Wait.until(() -> String.valueOf(page.getChannelList()).startsWith("[{\"id\":\"1\",\"name\":\"Live\"")));

        Application app = activity.getApplication();
        // Drains the services the start page started, so the reads below see only what play and
        // stop caused.
        while (shadowOf(app).getNextStartedService() != null) {
            // skip what the start page started
        }
        assertTrue(page.play("ffhtop40"));
        // The status changes only after the play request has been handled, so the test polls it.
        assertTrue(Wait.until(() -> "{\"playing\":true,\"channel\":\"ffhtop40\"}".equals(page.getRadioStatus())));
        // play sends player.stop first and player.play after it, so the two intents arrive in that
        // order.
        assertEquals("player.stop", shadowOf(app).getNextStartedService().getAction());
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals("player.play", play.getAction());

        assertTrue(page.stop());
        assertTrue(Wait.until(() -> "{\"playing\":false,\"channel\":\"ffhtop40\"}".equals(page.getRadioStatus())));
        assertEquals("player.stop", shadowOf(app).getNextStartedService().getAction());

        // setProfile takes a JSON object, and getProfile gives it back with the same keys in the
        // same order, with a JSON null kept as null.
        assertTrue(page.setProfile("{\"salutation\":\"Frau\",\"firstname\":\"Anna\",\"name\":\"Muster\","
                + "\"birthdate\":\"24.12.1990\",\"postalcode\":\"60311\",\"email\":\"anna@example.org\","
                + "\"phone\":null,\"location\":\"Frankfurt\"}"));
        assertEquals("{\"salutation\":\"Frau\",\"firstname\":\"Anna\",\"name\":\"Muster\",\"birthdate\":\"24.12.1990\","
                + "\"postalcode\":\"60311\",\"email\":\"anna@example.org\",\"phone\":null,\"location\":\"Frankfurt\"}",
                page.getProfile());
    }

    /**
     * The fragment now in the content frame, or null if there is none.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }
}
