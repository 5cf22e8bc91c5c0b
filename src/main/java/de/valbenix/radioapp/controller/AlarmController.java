/*
 * Stores alarms through AlarmDAO and keeps the system wake-up in step with them. Reads go straight
 * to the DAO. Each insert, update or delete writes first, then reloads the full alarm list and
 * hands it to AlarmSetter so the next due alarm is registered again. The DAO's own result is then
 * returned.
 */
package de.valbenix.radioapp.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.valbenix.radioapp.controller.interfaces.IAlarmController;
import de.valbenix.radioapp.receiver.AlarmReceiver;
import de.valbenix.radioapp.util.Log;

import java.util.List;

import model.alarm.AlarmSetter;
import model.alarm.db.AlarmDAO;
import model.alarm.db.AlarmVO;

public class AlarmController implements IAlarmController {
	
	private final Context context;
	private AlarmDAO alarmDAO;

	public AlarmController(final Context context) {
		this.context = context;
	}
	
	/**
	 * Built on first use and reused afterwards. Every DAO access in this class goes through here,
	 * so an override changes which store all methods use.
	 */
	protected AlarmDAO getAlarmDao() {
		if ( alarmDAO == null )
			alarmDAO = new AlarmDAO( context );
		
		return alarmDAO;
	}
	
	@Override
	public List<AlarmVO> getAlarms() {
		return getAlarmDao().getAll();
	}
	
	@Override
	public long insert( AlarmVO vo ) {
		long r = getAlarmDao().insert( vo );
		Log.i( "AlarmController", "insertId new alarm. generated id = " + r );
		// The reschedule comes after the write so that getAlarms() already includes the new row.
		refreshAlarmManager();
		return r;
	}

	@Override
	public int update( AlarmVO vo ) {
		Log.i( "AlarmController", "update alarm with id " + vo.getId() );
		int r = getAlarmDao().update( vo );
		refreshAlarmManager();
		return r;
	}
	
	@Override
	public int delete( AlarmVO vo ) {
		Log.i( "AlarmController", "delete alarm with id " + vo.getId() );
		int r = getAlarmDao().delete( vo );
		refreshAlarmManager();
		return r;
	}

	@Override
	public void refreshAlarmManager() {
		Log.i( "AlarmController", "refreshAlarmManager" );
		PendingIntent infoPendingIntent = createOrUpdateInfoPendingIntent();
		// Hands over the whole list, with AlarmReceiver and its ALARM_ACTION as the target, so
		// AlarmSetter can pick the next alarm.
		AlarmSetter.registerNextAlarm( context, getAlarms(), AlarmReceiver.class, AlarmReceiver.ALARM_ACTION, infoPendingIntent );
	}

	private PendingIntent createOrUpdateInfoPendingIntent() {
		Intent viewInfoIntent = new Intent( context.getApplicationContext(), VIEW_ALARM_INTENT_ACTIVITY );
		viewInfoIntent.setAction( "viewalarm" );
		viewInfoIntent.putExtra( "smartlink", "smartlink:alert" );
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
		// replace its extras.
		return PendingIntent.getActivity( context, 0, viewInfoIntent, PendingIntent.FLAG_UPDATE_CURRENT );
	}

}
