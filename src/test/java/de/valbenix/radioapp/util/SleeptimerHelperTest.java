/*
 * Each test binds a SleeptimerHelper to a timer TextView and a RadioGroup with one button, then
 * calls startSleeptimer with the minutes given as text. It checks the alarm through Robolectric's
 * AlarmManager, and the text shown in the view.
 */
package de.valbenix.radioapp.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.ralnelin.audio.AudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sleep timer arms an alarm for its end, counts down, and stops the radio when it fires.
 */
@RunWith(RobolectricTestRunner.class)
public class SleeptimerHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final TextView timer = new TextView(app);

    private SleeptimerHelper startedHelper() {
        // the countdown posts its text to the view, which runs once the view is on screen
        Robolectric.setupActivity(Activity.class).setContentView(timer);
        RadioGroup group = new RadioGroup(app);
        group.addView(new RadioButton(app));
        SleeptimerHelper helper = SleeptimerHelper.getInstance();
        helper.init(app, timer, group);
        return helper;
    }

    @Test
    public void timerStopsTheRadioWhenItsTimeIsUp() throws Exception {
        SleeptimerHelper helper = startedHelper();
        long before = System.currentTimeMillis();

        helper.startSleeptimer(app, "30");

        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time must lie within 30 minutes (1 800 000 ms) of the clock readings taken
        // just before and just after the call.
        assertTrue(alarm.getTriggerAtMs() >= before + 30 * 60_000L);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30 * 60_000L);

        // 200 ms of looper time lets the first countdown tick post its text, and 30 minutes reads
        // as 0:30.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("0:30", timer.getText().toString());

        // Sending the alarm's PendingIntent by hand makes the time run out at once, and idle then
        // runs whatever that posted.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();

        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), stop.getComponent().getClassName());
        assertEquals("player.stop", stop.getAction());
    }

    @Test
    public void zeroMinutesSwitchesTheTimerOff() {
        SleeptimerHelper helper = startedHelper();
        helper.startSleeptimer(app, "30");

        // A second call with 0 cancels the alarm that the first call armed and puts the text back
        // to 0:00.
        helper.startSleeptimer(app, "0");

        assertNull(alarmManager.peekNextScheduledAlarm());
        assertEquals("0:00", timer.getText().toString());
    }
}
