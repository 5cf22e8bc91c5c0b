/*
 * Checks AlarmDAO against the Robolectric application's database. Two alarms are inserted out of
 * time order; getAll must return them sorted by time with their fields intact, and update and
 * delete must each report one row.
 */
package model.alarm.db;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Alarms are kept in the app's SQLite table: stored, read back in time order, changed and
 * removed.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmDAOTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only hour and minute vary, because every result starts from epoch zero on the same day, so
     * comparing two results orders them by time of day alone.
     */
    private static Date time(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.setTime(new Date(0));
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.getTime();
    }

    @Test
    public void alarmsAreStoredReadInTimeOrderChangedAndRemoved() {
        AlarmDAO dao = new AlarmDAO(app);
        AlarmVO late = new AlarmVO();
        late.setTime(time(8, 15));
        late.setChannel("1");
        late.setSunday(true);
        AlarmVO early = new AlarmVO();
        early.setTime(time(6, 45));
        early.setChannel("2");
        early.setVolume(70);
        early.setWednesday(true);
        early.setActive(true);

        late.setId(dao.insert(late));
        early.setId(dao.insert(early));

        // The 6:45 alarm was inserted second, so finding it at index 0 shows the list is sorted by
        // time, not by insertion order.
        List<AlarmVO> stored = dao.getAll();
        assertEquals(2, stored.size());
        AlarmVO first = stored.get(0);
        assertEquals(early.getId(), first.getId());
        assertEquals(early.getTime(), first.getTime());
        assertEquals("2", first.getChannel());
        assertEquals(70, first.getVolume());
        assertTrue(first.isActive());
        assertTrue(first.isWednesday());
        assertFalse(first.isMonday());
        // The 8:15 alarm never had setVolume called, so -1 is what an unset volume reads back as.
        assertEquals(-1, stored.get(1).getVolume());

        late.setActive(true);
        assertEquals(1, dao.update(late));
        assertTrue(dao.getById(late.getId()).isActive());

        assertEquals(1, dao.delete(early));
        assertEquals(1, dao.getAll().size());
    }
}
