/*
 * Brings the main screen to its first web page and feeds URLs straight to that page's
 * WebViewClient, then reads the activities the main screen started, in order. Each
 * shouldOverrideUrlLoading call must return true, which means the app took the link and the
 * WebView did not load it. The station server rule runs once for the whole class and serves the
 * start page and its teasers.
 */
package de.valbenix.radioapp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.fragments.WebViewFragment;
import de.valbenix.radioapp.fragments.benachrichtigungen.NotificationSettingsFragment;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.web.ContentWebViewClient;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Links tapped in a page of the app: phone numbers dial, mail addresses write, marked links and
 * links in content texts open outside, app links open their page in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLinkUtilTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void linksInAPageDialWriteLeaveTheAppOrOpenTheirPageInTheApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewGroup teasers = activity.findViewById(R.id.teaserGridlayout);
        // The teaser grid fills only after the station data has loaded in the background, so the
        // test waits before it clicks the first teaser.
        assertTrue(Wait.until(() -> teasers.getChildCount() > 0));
        teasers.getChildAt(0).performClick();
        assertTrue(Wait.until(() -> content(activity) instanceof WebViewFragment));
        WebView webView = content(activity).getView().findViewById(R.id.webView);
        WebViewClient links = shadowOf(webView).getWebViewClient();
        // Empties the queue of started activities, so that each getNextStartedActivity below
        // returns the intent of the link just tapped.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // skip what the start page started
        }

        assertTrue(links.shouldOverrideUrlLoading(webView, "tel:0691234567"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0691234567", dial.getDataString());

        assertTrue(links.shouldOverrideUrlLoading(webView, "mailto:studio@example.org?subject=Gruss"));
        // The mailto link starts a wrapping intent whose EXTRA_INTENT holds the send intent, with
        // the address as a one-element array and the subject taken from the query.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"studio@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Gruss", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(links.shouldOverrideUrlLoading(webView, "https://example.org/?newWindowFromApp=true"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.org/?newWindowFromApp=true", external.getDataString());

        // a link in a content text's web view is handed to the main screen, which opens it outside
        new ContentWebViewClient().shouldOverrideUrlLoading(new WebView(activity), "https://example.org/programm");
        // The hand-off runs only once the looper turns, so the test polls with peek, which leaves
        // the intent in the queue for the read below.
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals("https://example.org/programm", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(links.shouldOverrideUrlLoading(webView, "smartlink://notification-settings"));
        // The smartlink opens its page in the content frame rather than outside the app, and the
        // fragment shows only after its transaction has run.
        assertTrue(Wait.until(() -> content(activity) instanceof NotificationSettingsFragment));
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }
}
