package de.valbenix.radioapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.ellefen.app.android.radio.BuildConfig;
import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.fragments.tile.TileFragment;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page teaser of the start page opens its page in the app; back walks the page's history first. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    @Test
    public void teaserOpensItsPageAndBackGoesThroughThePageHistoryFirst() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewGroup teasers = activity.findViewById(R.id.teaserGridlayout);
        assertTrue(Wait.until(() -> teasers.getChildCount() > 0));

        teasers.getChildAt(0).performClick();

        assertTrue(Wait.until(() -> content(activity) instanceof WebViewFragment));
        Fragment page = content(activity);
        WebView webView = page.getView().findViewById(R.id.webView);
        String teaserPage = shadowOf(webView).getLastLoadedUrl();
        assertTrue(teaserPage, teaserPage.endsWith("/pages/mitmachen.html"));

        // a plain link in the page is left to the WebView, which follows it (Robolectric's WebView
        // keeps no history of its own: the two pages are entered as the WebView would)
        String linked = BuildConfig.BASE_URL + "pages/mitmachen.html?seite=2";
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, linked));
        shadowOf(webView).pushEntryToHistory(teaserPage);
        shadowOf(webView).pushEntryToHistory(linked);

        activity.onBackPressed();
        assertTrue(Wait.until(() -> teaserPage.equals(webView.getUrl())));
        assertSame(page, content(activity));

        activity.onBackPressed();
        assertTrue(Wait.until(() -> content(activity) instanceof TileFragment));
    }
}
