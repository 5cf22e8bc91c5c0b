/*
 * Checks that the playlist page first lists the songs of the first channel, and that choosing a
 * time and then the day button asks the station for the songs played then. The test sets the hour
 * and minute wheels, presses the "gestern" button and waits until the first row shows another
 * artist. It then looks for a playlist request with the matching exact query.
 */
package de.valbenix.radioapp.fragments.music;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import kankan.wheel.widget.WheelView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The playlist page shows the songs of the first channel; a day and a time ask for the songs played then. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * True only once the list's first row shows the artist and the page wrapper is visible with no
     * animation attached. This keeps the wait from ending on the old list while it slides in.
     */
    private static boolean firstSongIs(MainActivity activity, String artist) {
        ListView songs = activity.findViewById(R.id.lv_musik_playlist_songs);
        View page = activity.findViewById(R.id.fragment_playlist_animation_wrapper);
        // An absent or empty list counts as "not yet", which lets the wait keep polling instead of
        // throwing.
        View row = songs == null || songs.getChildCount() == 0 ? null : songs.getChildAt(0);
        return row != null && artist.equals(((TextView) row.findViewById(R.id.tv_musik_top40_listitem_artist)).getText().toString())
                && page.getVisibility() == View.VISIBLE && page.getAnimation() == null;
    }

    @Test
    public void asksForTheSongsOfADayAndTime() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://playlist");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        assertTrue(Wait.until(() -> firstSongIs(activity, "Die Lauten")));

        ((WheelView) activity.findViewById(R.id.fragment_playlist_row_time_picker_hours)).setCurrentItem(14);
        ((WheelView) activity.findViewById(R.id.fragment_playlist_row_time_picker_minutes)).setCurrentItem(5);
        // Only the day button sends the request, so the wheels must be set before it. Wheel item
        // 14 and item 5 become hour=14 and minute=5 in the query below.
        activity.findViewById(R.id.tv_musik_playlist_gestern).performClick();

        assertTrue(Wait.until(() -> firstSongIs(activity, "Abendrot")));
        assertTrue(station.server().getRequests().stream().anyMatch(r -> r.path.equals("/android/music/playlist.json")
                && "channel=live&day=yesterday&hour=14&minute=5".equals(r.query)));
    }
}
