/*
 * Checks that each news list page shows an item expected from the station's data. On the regional
 * and topic pages, a tapped item must open its page or article. The open helper starts the
 * activity, opens the smartlink through the fragment controller and polls all texts of the window
 * until the expected one appears. The tap helper clicks the clickable view around a text, and idle
 * moves the main looper forward between polls.
 */
package de.valbenix.radioapp.fragments.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.RadioApplication;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.Texts;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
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
 * The news list pages (sport, regional news and a region's page, magazine, topics) show the lists
 * the station delivers; a tapped topic opens its article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class NewsListPagesTest {
    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void sportListsTheSportNews() throws Exception {
        open("smartlink://sport", "Auswärtsspiel");
    }

    @Test
    public void regionalPageListsTheRegionsWhichOpenTheirPage() throws Exception {
        // Each test starts its own activity. The station server is shared across the class through
        // the rule above.
        MainActivity activity = open("smartlink://hessen", "Markt im Norden");
        tap(activity, "Markt im Norden");
        assertTrue(Wait.until(() -> Texts.find(activity.getWindow().getDecorView(), "Neuer Radweg an der Fulda") != null));
    }

    @Test
    public void topicPageListsItsTopicsWhichOpenTheirArticle() throws Exception {
        MainActivity activity = open("smartlink://hitnews", "Neues Album der Band");
        tap(activity, "Neues Album der Band");
        // the article laid out in full, its additional topics below the screen
        assertTrue(Wait.until(() -> {
            View article = activity.findViewById(R.id.article_recyclerView);
            if (article == null) {
                return false;
            }
            article.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            article.layout(0, 0, 360, 6000);
            return Texts.find(article, "Zehn neue Lieder, im Frühjahr geht die Band damit auf Tour.") != null
                    && Texts.find(article, "Konzert im Stadtpark") != null;
        }));
    }

    @Test
    public void magazineListsItsTopics() throws Exception {
        open("smartlink://magazin", "Ausflugstipp");
    }

    private MainActivity open(String link, String expected) throws Exception {
        // No smartlink extra is passed here. The page is opened afterwards through the fragment
        // controller, once the first idle has let the start page settle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        activity.getFragmentController().openSmartLink(SmartLink.parseString(link));
        List<String> texts = new ArrayList<>();
        // A wall-clock limit of 10 s bounds the polling. Each round collects the texts afresh, so
        // texts that disappeared are not kept.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !texts.contains(expected)) {
            idle();
            texts.clear();
            texts.addAll(Texts.of(activity.getWindow().getDecorView()));
        }
        // When the text never appears, the failure message lists every text seen in the last
        // round.
        assertTrue(texts.toString(), texts.contains(expected));
        return activity;
    }

    /** Taps the list item showing the text. */
    private static void tap(MainActivity activity, String text) {
        // Climbs from the view showing the text to the nearest ancestor with a click listener,
        // because the text itself is usually not the clickable row.
        View item = Texts.find(activity.getWindow().getDecorView(), text);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    private static void idle() throws InterruptedException {
        // Advances the main looper by 250 ms of simulated time, which runs posted work and timers.
        // The short real sleep gives work on other threads, such as server responses, time to
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Thread.sleep(50);
    }
}
