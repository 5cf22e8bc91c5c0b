/*
 * Checks that the Top 40 page shows the current chart, loads another chart week chosen in the
 * spinner, and starts a song's hook when its play icon is tapped. The test waits on the first
 * row's artist and on the chart's slide-in, selects the second spinner entry and checks the week
 * request. It then taps the hook icon of the first row and waits until that icon switches to the
 * pause drawable.
 */
package de.valbenix.radioapp.fragments.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Top 40 page shows the chart of the week, switches to another week and plays a song's hook. */
@RunWith(RobolectricTestRunner.class)
public class Top40FragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Returns null while the list is missing or empty, so a polling wait can ask before the chart
     * has loaded.
     */
    private static String firstArtist(MainActivity activity) {
        ListView songs = activity.findViewById(R.id.listView_musik_top40_songs);
        View row = songs != null && songs.getChildCount() > 0 ? songs.getChildAt(0) : null;
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_musik_top40_listitem_artist)).getText().toString();
    }

    @Test
    public void showsTheChartSwitchesTheWeekAndPlaysTheHook() throws Exception {
        // Robolectric's media player needs known media for any source it is given. Here every
        // source has a length of 5000 ms and no preparation delay, so a hook can start playing at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = new Intent().putExtra("smartlink", "smartlink://top40");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        assertTrue(Wait.until(() -> "Die Lauten".equals(firstArtist(activity))));
        View chart = activity.findViewById(R.id.fragment_top40_animation_wrapper);
        // The wait lets the slide-in finish, so the spinner change below is not caught
        // mid-animation.
        assertTrue(Wait.until(() -> chart.getVisibility() == View.VISIBLE && chart.getAnimation() == null));

        Spinner weeks = activity.findViewById(R.id.spinner_musik_top40_chartweeks);
        // Index 1 is the second chart week in the spinner, whose request query is checked below.
        weeks.setSelection(1);
        assertTrue(Wait.until(() -> "Nordwind".equals(firstArtist(activity)) && chart.getVisibility() == View.VISIBLE));
        assertTrue(station.server().getRequests().stream()
                .anyMatch(r -> r.path.equals("/android/music/top40.json") && "week=2024-05".equals(r.query)));

        // The list is looked up again because the rows were rebuilt for the new week.
        ListView songs = activity.findViewById(R.id.listView_musik_top40_songs);
        ImageView hook = songs.getChildAt(0).findViewById(R.id.iv_musik_top40_listitem_playhook);
        hook.performClick();
        // The drawable's resource id shows the row's state: the pause icon appears once the hook
        // is playing.
        assertTrue(Wait.until(() -> shadowOf(hook.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_green));
    }
}
