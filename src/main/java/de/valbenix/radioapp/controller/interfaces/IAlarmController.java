/*
 * Contract for inserting, updating, deleting and listing AlarmVO records and refreshing the alarm
 * manager. It also holds the action, target activity, request code and smartlink string used to
 * build an intent that opens an alarm.
 */
package de.valbenix.radioapp.controller.interfaces;

import de.valbenix.radioapp.SplashScreen;

import java.util.List;

import model.alarm.db.AlarmVO;

public interface IAlarmController {

    String VIEWALARM_INTENT_ACTION = "viewalarm";
    Class<SplashScreen> VIEW_ALARM_INTENT_ACTIVITY = SplashScreen.class;
    int VIEW_ALARM_INTENT_REQUEST_CODE = 0;
    String VIEW_ALARM_INTENT_SMARTLINK = "smartlink:alert";

    long insert(AlarmVO alarm);
    int delete(AlarmVO alarm);
    int update(AlarmVO alarm);

    List<AlarmVO> getAlarms();
    void refreshAlarmManager();
}
