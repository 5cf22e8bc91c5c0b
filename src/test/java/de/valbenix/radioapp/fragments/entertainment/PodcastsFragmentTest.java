/*
 * Checks the podcast list and a podcast's detail page, both opened by smartlinks through
 * MainActivity's fragment controller. Views are found by their visible text anywhere in the
 * window. The first test taps a podcast and waits for its detail page and episodes. The second
 * fakes media playback to record which source is played and how long it is.
 */
package de.valbenix.radioapp.fragments.entertainment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.RadioApplication;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The podcast page lists the station's podcasts; a podcast's page shows its episodes, each of
 * which plays in its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class PodcastsFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void listShowsThePodcastsWhichOpenTheirPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        activity.getFragmentController().openSmartLink(SmartLink.parseString("smartlink://podcasts"));
        assertTrue(Wait.until(() -> find(activity, "Comedy am Abend") != null));
        View podcast = find(activity, "Morgenshow zum Nachhören");
        // The title text sits inside the tappable item, so the loop walks up the parents to the
        // first view with a click listener, which is what a tap on the row reaches.
        while (!podcast.hasOnClickListeners()) {
            podcast = (View) podcast.getParent();
        }
        podcast.performClick();
        assertTrue(Wait.until(() -> content(activity) instanceof PodcastDetailFragment
                && find(activity, "Folge 1: Der erste Schnee") != null));
    }

    @Test
    public void episodePlaysInItsRow() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Records every data source the player is given and reports each one as 90000 ms long,
        // with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(90000, 0);
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The articleID parameter opens the page for article id 21 directly instead of going
        // through the list.
        activity.getFragmentController().openSmartLink(SmartLink.parseString("smartlink://podcasts?articleID=21"));
        assertTrue(Wait.until(() -> find(activity, "Folge 2: Der Weihnachtsmarkt") != null));
        View row = find(activity, "Folge 2: Der Weihnachtsmarkt");
        // Climbs from the episode title to the row view that holds the play image wrapper.
        while (row.findViewById(R.id.layout2_news_anhoeren_imageWrapper) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.layout2_news_anhoeren_imageWrapper).performClick();

        SeekBar position = row.findViewById(R.id.layout2_news_anhoeren_seekBar);
        // The seek bar's maximum reaching 90000 shows that the reported duration reached the row.
        assertTrue(Wait.until(() -> position.getMax() == 90000));
        // Exactly one source was played: the episode's audio file on the station server.
        assertEquals(List.of(DataSource.toDataSource(station.server().getBaseUrl() + "audio/folge2.mp3")), played);
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    private static TextView find(MainActivity activity, String text) {
        // Searches the whole window from its decor view for a TextView with this text, so the
        // tests don't depend on which fragment holds it.
        return Texts.find(activity.getWindow().getDecorView(), text);
    }
}
