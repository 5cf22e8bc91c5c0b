package model.alarm.legacy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import de.valbenix.radioapp.settings.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import model.alarm.db.AlarmVO;

/**
 * Cancels broadcast alarms left by an earlier scheduling scheme. For each alarm and weekday it
 * rebuilds the intent and request code that scheme used. It then looks up a matching PendingIntent
 * without creating one and cancels it.
 */
public final class LegacyAlarmSetterCleanup
{
	
	private static final String TAG = "LegacyAlarmCleanup";
	
	private static final long ONE_SECOND_IN_MS = 1000;
	private static final long ONE_MINUTE_IN_MS = 60 * ONE_SECOND_IN_MS;
	private static final long ONE_HOUR_IN_MS	= 60 * ONE_MINUTE_IN_MS;
	private static final long ONE_DAY_IN_MS	 = 24 * ONE_HOUR_IN_MS;
	private static final long ONE_WEEK_IN_MS	= 7 * ONE_DAY_IN_MS;
	
	private static AlarmManager alarmManager = null;
	
	/**
	 * Caches the AlarmManager obtained from the application context, so the static field holds no
	 * activity.
	 */
	private static AlarmManager getAlarmManager( Context ctx ) {
		if( alarmManager == null ) {
			synchronized (LegacyAlarmSetterCleanup.class) {
				if( alarmManager == null )
					alarmManager = (AlarmManager)ctx.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			}
		}
		return alarmManager;
	}
	
	/**
	 * Every alarm in the list is checked for all seven days, whether active or not. The logged
	 * count is the number of pending intents actually found and cancelled.
	 */
	public static void removeLegacyAlarms(
											Context applicationContext,
											List<AlarmVO> alarms,
											Class<?> brdRcvClass,
											String brdRcvActionName
									 )
	{
		Set<Long> processedAlarms = new TreeSet<>();
		long maxId=0;
		int cancelledPIntents = 0;
		for (AlarmVO aVO : alarms) {
			if( aVO.getId() > maxId ) maxId = aVO.getId();
			cancelledPIntents += removeLegacyAlarm( applicationContext, aVO, brdRcvClass, brdRcvActionName, null, null );
			processedAlarms.add( aVO.getId() );
		}
		
		Log.w(TAG, "Legacy Alarm Cleanup Finished for Alarm maxId = " + maxId + " / cancelCount = " + cancelledPIntents );
	}

	/**
	 * Removes an alarm by retrieving the pending intents that were created
	 * with the same settings as the alarm and cancelling each of them.
	 * @param applicationContext The current Application Context
	 * @return the number of cancelled pending intents
	 */
	@SuppressWarnings("deprecation")
	private static int removeLegacyAlarm(
											 Context applicationContext,
											 AlarmVO aVO,
											 Class<?> brdRcvClass,
											 String brdRcvActionName,
											 Integer overrideDayFlags,
											 Long overrideId
                                    )
	{
		int cancelCount = 0;
		List<AlarmInfo> alarmInfoList = getAlarmInfo( applicationContext, aVO, brdRcvClass, brdRcvActionName, overrideDayFlags, overrideId );
		for( AlarmInfo alarmInfo : alarmInfoList ) {
			PendingIntent pi = alarmInfo.getPendingIntent();
			if( pi != null ) {
				Log.w(TAG, "REMOVE LEGACY ALARM FOR PENDING INTENT: " + alarmInfo.getDay() + " / " + alarmInfo.getLogDescription() + " / alarmVO.id = " + ( aVO == null ? "mock" : aVO.getId() ) + " / alarmIdOverride = " + overrideId );
				// Cancels both the AlarmManager registration and the PendingIntent itself. After
				// pi.cancel(), a later FLAG_NO_CREATE lookup returns null, so a repeated cleanup
				// counts 0.
				getAlarmManager( applicationContext ).cancel( pi );
				pi.cancel();
				cancelCount ++;
			}
		}
		return cancelCount;
	}

	@SuppressWarnings("deprecation")
	private static List<AlarmInfo> getAlarmInfo( 
			Context applicationContext,
			AlarmVO aVO,
			Class<?> brdRcvClass,
			String brdRcvActionName,
			Integer overrideDayFlags,
			Long overrideId
	)
	{
			
		// One entry per weekday, Monday to Sunday, regardless of which days the alarm has set.
		// Entries without a pending intent are skipped by the caller.
		List<AlarmInfo> alarmInfoList = new ArrayList<AlarmInfo>(7);
		alarmInfoList.add( 
							constructAlarmInfo( 
								applicationContext,
								aVO,
								brdRcvClass,
								brdRcvActionName,
								Day.MONDAY,
								overrideDayFlags,
								overrideId
							) 
						);
		
		alarmInfoList.add( 
							constructAlarmInfo( 
								applicationContext,
								aVO,
								brdRcvClass,
								brdRcvActionName,
								Day.TUESDAY,
								overrideDayFlags,
								overrideId
							) 
						);
		
		alarmInfoList.add( 
							constructAlarmInfo( 
								applicationContext,
								aVO,
								brdRcvClass,
								brdRcvActionName,
								Day.WEDNESDAY,
								overrideDayFlags,
								overrideId
							) 
						);
		
		alarmInfoList.add( 
				constructAlarmInfo( 
					applicationContext,
					aVO,
					brdRcvClass,
					brdRcvActionName,
					Day.THURSDAY,
					overrideDayFlags,
					overrideId
				) 
			);

		alarmInfoList.add( 
				constructAlarmInfo( 
					applicationContext,
					aVO,
					brdRcvClass,
					brdRcvActionName,
					Day.FRIDAY,
					overrideDayFlags,
					overrideId
				) 
			);
		
		alarmInfoList.add( 
				constructAlarmInfo( 
					applicationContext,
					aVO,
					brdRcvClass,
					brdRcvActionName,
					Day.SATURDAY,
					overrideDayFlags,
					overrideId
				) 
			);
		
		alarmInfoList.add( 
				constructAlarmInfo( 
					applicationContext,
					aVO,
					brdRcvClass,
					brdRcvActionName, 
					Day.SUNDAY,
					overrideDayFlags,
					overrideId
				) 
			);

		return alarmInfoList;
	}
	
	private static AlarmInfo constructAlarmInfo( 
			Context applicationContext,
			AlarmVO aVO,
			Class<?> brdRcvClass,
			String brdRcvActionName,
			Day day,
			Integer overrideDayFlags,
			Long overrideId
		)
	{
		
		Calendar calendar;
		// Without an alarm the first time is simply now. It only feeds logging and the time
		// argument of the request code, which is not used.
		boolean _transient = aVO == null;
		if( _transient ) {
			calendar = Calendar.getInstance();
		} else {
			calendar = getFirstTime( applicationContext, aVO, brdRcvClass, brdRcvActionName, day );
		}	
			
		PendingIntent pendingIntent = getPendingIntent(
				applicationContext,
				aVO,
				brdRcvClass,
				brdRcvActionName,
				calendar.getTimeInMillis(),
				day, 
				overrideDayFlags, 
				overrideId
		);
		return new AlarmInfo( 
				calendar,
				pendingIntent,
				day,
				aVO
		);
	}

	/**
	 * Returns the next occurrence of the alarm's time of day on the given weekday, strictly after
	 * now.
	 */
	private static Calendar getFirstTime(
			Context applicationContext,
			AlarmVO aVO,
			Class<?> brdRcvClass,
			String brdRcvActionName,
			Day day
	)
	{
		Date time = aVO.getTime();
		Calendar calWithAlarmTime = Calendar.getInstance();
		calWithAlarmTime.setTime(time);
		
		Date dt = new Date();
		Calendar calCurrent = Calendar.getInstance();
		calCurrent.setTime( dt );
		
		Calendar cr = Calendar.getInstance();
		cr.setTime( dt );
		
		// Only the time of day is taken from the stored alarm, and its date is discarded.
		cr.set( Calendar.HOUR_OF_DAY, calWithAlarmTime.get( Calendar.HOUR_OF_DAY ) );
		cr.set( Calendar.MINUTE, calWithAlarmTime.get( Calendar.MINUTE ) );
		cr.set( Calendar.SECOND, calWithAlarmTime.get( Calendar.SECOND ) );
		cr.set( Calendar.MILLISECOND, calWithAlarmTime.get( Calendar.MILLISECOND ) );
		
		// Setting DAY_OF_WEEK moves within the current calendar week, whose first day depends on
		// the locale, so the result may lie before now.
		switch( day ) {
		case MONDAY:
			cr.set( Calendar.DAY_OF_WEEK, Calendar.MONDAY );
			break;
		case TUESDAY:
			cr.set( Calendar.DAY_OF_WEEK, Calendar.TUESDAY );
			break;
		case WEDNESDAY:
			cr.set( Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY );
			break;
		case THURSDAY:
			cr.set( Calendar.DAY_OF_WEEK, Calendar.THURSDAY );
			break;
		case FRIDAY:
			cr.set( Calendar.DAY_OF_WEEK, Calendar.FRIDAY );
			break;
		case SATURDAY:
			cr.set( Calendar.DAY_OF_WEEK, Calendar.SATURDAY );
			break;
		case SUNDAY:
			cr.set( Calendar.DAY_OF_WEEK, Calendar.SUNDAY );
			break;
		}
		
		// A result equal to now also counts as past. Example: on a Wednesday at 10:00, an alarm at
		// 07:30 for Wednesday gives today 07:30, which is past, so it becomes next Wednesday
		// 07:30.
		if( cr.compareTo( calCurrent ) <= 0 ) {
			cr.add( Calendar.WEEK_OF_YEAR, 1 );
		}
		return cr;
	}
	
	/**
	 * Looks up an existing broadcast pending intent for the alarm; returns null if none exists.
	 */
	private static PendingIntent getPendingIntent( 
			Context ctx, 
			AlarmVO aVO, 
			Class<?> brdRcvClass, 
			String brdRcvActionName, 
			long startTime, 
			Day day,
			Integer overrideDayFlags,
			Long overrideId
		) 
    {
		// A match needs the same component, action, data and request code as when the intent was
		// registered. FLAG_NO_CREATE makes this a pure lookup that returns null when nothing
		// matches.
		Intent intent = new Intent( ctx, brdRcvClass );
		intent.setAction( brdRcvActionName );
		// Overrides, when given, replace the values derived from aVO. With neither an alarm nor
		// overrides, flags and id are 0.
		int dayFlags = aVO == null ? 0 : getDayFlags( aVO );
		if( overrideDayFlags != null ) dayFlags = overrideDayFlags;
		
		long id = aVO == null ? 0 : aVO.getId();
		if( overrideId != null ) id = overrideId;
		
		intent.setData( constructData( ctx, id, dayFlags ) );
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast( 
				ctx,
				calculateRequestCode( id, day, startTime ),
				intent, 
				PendingIntent.FLAG_NO_CREATE
		);
		
		return pendingIntent;
               
    }
    
    /**
     * Builds the request code from the day (upper bits) and the alarm id; the time is not used.
     */
	private static int calculateRequestCode( long id, Day day, long timeMS )
	{
		// The day's ord (1 to 7) sits in bits 28 to 30 and the id in the low bits. Example: id 5
		// on Tuesday gives (2 << 28) + 5 = 536870917. Codes stay distinct per day only while the
		// id is below 2^28.
		return (day.ord() << 28) + (int)id;
	}
    
    /**
     * Bit 0 is Monday through bit 6 Sunday. For example, Monday and Friday give 0x11.
     */
    private static int getDayFlags( AlarmVO aVO ) {
		int dayFlags = 0;
		dayFlags = dayFlags | ( aVO.isMonday() ? 0x1 : 0 );
		dayFlags = dayFlags | ( aVO.isTuesday() ? 0x2 : 0 );
		dayFlags = dayFlags | ( aVO.isWednesday() ? 0x4 : 0 );
		dayFlags = dayFlags | ( aVO.isThursday() ? 0x8 : 0 );
		dayFlags = dayFlags | ( aVO.isFriday() ? 0x10 : 0 );
		dayFlags = dayFlags | ( aVO.isSaturday() ? 0x20 : 0 );
		dayFlags = dayFlags | ( aVO.isSunday() ? 0x40 : 0 );
		return dayFlags;
	}
    
    /**
     * Encodes the flags as seven characters, Monday first, then '_' and the id. This becomes the
     * fragment of an "alarm:" URI with the package name as its scheme-specific part. Example:
     * flags 0x11 and id 42 give alarm:<package>#1000100_42. The data takes part in intent
     * matching, so this layout must stay fixed.
     */
    private static Uri constructData( Context ctx, long id, int dayFlags ) {
		StringBuilder sbData = new StringBuilder();
		sbData.append( (dayFlags & 0x1) != 0 ? '1' : '0' );
		sbData.append( (dayFlags & 0x2) != 0 ? '1' : '0' );
		sbData.append( (dayFlags & 0x4) != 0 ? '1' : '0' );
		sbData.append( (dayFlags & 0x8) != 0 ? '1' : '0' );
		sbData.append( (dayFlags & 0x10) != 0 ? '1' : '0' );
		sbData.append( (dayFlags & 0x20) != 0 ? '1' : '0' );
		sbData.append( (dayFlags & 0x40) != 0 ? '1' : '0' );
		sbData.append( '_' );
		sbData.append( id );
		return Uri.fromParts( "alarm", ctx.getPackageName(), sbData.toString() );
	}
	
	private static enum Day {
		
		/**
		 * These ord values feed the request code bits, so changing them makes every lookup miss.
		 */
		MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6), SUNDAY(7); 
		
		private int ord = 0;
		
		private Day( int ord ) {
			this.ord = ord;
		}
		
		public int ord() { return ord; }
		
	}
	
	/**
	 * Lookup result for one weekday. pendingIntent is null when no matching intent was registered.
	 */
	public static final class AlarmInfo {
		
		private Day day = null;
		private Calendar firstTime = null;
		private PendingIntent pendingIntent = null;
		private AlarmVO alarmVO = null;
			
		public AlarmInfo( Calendar firstTime, PendingIntent pendingIntent, Day day, AlarmVO alarmVO ) {
			
			this.firstTime = firstTime;
			this.pendingIntent = pendingIntent;
			this.day = day;
			this.alarmVO = alarmVO;
		}

		public Calendar getFirstTime() {
			return firstTime;
		}

		public PendingIntent getPendingIntent() {
			return pendingIntent;
		}
		
		public Day getDay() { return day; }
		
		public AlarmVO getAlarmVO() { return alarmVO; }
		
		public String getLogDescription() {
			// A null alarmVO marks a lookup done without an alarm.
			String msg = alarmVO == null ? "Mocked Alarm" : "AlarmVO id=" + alarmVO.getId() + " / active = " + alarmVO.isActive();
			if( day != null ) msg += " / day = " + day;
			if( firstTime != null ) msg += " / first time = " + Settings.SQLite.DATE_TIME_FORMATTER.format(firstTime.getTime()); 
			return msg;
		}
	}
	
}
