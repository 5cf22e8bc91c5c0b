/*
 * Runs when the receiver is triggered after boot or after the app package is replaced, and
 * re-registers alarms with AlarmManager through AlarmController. On a package replace it first
 * passes the stored alarms to LegacyAlarmSetterCleanup for AlarmReceiver and ALARM_ACTION. Each
 * step has its own try block, so a failed legacy cleanup does not prevent the refresh.
 */
package de.valbenix.radioapp.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.controller.AlarmController;
import de.valbenix.radioapp.util.Log;

import model.alarm.legacy.LegacyAlarmSetterCleanup;

public class OnBootCompletedReceiver extends WakefulBroadcastReceiver
{
    private static final String TAG = OnBootCompletedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Switches off Log.DEBUG for this process; the messages below use android.util.Log
        // directly and are not affected by that switch.
        Log.DEBUG = false;

        String ACTION_MY_PACKAGE_REPLACED = context.getString(R.string.android_intent_action_my_package_replaced);
        // The action name comes from a string resource and is compared ignoring case. A null
        // intent counts as no package replace, so only the refresh runs.
        boolean isPackageReplace = intent != null && ACTION_MY_PACKAGE_REPLACED.equalsIgnoreCase(intent.getAction());

        android.util.Log.i(TAG, "ACTION RECEIVED: " + (intent == null ? "null-intent" : intent.getAction()) + " / isPackageReplace = " + isPackageReplace);

        AlarmController alarmController = new AlarmController(context);

        // Remove legacy alarms after a package replace
        if (isPackageReplace)
        {
            try
            {
                android.util.Log.w(TAG, "REMOVE LEGACY ALARMS ON PACKAGE REPLACE");
                LegacyAlarmSetterCleanup.removeLegacyAlarms(context, alarmController.getAlarms(), AlarmReceiver.class, AlarmReceiver.ALARM_ACTION);
                android.util.Log.w(TAG, "LEGACY REMOVE COMPLETED");
            }
            catch (Exception e)
            {
                android.util.Log.e(TAG, "LEGACY REMOVE FAILED.", e);
            }
        }

        try
        {
            // Refresh AlarmManager
            alarmController.refreshAlarmManager();
            android.util.Log.i(TAG, "REFRESH ALARM COMPLETED");
        }
        catch (Exception e)
        {
            android.util.Log.e(TAG, "REFRESH ALARM FAILED.", e);
        }
    }
}
