/*
 * Keeps at most one pending system alarm, set for the earliest upcoming occurrence across all
 * active alarm records. registerNextAlarm first cancels whatever was registered, expands each
 * record into per-weekday times through AlarmInfo and picks the earliest. It then hands
 * AlarmManager a broadcast PendingIntent carrying the serialized record and its time. Cancelling
 * finds the old PendingIntent because getNextAlarmIntent builds the same component, action and
 * data URI with request code 0 every time, and extras are not part of that match.
 */
package model.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import de.valbenix.radioapp.settings.Settings;

import java.util.GregorianCalendar;
import java.util.List;

import model.alarm.db.AlarmVO;

public final class AlarmSetter {

	private static final String TAG = AlarmSetter.class.getSimpleName();

	private static final long ONE_SECOND_IN_MS = 1000;
	private static final long ONE_MINUTE_IN_MS = 60 * ONE_SECOND_IN_MS;
	private static final long ONE_HOUR_IN_MS = 60 * ONE_MINUTE_IN_MS;
	private static final long ONE_DAY_IN_MS = 24 * ONE_HOUR_IN_MS;
	private static final long ONE_WEEK_IN_MS = 7 * ONE_DAY_IN_MS;

	public static AlarmManager getAlarmManager(Context ctx) {
		return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Null entries in the list are skipped, but the list itself must not be null, since its size
	 * is logged.
	 */
	@SuppressLint("NewApi")
	public static void registerNextAlarm(Context ctx, List<AlarmVO> alarms, Class<? extends WakefulBroadcastReceiver> alarmReceiverClass, String actionAlarmReceiver, PendingIntent pendingShowAlarmUi) {

		Log.i(TAG, "registerNextAlarm - Current Alarm will be cancelled, and next active alarm will be registered");

		// cancel current next alarm (if any is registered)
		cancelNextAlarm(ctx, alarmReceiverClass, actionAlarmReceiver);

		Log.i(TAG, "Locating next active alarm from " + alarms.size() + " AlarmVO records");

		AlarmInfo nextAlarmInfo = null;

		for (AlarmVO alarm : alarms) {

			if (alarm == null) {
				continue;
			}

			List<AlarmInfo> ail = AlarmInfo.getAlarmInfo(ctx, alarm, alarmReceiverClass, actionAlarmReceiver);

			for (AlarmInfo ai : ail) {
				ai.getLogDescription();

				if (ai.getAlarmVO().isActive()) {
					// Strict less-than means that on equal times the first candidate seen wins,
					// that is the earlier record in the list, then the earlier weekday from Monday
					// on. Inactive records are still expanded but are never chosen.
					boolean isNextAlarm = (nextAlarmInfo == null) || (ai.getFirstTime().getTimeInMillis() < nextAlarmInfo.getFirstTime().getTimeInMillis());
					if (isNextAlarm) {
						nextAlarmInfo = ai;
					}
				}
			}

		}
		
		// When nothing active is found, the cancel done above still stands, so no alarm remains
		// scheduled.
		if (nextAlarmInfo != null) {
			// SET NEXT ALARM
			Log.w(TAG, "registerNextAlarm: SET NEXT ALARM: " + nextAlarmInfo.getLogDescription());

			long timeInMillies = nextAlarmInfo.getFirstTime().getTimeInMillis();

			PendingIntent pendingIntent = createNextAlarmPendingIntent(ctx, nextAlarmInfo.getAlarmVO(), alarmReceiverClass, actionAlarmReceiver, timeInMillies);

			AlarmManager alarmManager = getAlarmManager(ctx);
			int androidVer = Build.VERSION.SDK_INT;

			GregorianCalendar gc = new GregorianCalendar();
			gc.setTimeInMillis(timeInMillies);
			String msg = "timeInMillies = " + timeInMillies + " / " + Settings.SQLite.DATE_TIME_FORMATTER.format(gc.getTime());

			// From API 21, setAlarmClock registers an exact wake-up alarm that the system treats
			// as a user-visible alarm clock, with pendingShowAlarmUi as the intent for viewing it.
			// From 19, plain set became inexact, so setExact is used. On older releases, set
			// already fires at the exact time.
			if (Build.VERSION.SDK_INT >= 21) {
				Log.w(TAG, "ALARM: method = alarmManager.setAlarmClock / " + msg);
				alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(timeInMillies, pendingShowAlarmUi), pendingIntent);
			} else if (androidVer >= 19) {
				Log.w(TAG, "ALARM: method = alarmManager.setExact / " + msg);
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillies, pendingIntent);
			} else {
				Log.w(TAG, "ALARM: method = alarmManager.set / " + msg);
				alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillies, pendingIntent);
			}

		} else {
			// NO ALARM TO SET
			Log.w(TAG, "registerNextAlarm: NO ACTIVE ALARM FOUND - SET NO ALARM");
		}
	}

	/**
	 * FLAG_NO_CREATE returns null instead of creating anything when no matching PendingIntent
	 * exists, so this only cancels what an earlier registration left behind.
	 */
	private static void cancelNextAlarm(Context ctx, Class<?> alarmReceiverClass, String actionAlarmReceiver) {

		PendingIntent pendingIntent = findNextAlarmPendingIntent(ctx, alarmReceiverClass, actionAlarmReceiver);

		if (pendingIntent == null) {
			Log.w(TAG, "cancelNextAlarm - NEXT ALARM PENDING INTENT NOT FOUND. NOTHING TO CANCEL");
		} else {
			Log.w(TAG, "cancelNextAlarm - ALARM FOR NEXT ALARM PENDING INTENT FOUND. CANCEL POSSIBLY REGISTERED ALARM IN ALARM MANAGER.");

			AlarmManager alarmManager = getAlarmManager(ctx);
			alarmManager.cancel(pendingIntent);
		}

	}

	/**
	 * FLAG_UPDATE_CURRENT reuses a matching PendingIntent but replaces its extras, so the receiver
	 * gets the alarm and time from the latest call.
	 */
	private static PendingIntent createOrUpdatePendingIntent(Context ctx, Intent intent) {
		return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static PendingIntent findNextAlarmPendingIntent(Context ctx, Class<?> alarmReceiverClass, String actionAlarmReceiver) {

		Intent intent = getNextAlarmIntent(ctx, alarmReceiverClass, actionAlarmReceiver);

		return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_NO_CREATE);
	}

	private static PendingIntent createNextAlarmPendingIntent(Context ctx, AlarmVO alarm, Class<?> alarmReceiverClass, String actionAlarmReceiver, long timeInMillis) {

		Intent intent = getNextAlarmIntent(ctx, alarmReceiverClass, actionAlarmReceiver);
		putAlarmVoExtra(alarm, timeInMillis, intent);

		return createOrUpdatePendingIntent(ctx, intent);

	}

	/**
	 * The record is stored as raw Parcel bytes under "alarm", and the receiver must unmarshall
	 * them and read them back in AlarmVO's own parcel layout. "alarmtime" carries the chosen
	 * firing time in epoch milliseconds.
	 */
	private static void putAlarmVoExtra(AlarmVO alarmVO, long timeInMillis, Intent intent) {
		Parcel parcel = Parcel.obtain();
		alarmVO.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		intent.putExtra("alarm", parcel.marshall());
		parcel.recycle();
		intent.putExtra("alarmtime", timeInMillis);
	}

	@NonNull
	private static Intent getNextAlarmIntent(Context ctx, Class<?> alarmReceiverClass, String actionAlarmReceiver) {
		Intent intent = new Intent(ctx, alarmReceiverClass);
		intent.setAction(actionAlarmReceiver);
		// The fixed data URI (scheme "alarm", the package name, fragment "nextalarm") gives every
		// next-alarm intent the same identity, which lets the find and create paths refer to the
		// same PendingIntent.
		intent.setData(Uri.fromParts("alarm", ctx.getPackageName(), "nextalarm"));
		return intent;
	}

}
