/*
 * Expands a stored alarm record into one entry per enabled weekday, each holding the next moment
 * that weekday's alarm should fire. getAlarmInfo checks the seven day flags from Monday to Sunday.
 * For each flag that is set, constructAlarmInfo gets the date from getFirstTime and bundles it
 * with the day and the shared AlarmVO. getLogDescription renders an entry for logging.
 */
package model.alarm;

import android.content.Context;

import de.valbenix.radioapp.settings.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import model.alarm.db.AlarmVO;

public class AlarmInfo {

	/**
	 * ord numbers Monday as 1 through Sunday as 7, which is not java.util.Calendar's numbering
	 * (there Sunday is 1 and Monday is 2), so getFirstTime maps each value to a Calendar constant
	 * through a switch instead of using ord.
	 */
	public static enum Day {
		MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6), SUNDAY(7);

		
		private int ord = 0;
		Day(int ord) { this.ord = ord; }
		public int ord() { return ord; };
	}
	

	
	private AlarmVO alarmVO;
	private Day day;
	private Calendar firstTime = null;
	
	
	/**
	 * Dereferences alarmVO, so it must be set first; day and first time are appended only when
	 * they are present.
	 */
	public String getLogDescription() {
		String str = "AlarmVO id=" + alarmVO.getId() + " / active = " + alarmVO.isActive();
		if (day != null) {
			str = str + " / day = " + day;
		}
		if (firstTime != null) {
			str = str + " / first time = " + Settings.SQLite.DATE_TIME_FORMATTER.format(firstTime.getTime());
		}
		return str;
	}

	public Calendar getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(Calendar firstTime) {
		this.firstTime = firstTime;
	}

	public AlarmVO getAlarmVO() {
		return alarmVO;
	}

	public void setAlarmVO(AlarmVO alarmVO) {
		this.alarmVO = alarmVO;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	
	
	/**
	 * Returns an empty list for a null record or for one with no day flags set; otherwise it
	 * returns at most seven entries in Monday-to-Sunday order, all sharing the same AlarmVO
	 * instance.
	 */
	public static List<AlarmInfo> getAlarmInfo(Context ctx, AlarmVO alarmVO, Class<?> alarmReceiverClass, String actionAlarmReceiver) {
		
		List<AlarmInfo> alarmInfoList = new ArrayList<AlarmInfo>(7);

		if (alarmVO != null) {
			
			if (alarmVO.isMonday()) {
				AlarmInfo ai = constructAlarmInfo(ctx, alarmVO, alarmReceiverClass, actionAlarmReceiver, Day.MONDAY);
				alarmInfoList.add(ai);
			}
			if (alarmVO.isTuesday()) {
				AlarmInfo ai = constructAlarmInfo(ctx, alarmVO, alarmReceiverClass, actionAlarmReceiver, Day.TUESDAY);
				alarmInfoList.add(ai);
			}
			if (alarmVO.isWednesday()) {
				AlarmInfo ai = constructAlarmInfo(ctx, alarmVO, alarmReceiverClass, actionAlarmReceiver, Day.WEDNESDAY);
				alarmInfoList.add(ai);
			}
			if (alarmVO.isThursday()) {
				AlarmInfo ai = constructAlarmInfo(ctx, alarmVO, alarmReceiverClass, actionAlarmReceiver, Day.THURSDAY);
				alarmInfoList.add(ai);
			}
			if (alarmVO.isFriday()) {
				AlarmInfo ai = constructAlarmInfo(ctx, alarmVO, alarmReceiverClass, actionAlarmReceiver, Day.FRIDAY);
				alarmInfoList.add(ai);
			}
			if (alarmVO.isSaturday()) {
				AlarmInfo ai = constructAlarmInfo(ctx, alarmVO, alarmReceiverClass, actionAlarmReceiver, Day.SATURDAY);
				alarmInfoList.add(ai);
			}
			if (alarmVO.isSunday()) {
				AlarmInfo ai = constructAlarmInfo(ctx, alarmVO, alarmReceiverClass, actionAlarmReceiver, Day.SUNDAY);
				alarmInfoList.add(ai);
			}
		}
		return alarmInfoList;

	}	
	
	private static AlarmInfo constructAlarmInfo(Context ctx, AlarmVO alarmVO, Class<?> alarmReceiverClass, String actionAlarmReceiver, Day day) {

		Calendar firstTime = getFirstTime(alarmVO, day);
		
		AlarmInfo ai = new AlarmInfo();
		ai.setFirstTime(firstTime);
		ai.setDay(day);
		ai.setAlarmVO(alarmVO);
		return ai;
		
	}

	/**
	 * Starts from now, copies only the time of day from the alarm's stored time, then moves to the
	 * requested weekday inside the current calendar week, whose first day follows the default
	 * locale.
	 */
	private static Calendar getFirstTime(AlarmVO alarmVO, Day day) {

		Date dtTime = alarmVO.getTime();
		Calendar cTime = Calendar.getInstance();
		cTime.setTime(dtTime);

		Date dtNow = new Date();
		Calendar cNow = Calendar.getInstance();
		cNow.setTime(dtNow);
		
		Calendar cFirstTime = Calendar.getInstance();
		cFirstTime.setTime(dtNow);
		
		cFirstTime.set(Calendar.HOUR_OF_DAY, cTime.get(Calendar.HOUR_OF_DAY));
		cFirstTime.set(Calendar.MINUTE, cTime.get(Calendar.MINUTE));
		cFirstTime.set(Calendar.SECOND, cTime.get(Calendar.SECOND));
		cFirstTime.set(Calendar.MILLISECOND, cTime.get(Calendar.MILLISECOND));
		
		// For example, on a Wednesday at 10:00 an alarm for Friday 07:00 resolves to this Friday
		// 07:00 and is kept. An alarm for Wednesday 09:30 resolves to today at 09:30, which has
		// passed, so the check below adds a week.
		switch (day) {
		case MONDAY:
			cFirstTime.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			break;
		case TUESDAY:
			cFirstTime.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			break;
		case WEDNESDAY:
			cFirstTime.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			break;
		case THURSDAY:
			cFirstTime.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			break;
		case FRIDAY:
			cFirstTime.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			break;
		case SATURDAY:
			cFirstTime.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			break;
		case SUNDAY:
			cFirstTime.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			break;
		}

		// a time not in the future moves to the same weekday next week
		if (cFirstTime.compareTo(cNow) <= 0) {
			cFirstTime.add(Calendar.WEEK_OF_YEAR, 1);
		}
		
		return cFirstTime;
		
	}

}
