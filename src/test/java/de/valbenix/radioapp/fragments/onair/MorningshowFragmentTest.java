/*
 * Checks the Morningshow page in two layouts. The phone test checks the topic list, the
 * description's exact lines and that topics, description and content wrapper share one width. It
 * then opens a topic as an article. The tablet-landscape test, run with screen qualifiers, expects
 * only the first topic in the main column. There the further topics sit under a side-column title,
 * and the description's time line sits in the static content block. The open helper waits for the
 * filled page in both tests.
 */
package de.valbenix.radioapp.fragments.onair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.article.ArticleFragment;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Texts;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The Morningshow page shows its gallery, its topics and the show's description: on a phone the
 * description below the topics at full width, on a tablet in landscape beside the further topics.
 */
@RunWith(RobolectricTestRunner.class)
public class MorningshowFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Both tests start through this helper, so their assertions run only once the gallery
     * container is shown.
     */
    private static MainActivity open() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://morningshow");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // the gallery shows once the page is filled; the description comes with it
        assertTrue(Wait.until(() -> content(activity) instanceof MorningshowFragment
                && activity.findViewById(R.id.news_base_hessen_pager_container).isShown()));
        return activity;
    }

    /**
     * The page currently shown in the activity's content slot.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    @Test
    public void showsTopicsAndDescriptionOnAPhoneAndOpensATopic() throws Exception {
        MainActivity activity = open();
        View topics = activity.findViewById(R.id.newsBaseWrapper);
        View description = activity.findViewById(R.id.secondContentWrapper);

        // Only containment is checked for the topics, so extra topics do not fail the test.
        assertTrue(Texts.of(topics).containsAll(List.of("Der Wecker-Anruf", "Die Frage des Tages")));
        // The description must consist of exactly these three texts in this order.
        assertEquals(List.of("DIE MORNINGSHOW", "JEDEN MORGEN VON 5 BIS 10 UHR", "Musik, Verkehr und gute Laune für den Start in den Tag."),
                Texts.of(description));
        // Equal widths mean the description spans the full width below the topics instead of
        // sitting beside them.
        assertEquals(topics.getWidth(), description.getWidth());
        assertEquals(topics.getWidth(), activity.findViewById(R.id.fragment_news_base_content_wrapper).getWidth());

        ((ViewGroup) topics).getChildAt(1).performClick();
        assertTrue(Wait.until(() -> content(activity) instanceof ArticleFragment));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void showsTheDescriptionBesideTheFurtherTopicsOnATabletInLandscape() throws Exception {
        MainActivity activity = open();

        // the first topic in the main column, the others under the side column's title
        assertTrue(Texts.of(activity.findViewById(R.id.newsBaseWrapper)).contains("Der Wecker-Anruf"));
        // The "MEHR MORNINGSHOW" title and the second topic must both appear in the side column.
        assertTrue(Texts.of(activity.findViewById(R.id.secondContentWrapper)).containsAll(List.of("MEHR MORNINGSHOW", "Die Frage des Tages")));
        assertTrue(Texts.of(activity.findViewById(R.id.ll_static_content)).contains("JEDEN MORGEN VON 5 BIS 10 UHR"));
    }
}
