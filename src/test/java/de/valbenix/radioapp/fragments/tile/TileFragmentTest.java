/*
 * Drives the start page through a real activity and through touch events built by hand: taps, a
 * long press and a drag are dispatched to the tile grid at a tile's center. startPage waits until
 * the grid holds the expected number of tiles and the first tile has been laid out, because the
 * touch coordinates come from the tiles' positions. The stored TileConfiguration is compared after
 * edits. Some tests store a configuration or an alarm before the activity starts, so the start
 * page is built from it. The two alarm tile tests share a setup that puts the alarm tile first
 * among seven.
 */
package de.valbenix.radioapp.fragments.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.configuration.TileConfiguration;
import de.valbenix.radioapp.controller.AlarmController;
import de.valbenix.radioapp.fragments.help.HelpOverviewFragment;
import de.valbenix.radioapp.fragments.service.StaupilotFragment;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.view.tile.AlarmTileView;
import de.valbenix.radioapp.view.tile.HoroscopeTileView;
import de.valbenix.radioapp.view.tile.SpeedCameraTileView;
import de.valbenix.radioapp.view.tile.TrafficTileView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import model.alarm.db.AlarmVO;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The start page's tiles as the user handles them: a tap opens the tile's page; the last tile
 * starts the edit mode, where tiles are switched off (the first row too, where the start page
 * shows the teaser) and the finish tile saves the selection; a long press drags a tile to another
 * place. The start page from the server holds the teaser, then augenzeugen, traffic, blitzer,
 * astro and webradio, then the tile that adds tiles; the alarm tile is offered in edit mode.
 * Two links lead to the start page: tilesconfig opens its edit mode, settings?pageID=reset-homepage
 * asks whether to put back the original tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class TileFragmentTest {

    /**
     * JUnit starts this once for the class, and all tests share it.
     */
    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Waits until the grid has exactly the given number of children and the first child has a
     * width, so positions taken from the tiles are real. If that never happens, assertTrue fails
     * the test.
     */
    private static ViewGroup startPage(MainActivity activity, int tiles) throws InterruptedException {
        ViewGroup grid = activity.findViewById(R.id.tiles_draggableGridView);
        assertTrue(Wait.until(() -> grid.getChildCount() == tiles && grid.getChildAt(0).getWidth() > 0));
        return grid;
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    /**
     * Builds a single-pointer event at the tile's center in grid coordinates, from the tile's left
     * and top edges plus half its size. downTime ties together the events of one gesture, and each
     * event is recycled after dispatch.
     */
    private static void touch(ViewGroup grid, int action, View at, long downTime) {
        float x = at.getLeft() + at.getWidth() / 2f;
        float y = at.getTop() + at.getHeight() / 2f;
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * DOWN and UP are sent with no idling between them, which the grid handles as a tap, unlike
     * the long press in the drag test.
     */
    private static void tap(ViewGroup grid, int index) {
        View tile = grid.getChildAt(index);
        long downTime = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_DOWN, tile, downTime);
        touch(grid, MotionEvent.ACTION_UP, tile, downTime);
    }

    @Test
    public void tappingATileOpensItsPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewGroup grid = startPage(activity, 6);

        // Index 1 holds the traffic tile on the server's start page, and tapping it opens the
        // Staupilot page.
        tap(grid, 1);

        assertTrue(Wait.until(() -> content(activity) instanceof StaupilotFragment));
    }

    @Test
    public void editModeSwitchesATileOffAndTheNextStartPageLeavesItOut() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = controller.get();
        ViewGroup grid = startPage(activity, 6);
        // Kept so the test can check that the same fragment is still shown after edit mode ends.
        TileFragment tiles = (TileFragment) content(activity);

        // the last tile starts the edit mode: the deletable tiles, then the finish tile
        tap(grid, 5);
        // In edit mode the grid still has six children: five deletable tiles and the finish tile.
        assertTrue(Wait.until(() -> tiles.isInEditMode() && grid.getChildCount() == 6));
        tap(grid, 0); // augenzeugen off: the first row, where the start page shows the teaser
        tap(grid, 2); // blitzer off
        // Index 5 is the finish tile in edit mode.
        tap(grid, 5); // finish

        // the start page again, without augenzeugen and blitzer
        assertTrue(Wait.until(() -> !tiles.isInEditMode() && grid.getChildAt(1) instanceof HoroscopeTileView));
        assertSame(tiles, content(activity));
        // The four children are traffic, astro, webradio and the tile that adds tiles.
        assertEquals(4, grid.getChildCount());
        // Stored entries take the form "position-name", and after the removals the positions are
        // numbered again from 0.
        assertEquals(new HashSet<>(Arrays.asList("0-traffic", "1-astro", "2-webradio")),
                new TileConfiguration().getTiles());

        // Destroying this activity and building a new one shows that the selection is read back
        // from storage, not from memory.
        controller.pause().stop().destroy();
        ViewGroup next = startPage(Robolectric.buildActivity(MainActivity.class).setup().visible().get(), 4);
        assertTrue(next.getChildAt(0) instanceof TrafficTileView);
        assertTrue(next.getChildAt(1) instanceof HoroscopeTileView);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alarmTileShowsTheNextActiveAlarmWithItsDaysAndChannelWholeOnAPhone() throws Exception {
        // The phone-sized qualifiers and native graphics mode give the text views real layouts,
        // which assertReadWhole needs for its line counts and heights.
        ViewGroup tile = startPageWithAlarmTile("ffhtop40");

        assertTrue(Wait.until(() -> texts(tile).containsAll(Arrays.asList("Wecker", "22:05", "MO, FR, SA, SO", "Top 40"))));
        // Runs pending main-thread work so the texts are laid out before their lines are measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertReadWhole(tile);
    }

    @Test
    public void alarmTileShowsTimeAndDaysOfAnAlarmOnAChannelTheStationNoLongerHas() throws Exception {
        // "gone" is a channel the station does not offer, so only the time and the days are
        // expected.
        ViewGroup tile = startPageWithAlarmTile("gone");

        assertTrue(Wait.until(() -> texts(tile).containsAll(Arrays.asList("Wecker", "22:05", "MO, FR, SA, SO"))));
    }

    /** Each text of the view stands in one line that its view shows whole. */
    private static void assertReadWhole(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Each text must fit on one line, and the text itself serves as the failure message.
            // getLayout() is null before layout, which is why the caller idles the looper first.
            assertEquals(text.getText().toString(), 1, text.getLayout().getLineCount());
            // The view's height must hold the whole laid-out text plus its top and bottom padding,
            // so no line is cut off.
            assertTrue(text.getText().toString(), text.getHeight() >= text.getLayout().getHeight() + text.getPaddingTop() + text.getPaddingBottom());
        } else if (view instanceof ViewGroup) {
            // Recurses into every child; views that are neither text views nor groups are passed
            // over.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertReadWhole(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** An alarm at 22:05 on Monday, Friday, Saturday and Sunday on the given channel, and the start page with the alarm tile first. */
    private static ViewGroup startPageWithAlarmTile(String channel) throws InterruptedException {
        TileConfiguration saved = new TileConfiguration();
        // A stored selection holding only the alert tile at position 0 makes the alarm tile come
        // first.
        saved.setTiles(new HashSet<>(Arrays.asList("0-alert")));
        saved.store();
        AlarmVO alarm = new AlarmVO();
        // The calendar sets the time 22:05 that the tile is expected to show.
        alarm.setTime(new GregorianCalendar(2024, 0, 1, 22, 5).getTime());
        alarm.setMonday(true);
        alarm.setFriday(true);
        alarm.setSaturday(true);
        alarm.setSunday(true);
        alarm.setChannel(channel);
        alarm.setActive(true);
        // The alarm is inserted before the activity is built, so the start page finds it when it
        // loads.
        new AlarmController(RuntimeEnvironment.getApplication()).insert(alarm);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // With this setup the grid holds seven tiles, and the alarm tile is at index 0.
        View tile = startPage(activity, 7).getChildAt(0);
        assertTrue(tile instanceof AlarmTileView);
        return (ViewGroup) tile;
    }

    /**
     * Collects the texts of text views depth-first, in child order, leaving out text views that
     * are not visible.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only the text view's own visibility is checked, so a visible text inside a hidden group
        // is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void draggingATileOntoAnotherMovesItThereAndSavesTheOrder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewGroup grid = startPage(activity, 6);
        // Index 2 holds blitzer, shown as a SpeedCameraTileView, and index 0 holds augenzeugen.
        View blitzer = grid.getChildAt(2);
        View augenzeugen = grid.getChildAt(0);

        long downTime = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_DOWN, blitzer, downTime);
        // Idling the main looper for a second lets the pending long-press work run before the
        // move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // long press lifts the tile
        touch(grid, MotionEvent.ACTION_MOVE, augenzeugen, downTime);
        // Dropping onto augenzeugen's place puts blitzer at index 0 and moves the tiles before its
        // old place one step back.
        touch(grid, MotionEvent.ACTION_UP, augenzeugen, downTime);

        // Checked straight after the UP event, so the drop must be applied during dispatch.
        assertTrue(grid.getChildAt(0) instanceof SpeedCameraTileView);
        // Every tile gets a new position number from its new place, starting at 0 with blitzer.
        assertEquals(new HashSet<>(Arrays.asList("0-blitzer", "1-augenzeugen", "2-traffic", "3-astro", "4-webradio")),
                new TileConfiguration().getTiles());
    }

    @Test
    public void tilesconfigLinkClosesTheOpenPagesAndStartsTheEditMode() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        startPage(activity, 6);
        TileFragment tiles = (TileFragment) content(activity);
        // A second page is opened on top of the start page before the link is followed.
        activity.getFragmentController().openSmartLink("smartlink://help");
        assertTrue(Wait.until(() -> content(activity) instanceof HelpOverviewFragment));

        activity.getFragmentController().openSmartLink("smartlink://tilesconfig");

        // The same TileFragment instance must be shown again, not a new one, and it must be in
        // edit mode.
        assertTrue(Wait.until(() -> content(activity) == tiles && tiles.isInEditMode()));
        ViewGroup grid = startPage(activity, 6); // the deletable tiles, then the finish tile
        assertTrue(Wait.until(grid::isShown));
        // An empty back stack means the help page was closed rather than left underneath.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void resetLinkAsksAndPutsBackTheOriginalTiles() throws Exception {
        // a start page the user changed: Horoskop, Verkehr, Webradio, with the uids the edit mode stores
        TileConfiguration changed = new TileConfiguration();
        // The stored selection leaves out augenzeugen and blitzer and puts astro first.
        changed.setTiles(new HashSet<>(Arrays.asList("0-astro", "1-traffic", "2-webradio")));
        changed.putTileUid("augenzeugen", "a1");
        changed.putTileUid("blitzer", "b1");
        changed.store();
        Intent link = new Intent().putExtra("smartlink", "smartlink://settings?pageID=reset-homepage");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().visible().get();
        // The four tiles are astro, traffic, webradio and the tile that adds tiles, in the stored
        // order.
        ViewGroup grid = startPage(activity, 4);
        assertTrue(grid.getChildAt(0) instanceof HoroscopeTileView);
        // The reset question appears after the start page, so the wait needs the view both to
        // exist and to be shown.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.tv_startseite_reset_config) != null
                && activity.findViewById(R.id.tv_startseite_reset_config).isShown()));

        activity.findViewById(R.id.tv_startseite_reset_config).performClick();

        // Six tiles with blitzer at index 2 show that the server's original order is back.
        assertTrue(Wait.until(() -> grid.getChildCount() == 6 && grid.getChildAt(2) instanceof SpeedCameraTileView));
        assertTrue(grid.isShown());
        assertTrue(grid.getChildAt(1) instanceof TrafficTileView);
        assertTrue(grid.getChildAt(3) instanceof HoroscopeTileView);
        // After the reset the stored selection is an empty set, while the grid shows the original
        // tiles.
        assertEquals(new HashSet<>(), new TileConfiguration().getTiles());
    }
}
