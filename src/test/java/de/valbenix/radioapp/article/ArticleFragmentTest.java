package de.valbenix.radioapp.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.RadioApplication;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.util.SmartLink;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A news article opened by its smartlink shows its content elements, the additional news and the
 * regional slider, loaded from the station's API; its audio plays in the article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class ArticleFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /** The main screen, then the article of the smartlink, its list laid out. */
    private static RecyclerView openArticle() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        activity.getFragmentController().openSmartLink(SmartLink.parseString("smartlink://news?articleID=7&category=regio"));

        RecyclerView list = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            list = activity.findViewById(R.id.article_recyclerView);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 5) {
                break;
            }
        }
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 4000);
        return list;
    }

    @Test
    public void newsArticleShowsItsElementsAndTheAdditionalNews() throws Exception {
        RecyclerView list = openArticle();
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        assertTrue(texts.toString(), texts.contains("Neue Brücke eröffnet"));
        assertTrue(texts.toString(), texts.contains("Umleitung aufgehoben"));
        assertTrue(texts.toString(), texts.contains("Markt im Norden"));
        // The staggered gallery's pictures come with one request for their data.
        assertTrue(station.server().getRequests().stream()
                .anyMatch(r -> r.path.endsWith("gallery/meta.json") && "p1,p2".equals(r.fields.get("imageIds"))));
    }

    @Test
    public void articlesAudioPlaysWhenItsPictureIsTappedAndStopsOnTheNextTap() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        RecyclerView list = openArticle();
        View picture = list.findViewById(R.id.content_element_audio_imageWrapper);
        View audio = list.findContainingItemView(picture);
        SeekBar progress = audio.findViewById(R.id.content_element_audio_seekBar);

        picture.performClick();
        // playing: the row is marked and its bar spans the length of the report the player opened
        long end = System.currentTimeMillis() + 10000;
        while (!(audio.isActivated() && progress.getMax() == 60000) && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(audio.isActivated());
        assertEquals(60000, progress.getMax());

        picture.performClick();
        idle();
        assertFalse(audio.isActivated());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        Thread.sleep(50);
    }
}
