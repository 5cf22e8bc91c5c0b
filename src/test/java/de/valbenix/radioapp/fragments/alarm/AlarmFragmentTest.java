/*
 * Drives the alarm page under Robolectric and checks both the screen and the alarms stored through
 * AlarmController. Each test opens MainActivity, or SplashScreen first, with a smartlink extra for
 * the alert page. It waits with Wait.until until the expected fragment sits in the content
 * container, then clicks views found by id or tag. The helpers share that flow: alarmPage waits
 * for a list with one row, newAlarm opens the detail page from it, turn drags a time wheel, and
 * storedAlarms reads the database back after each action.
 */
package de.valbenix.radioapp.fragments.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.SplashScreen;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.configuration.AlarmConfiguration;
import de.valbenix.radioapp.controller.AlarmController;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.WheelView;

import model.alarm.db.AlarmVO;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The alarm page (smartlink alert): its banner, and alarms made, switched and deleted there. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /** The app from its launcher: the splash screen loads the station's data, then the main screen opens the link. */
    private static MainActivity startApp(String smartlink) throws InterruptedException {
        // The smartlink goes into the launcher intent, and the splash screen is expected to pass
        // it on in the intent for the next activity it starts.
        Activity splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).putExtra("smartlink", smartlink)).setup().get();
        Intent[] next = new Intent[1];
        // Polls the shadow activity until the splash screen has started its successor. The
        // one-element array lets the lambda keep the intent it found, since a lambda can't assign
        // a local variable.
        assertTrue(Wait.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().visible().get();
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    @Test
    public void alarmPageShowsTheStationsBanner() throws Exception {
        MainActivity activity = startApp("smartlink://alert");
        assertTrue(Wait.until(() -> content(activity) instanceof AlarmFragment));
        BannerFrameView banner = content(activity).getView().findViewById(R.id.banner_frame_view1);

        // The banner loads asynchronously, so the test waits for the frame to be visible and to
        // hold exactly one child, which it then treats as a WebView.
        assertTrue(Wait.until(() -> banner.getVisibility() == View.VISIBLE && banner.getChildCount() == 1));
        assertEquals("http://127.0.0.1:18089/ads/banner.html", ((WebView) banner.getChildAt(0)).getUrl());
    }
    /**
     * Opens MainActivity straight on the alert link and waits until the list has exactly one row.
     * That row is either the default alarm added on the page's first visit or an alarm a test
     * stored beforehand with that visit marked as past.
     */
    private static MainActivity alarmPage() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("smartlink", "smartlink://alert")).setup().visible().get();
        assertTrue(Wait.until(() -> content(activity) instanceof AlarmFragment && alarmRows(activity).getChildCount() == 1));
        return activity;
    }

    private static ListView alarmRows(MainActivity activity) {
        return content(activity).getView().findViewById(R.id.fragment_wecker_content_listView);
    }

    private static List<AlarmVO> storedAlarms() {
        // A new controller on the application context reads what is stored, so each check sees the
        // database rather than the list's adapter.
        return new AlarmController(RuntimeEnvironment.getApplication()).getAlarms();
    }

    /** The page for a new alarm (7:30 on Monday, the default channel), opened by the arrow in the title. */
    private static View newAlarm(MainActivity activity) throws InterruptedException {
        content(activity).getView().findViewById(R.id.baseArrow).performClick();
        assertTrue(Wait.until(() -> content(activity) instanceof AlarmDetailFragment));
        return content(activity).getView();
    }

    /** Drags the wheel by one item at a time, as a finger does, until it shows the value. */
    private static void turn(WheelView wheel, int value) {
        // One drag distance, derived from the wheel's height: for example, a 480 px wheel gives
        // 480 * 10 / 48 = 100 px.
        int itemHeight = wheel.getHeight() * 10 / 48;
        // Allows at most 60 drags, so a wheel that stops moving ends the loop instead of hanging
        // the test, and the later assertions then show the wrong value.
        for (int i = 0; i < 60 && wheel.getCurrentItem() != value; i++) {
            // Dragging the finger up (negative y) moves the wheel to a larger value and dragging
            // down to a smaller one. From 7 toward 6, for example, the drag is +itemHeight.
            int by = wheel.getCurrentItem() < value ? -itemHeight : itemHeight;
            long down = SystemClock.uptimeMillis();
            float x = wheel.getWidth() / 2f;
            float y = wheel.getHeight() / 2f;
            // Each drag is a down, a move and an up at the wheel's horizontal centre. The move and
            // the up come 2000 ms after the down, so the gesture is a slow drag of one step.
            for (Object[] step : new Object[][] {{MotionEvent.ACTION_DOWN, 0L, y}, {MotionEvent.ACTION_MOVE, 2000L, y + by},
                    {MotionEvent.ACTION_UP, 2000L, y + by}}) {
                MotionEvent event = MotionEvent.obtain(down, down + (long) step[1], (int) step[0], x, (float) step[2], 0);
                wheel.dispatchTouchEvent(event);
                // Events from obtain are returned to the pool once they have been dispatched.
                event.recycle();
            }
        }
    }

    @Test
    public void newAlarmIsSetThroughTheWheelsTheDaysAndTheChannelPicker() throws Exception {
        MainActivity activity = alarmPage();
        View page = newAlarm(activity);

        // The new alarm starts at 7:30, so the hours wheel goes one step down to 6 and the minutes
        // wheel two steps up to 32.
        turn(page.findViewById(R.id.fragment_wecker_row_time_picker_hours), 6);
        turn(page.findViewById(R.id.fragment_wecker_row_time_picker_minutes), 32);
        // Expands the day row first. The day toggles are tagged counting from Monday as "0", so
        // tag "0" clears the preselected Monday.
        page.findViewById(R.id.fragment_wecker_row_day_label_container).performClick();
        ViewGroup days = page.findViewById(R.id.fragment_wecker_row_day_container);
        days.findViewWithTag("0").performClick(); // Monday off
        days.findViewWithTag("2").performClick(); // Wednesday
        days.findViewWithTag("4").performClick(); // Friday
        page.findViewById(R.id.fragment_wecker_row_channel_label_container).performClick();
        ViewGroup channels = page.findViewById(R.id.fragment_wecker_row_channel_container);
        // Channel buttons are found by their channel id tag, and the detail text then shows the
        // channel's display name.
        channels.findViewWithTag("ffhtop40").performClick();
        assertEquals("Top 40", ((TextView) page.findViewById(R.id.fragment_wecker_detail_channel_detail)).getText().toString());
        page.findViewById(R.id.fragment_wecker_row_saveButton).performClick();

        // back on the list, the new alarm beside the first one
        assertTrue(Wait.until(() -> content(activity) instanceof AlarmFragment && alarmRows(activity).getChildCount() == 2));
        // 06:32 sorts before the alarm the page already had, so the new alarm is both the first
        // stored alarm and the first row.
        AlarmVO saved = storedAlarms().get(0); // ordered by time
        Calendar time = Calendar.getInstance();
        time.setTime(saved.getTime());
        assertEquals(6, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(32, time.get(Calendar.MINUTE));
        assertFalse(saved.isMonday());
        assertTrue(saved.isWednesday() && saved.isFriday());
        assertEquals("ffhtop40", saved.getChannel());
        // A newly saved alarm is switched on.
        assertTrue(saved.isActive());
        View row = alarmRows(activity).getChildAt(0);
        assertEquals("06:32", ((TextView) row.findViewById(R.id.fragment_wecker_row_time_overview)).getText().toString());
        assertEquals("Top 40", ((TextView) row.findViewById(R.id.fragment_wecker_row_channel)).getText().toString());
    }

    @Test
    public void alarmIsSwitchedOffThenDeletedInEditMode() throws Exception {
        AlarmVO stored = new AlarmVO();
        stored.setTime(new Date(0));
        stored.setChannel("1");
        stored.setWednesday(true);
        stored.setActive(true);
        new AlarmController(RuntimeEnvironment.getApplication()).insert(stored);
        AlarmConfiguration visited = new AlarmConfiguration(); // the page's first visit, which adds a default alarm, is past
        visited.setHasSetAlarm(true);
        // Stored before the activity starts, so the page adds no default alarm and the list holds
        // only the inserted one.
        visited.store();
        MainActivity activity = alarmPage();

        // The row's switcher writes through to storage at once, since the next line reads the
        // database without waiting.
        alarmRows(activity).getChildAt(0).findViewById(R.id.fragment_wecker_row_easySwitcher).performClick();
        assertFalse(storedAlarms().get(0).isActive());

        TextView title = content(activity).getView().findViewById(R.id.baseTitle);
        title.performClick(); // "Bearbeiten": edit mode, rows get their delete button
        // The delete button appears after the mode change, so the test waits for it instead of
        // clicking straight away.
        assertTrue(Wait.until(() -> alarmRows(activity).getChildAt(0).findViewById(R.id.fragment_wecker_row_delete).getVisibility() == View.VISIBLE));
        alarmRows(activity).getChildAt(0).findViewById(R.id.fragment_wecker_row_delete).performClick();

        // Deleting the only alarm leaves the store empty.
        assertTrue(storedAlarms().isEmpty());
        title.performClick(); // done
        // Leaving edit mode with no alarms left, the title shows the empty-list text.
        assertEquals(activity.getString(R.string.fragment_wecker_leer), title.getText().toString());
    }

    @Test
    public void alarmWithoutADayIsNotSavedAndTheUserIsToldToPickOne() throws Exception {
        MainActivity activity = alarmPage();
        View page = newAlarm(activity);

        // Expands the day row and clears Monday, the only day a new alarm has, so the alarm has no
        // day when it is saved.
        page.findViewById(R.id.fragment_wecker_row_day_label_container).performClick();
        ((ViewGroup) page.findViewById(R.id.fragment_wecker_row_day_container)).findViewWithTag("0").performClick();
        page.findViewById(R.id.fragment_wecker_row_saveButton).performClick();

        // Asserted without Wait.until, so the toast must be shown during the click itself.
        assertEquals(activity.getString(R.string.alarm_toast_select_day), ShadowToast.getTextOfLatestToast());
        assertTrue(content(activity) instanceof AlarmDetailFragment);
        // Only the alarm the page started with is stored.
        assertEquals(1, storedAlarms().size());
    }

    @Test
    public void saveTappedTwiceStoresTheAlarmOnce() throws Exception {
        MainActivity activity = alarmPage();
        View page = newAlarm(activity);

        page.findViewById(R.id.fragment_wecker_row_saveButton).performClick();
        // The second tap comes before the page has changed, and it must not store the alarm again.
        page.findViewById(R.id.fragment_wecker_row_saveButton).performClick();

        assertTrue(Wait.until(() -> content(activity) instanceof AlarmFragment && alarmRows(activity).getChildCount() == 2));
        // Two alarms are stored, the page's first one and the new one, not three.
        assertEquals(2, storedAlarms().size());
    }
}
