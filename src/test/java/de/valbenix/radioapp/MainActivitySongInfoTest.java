/*
 * Checks, under Robolectric and against the class-wide station server, what the main screen shows
 * once a channel is started from the start page's radio tile. The radio menu shows the artist and
 * title from the song info XML, the tile shows the channel name, and a toast appears when a song's
 * buy icon has no link. The radio tile is tapped with real touch events sent through the tile
 * grid. The test then points the playing channel at the server's song info file and starts the
 * SongInfoController singleton itself. Each test stops that controller and the activity in a
 * finally block, so the shared controller is stopped even when an assertion fails.
 */
package de.valbenix.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.BuildConfig;
import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.controller.SongInfoController;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.testing.NamespaceAwareSAXParserFactory;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.view.tile.WebradioTileView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** While a channel plays, its current song shows in the radio menu, its name on the start page's radio tile. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySongInfoTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Installs the namespace-aware SAX parser factory for all tests of the class, before any song
     * info is parsed. The after-class method uninstalls it again, so other test classes are not
     * affected.
     */
    @BeforeClass
    public static void androidSaxParsers() {
        NamespaceAwareSAXParserFactory.install();
    }

    @AfterClass
    public static void jdkSaxParsers() {
        NamespaceAwareSAXParserFactory.uninstall();
    }

    /**
     * Searches depth-first from the given view, the view itself included, and returns the first
     * view of the given type, or null. The unchecked cast holds because isInstance has checked the
     * type first.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends one touch event to the grid at the centre of the given view, in the coordinates of
     * that view's parent: left plus half the width, top plus half the height. Down and up events
     * built with the same downTime form one gesture. The event is recycled once it has been
     * dispatched, since obtained events go back to a pool.
     */
    private static void touch(ViewGroup grid, int action, View at, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    private static WebradioTileView tapRadioTile(MainActivity activity) throws Exception {
        ViewGroup grid = activity.findViewById(R.id.tiles_draggableGridView);
        // Waits for three things: a radio tile in the grid, a first grid child with a width (so
        // the tile has been laid out and its position is meaningful), and a current channel, which
        // is what the tap will start.
        assertTrue(Wait.until(() -> find(grid, WebradioTileView.class) != null && grid.getChildAt(0).getWidth() > 0
                && ChannelController.getInstance().getCurrChannel() != null));
        WebradioTileView radioTile = find(grid, WebradioTileView.class);
        long downTime = SystemClock.uptimeMillis();
        // The tap goes through the grid's dispatchTouchEvent rather than performClick, so the
        // grid's own touch handling decides that it was a tap.
        touch(grid, MotionEvent.ACTION_DOWN, radioTile, downTime);
        touch(grid, MotionEvent.ACTION_UP, radioTile, downTime);
        return radioTile;
    }

    @Test
    public void songOfTheChannelStartedOnTheRadioTileShowsInTheRadioMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        WebradioTileView radioTile = tapRadioTile(activity);
        assertTrue(activity.isPlaying());

        // the audio service, once the stream plays, has the song info of its channel fetched
        // (the bundled channel list names a fixed port: the channel is pointed at this build's server)
        ChannelVO playing = ChannelController.getInstance().getCurrChannel();
        playing.setSongInfoUrl(BuildConfig.BASE_URL + "songinfo/live.xml");
        SongInfoController songInfo = SongInfoController.getInstance(RuntimeEnvironment.getApplication());
        // getInstance hands out a shared controller, so it is stopped again in the finally block.
        songInfo.onStartPlaying(playing);
        try {
            TextView artist = activity.findViewById(R.id.radioplayer_interpret);
            // The artist appears only once the fetched XML has been parsed, hence the wait; the
            // title is then read straight away.
            assertTrue(Wait.until(() -> "Die Testband".equals(artist.getText().toString())));
            assertEquals("Ein Lied", ((TextView) activity.findViewById(R.id.radioplayer_title)).getText().toString());
            // The tile keeps the channel name rather than the song.
            assertEquals(playing.getChannelName(), find(radioTile, TextView.class).getText().toString());
        } finally {
            songInfo.onStopPlaying();
            activity.stop();
        }
    }

    @Test
    public void buyItemOfASongWithoutThatShopsLinkSaysTheServiceIsUnavailable() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        tapRadioTile(activity);
        ChannelVO playing = ChannelController.getInstance().getCurrChannel();
        playing.setSongInfoUrl(BuildConfig.BASE_URL + "songinfo/live.xml");
        SongInfoController songInfo = SongInfoController.getInstance(RuntimeEnvironment.getApplication());
        songInfo.onStartPlaying(playing);
        try {
            TextView artist = activity.findViewById(R.id.radioplayer_interpret);
            assertTrue(Wait.until(() -> "Die Testband".equals(artist.getText().toString())));
            while (shadowOf(activity).getNextStartedActivity() != null) {
                // only what the tap starts counts
            }

            // the song info names no Amazon link
            activity.findViewById(R.id.amazonIcon).performClick();

            // ShadowToast gives the text of the most recent toast; this is the message shown for a
            // missing link.
            assertEquals("Dieser Dienst steht zur Zeit nicht zur Verfügung", ShadowToast.getTextOfLatestToast());
            // Because the queue was emptied before the click, null here means the click opened no
            // activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            songInfo.onStopPlaying();
            activity.stop();
        }
    }
}
