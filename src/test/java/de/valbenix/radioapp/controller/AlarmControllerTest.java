/*
 * Tests AlarmController against Robolectric's AlarmManager shadow. An insert, update or delete of
 * a stored alarm must leave exactly the next active alarm scheduled, or nothing at all. Firing the
 * scheduled PendingIntent must reach AlarmReceiver, which starts AlarmPlayingService with the
 * alarm packed into a parcel. The test then unpacks that parcel and compares it with the inserted
 * alarm.
 */
package de.valbenix.radioapp.controller;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import de.valbenix.radioapp.receiver.AlarmReceiver;
import de.valbenix.radioapp.service.AlarmPlayingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;

import model.alarm.db.AlarmVO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After every change of the stored alarms the next active one is armed in the AlarmManager; when
 * it fires, the alarm travels on to the playing service.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps the alarms the controller schedules so the tests can read or fire them.
     */
    private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Builds a day-0 date with only hour and minute set and only Wednesday enabled, so the next
     * trigger must fall on a Wednesday at that hour and minute.
     */
    private static AlarmVO alarm(int hour, int minute, boolean active) {
        Calendar time = Calendar.getInstance();
        time.setTime(new Date(0));
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        AlarmVO alarm = new AlarmVO();
        alarm.setTime(time.getTime());
        alarm.setChannel("2");
        alarm.setVolume(70);
        alarm.setWednesday(true);
        alarm.setActive(active);
        return alarm;
    }

    @Test
    public void storedAlarmIsArmedForItsNextDayAndHandedToThePlayingService() throws Exception {
        AlarmController controller = new AlarmController(app);
        AlarmVO alarm = alarm(6, 45, true);

        long id = controller.insert(alarm);

        // getNextScheduledAlarm removes the alarm from the shadow's list, whereas
        // peekNextScheduledAlarm, used in the second test, leaves it in place.
        ShadowAlarmManager.ScheduledAlarm next = alarmManager.getNextScheduledAlarm();
        Calendar fires = Calendar.getInstance();
        fires.setTimeInMillis(next.getTriggerAtMs());
        assertEquals(Calendar.WEDNESDAY, fires.get(Calendar.DAY_OF_WEEK));
        assertEquals(6, fires.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, fires.get(Calendar.MINUTE));
        // The trigger must lie in the future, meaning the coming Wednesday rather than a past one.
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis());

        // Sending the PendingIntent delivers its broadcast; idling the looper lets the receiver
        // run and start the service.
        next.operation.send();
        shadowOf(getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmPlayingService.class.getName(), started.getComponent().getClassName());
        byte[] bytes = started.getByteArrayExtra("alarm");
        Parcel parcel = Parcel.obtain();
        // The alarm arrives as marshalled bytes. After unmarshall the position sits at the end, so
        // it is reset to 0 before CREATOR reads.
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        AlarmVO carried = AlarmVO.CREATOR.createFromParcel(parcel);
        // The id in the carried alarm is the one insert returned.
        assertEquals(id, carried.getId());
        assertEquals("2", carried.getChannel());
        assertEquals(70, carried.getVolume());
        assertEquals(alarm.getTime(), carried.getTime());
    }

    @Test
    public void onlyActiveAlarmsAreArmedAndDeletingTheLastOneDisarms() {
        AlarmController controller = new AlarmController(app);
        AlarmVO alarm = alarm(7, 30, false);
        // The returned id is stored on the object, so update and delete act on the stored row.
        alarm.setId(controller.insert(alarm));
        // An inactive alarm arms nothing.
        assertNull(alarmManager.peekNextScheduledAlarm());

        alarm.setActive(true);
        controller.update(alarm);
        // Once the alarm is active, the scheduled operation targets AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarmManager.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        controller.delete(alarm);
        assertTrue(controller.getAlarms().isEmpty());
        // With the only alarm deleted, nothing is left scheduled.
        assertNull(alarmManager.peekNextScheduledAlarm());
    }
}
