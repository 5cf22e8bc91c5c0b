/*
 * Handles the alarm broadcast. When the intent carries ALARM_ACTION, it reschedules alarms through
 * AlarmController and then forwards the same intent, extras included, to AlarmPlayingService as a
 * foreground service. Any other intent, or a null one, is only logged.
 */
package de.valbenix.radioapp.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import de.valbenix.radioapp.controller.AlarmController;
import de.valbenix.radioapp.service.AlarmPlayingService;
import de.valbenix.radioapp.util.Log;

public class AlarmReceiver extends WakefulBroadcastReceiver
{
    /**
     * Built from this class's package and its lowercased simple name; onReceive compares it with
     * exact equals, so any sender has to use this constant.
     */
    public static final String ALARM_ACTION = AlarmReceiver.class.getPackage() + "." + AlarmReceiver.class.getSimpleName().toLowerCase() + "intent.action.ALARM_ACTION";
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            if (ALARM_ACTION.equals(intent.getAction()))
            {
                // Rescheduling runs before the service is started, so the next alarm is registered
                // whatever happens later during playback.
                new AlarmController(context).refreshAlarmManager();
                // Retargets the received intent instead of building a new one, so the "alarm" byte
                // extra reaches AlarmPlayingService.readAlarm.
                intent.setComponent(new ComponentName(context.getPackageName(), AlarmPlayingService.class.getName()));
                ContextCompat.startForegroundService(context, intent);
            }
            else
            {
                Log.e(TAG, "Error: Unknwon Intent action: " + intent.getAction());
            }
        }
        else
        {
            Log.e(TAG, "Error: Intent is null");
        }
    }
}
