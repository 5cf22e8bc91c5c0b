/*
 * Runs a sleep timer. A positive minute count schedules an AlarmManager broadcast to
 * SleeptimerReceiver at the timer's end time and starts a countdown in a bound TextView. Zero or
 * less cancels both the alarm and the countdown. One shared instance holds the current timer, the
 * bound views and a Handler that repeats the countdown task every minute until the end time
 * passes. init binds the views and must run before startSleeptimer uses them. When the countdown
 * ends, it shows 0:00 and checks the RadioGroup's first button.
 */
package de.valbenix.radioapp.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.sleeptimer.SleeptimerDAO;
import de.valbenix.radioapp.model.sleeptimer.SleeptimerVO;
import de.valbenix.radioapp.receiver.SleeptimerReceiver;
import de.valbenix.radioapp.tracking.GlobalTracker;

import java.util.Date;

public class SleeptimerHelper {
    private static final String TAG = SleeptimerHelper.class.getSimpleName();
    /**
     * Delay in milliseconds between countdown ticks, which matches the minute resolution of the
     * displayed text.
     */
    private static final int SLEEPTIMER_REFRESH_FREQUENCY = 60 * 1000;	// 1 minute
    /**
     * Shared by registerAlarm and unregisterAlarm so both build matching PendingIntents; cancel
     * only finds the alarm when the request code and intent match.
     */
    private static final int SLEEPTIMER_REQUEST_CODE = 101;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls getInstance.
     */
    private Handler countDownHandler = new Handler();
    /**
     * Current timer, or null when none was started or after a stop; isStarted and startUIUpdate
     * read it.
     */
    private SleeptimerVO sleeptimerVO;
    /**
     * Last scheduled countdown task, kept so it can be removed from the handler before a new one
     * is posted.
     */
    private UpdateCountDownTime updateTimeTask = null;

    private TextView timer;
    private RadioGroup radioGroup;

    private static SleeptimerHelper helper;
    private SleeptimerHelper() {}
    /**
     * Lazily creates the single instance, so every caller shares the bound views and the timer
     * state.
     */
    public static SleeptimerHelper getInstance() {
        if(helper == null) helper = new SleeptimerHelper();
        return helper;
    }

    /**
     * Binds the countdown view and the group reset at the end, stops any running countdown and
     * shows 0:00. It restarts the countdown only if the current timer is still running.
     */
    public void init(Context context, TextView textView, RadioGroup radioGroup) {
        this.timer = textView;
        this.radioGroup = radioGroup;

        stopUIUpdate();
        initUIElements();
        startUIUpdate();
    }

    /**
     * A non-numeric string throws inside the try, so it is only logged and nothing changes. A
     * positive value replaces the timer, schedules its alarm and restarts the countdown.
     */
    public void startSleeptimer(Context context, String strMinutes) {
        try {
            int minutes = Integer.parseInt(strMinutes);
            if(minutes > 0) {
                Date endTime = new Date();
                sleeptimerVO = new SleeptimerVO(0, minutes, 0, endTime, true);
                Log.i(TAG, "Starting: " + sleeptimerVO);

                registerAlarm(context, sleeptimerVO);
                initUIElements();
                startUIUpdate();
            } else {
                Log.i(TAG, "Stopping: Sleeptimer");

                sleeptimerVO = null;
                unregisterAlarm(context);
                stopUIUpdate();
                timer.setText("0:00");
            }
        } catch (Exception e) {
            Log.e(TAG, "Unknown exception " + e.getMessage());
        }
    }

    public void cancelSleeptimer(Context context) {
        Log.d(TAG, "canceled sleeptimer");
        SleeptimerDAO dao = new SleeptimerDAO(context);
        dao.deleteAll();

        unregisterAlarm(context);
    }

    /**
     * Schedules the receiver broadcast at the timer's end time with RTC_WAKEUP, which uses
     * wall-clock time and wakes the device.
     */
    private void registerAlarm(Context context, SleeptimerVO vo) {
        GlobalTracker.gaTrackEvent(context, R.string.ga_category_sleeptimer, R.string.ga_action_set);

        Intent intent = createReceiverIntent(context);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), SLEEPTIMER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancels any earlier alarm with the same PendingIntent first, so only one sleep timer
        // alarm is pending.
        manager.cancel(pendingIntent);

        manager.set(AlarmManager.RTC_WAKEUP, vo.getEndTime().getTime(), pendingIntent);
    }

    @NonNull
    private Intent createReceiverIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), SleeptimerReceiver.class);
        intent.setAction(SleeptimerReceiver.SLEEPTIMER_ACTION);
        return intent;
    }

    private void unregisterAlarm(Context context) {
        Intent intent = createReceiverIntent(context);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), SLEEPTIMER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }

    /**
     * True only while a timer exists, its started flag is set and the current time is before its
     * end time; an expired timer counts as stopped.
     */
    private synchronized boolean isStarted() {
        boolean result = false;

        if (sleeptimerVO != null) {
            if(this.sleeptimerVO != null) {
                Date currDate = new Date();

                if(this.sleeptimerVO.isStarted() && currDate.compareTo(this.sleeptimerVO.getEndTime()) < 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    private synchronized void readState(Context context) {
        SleeptimerDAO dao = new SleeptimerDAO(context);

        this.sleeptimerVO = dao.get();
        Log.i(TAG, "Sleep time VO from DB: " + this.sleeptimerVO);
    }

    private synchronized void writeState(Context context) {
        if(this.sleeptimerVO != null) {
            SleeptimerDAO dao = new SleeptimerDAO(context);

            dao.deleteAll();
            dao.insert(this.sleeptimerVO);
        }
    }

    private void stopUIUpdate() {
        countDownHandler.removeCallbacks(updateTimeTask);
    }

    private void initUIElements() {
        timer.setText("0:00");
    }

    /**
     * Acts only for a running timer: drops the previous task and posts a new one after 100 ms, and
     * that task then reschedules itself.
     */
    private synchronized void startUIUpdate() {
        if (isStarted() && sleeptimerVO != null && sleeptimerVO.getEndTime() != null) {
            if (this.updateTimeTask != null) {
                countDownHandler.removeCallbacks(updateTimeTask);
            }
            this.updateTimeTask = new UpdateCountDownTime(this.sleeptimerVO.getEndTime());
            countDownHandler.removeCallbacks(updateTimeTask);
            countDownHandler.postDelayed(updateTimeTask, 100);
        }
    }

    /**
     * Updates the countdown text once a minute until the end time is reached
     */
    private class UpdateCountDownTime implements Runnable {
        private Date endTime = null;

        public UpdateCountDownTime(Date endTime) {
            this.endTime = endTime;
        }

        public void run() {
            Date currTime = new Date();
            // The cast binds before the division, so the millisecond difference is narrowed to int
            // and then divided into whole seconds. Example: 5,430,000 ms left gives 5430 s, which
            // splits into 1 hour, 30 minutes and 30 seconds.
            int secondsLeft = (int) (endTime.getTime() - currTime.getTime()) / 1000;

            int hours = secondsLeft / (60 * 60);
            secondsLeft -= (60 * 60 * hours);
            int minutes = secondsLeft / 60;
            int minuteSeconds = 60 * minutes;
            secondsLeft -= minuteSeconds;
            int seconds = secondsLeft;

            StringBuilder countdownText = new StringBuilder();

            minutes++; // add 1 minute, because we cut off the seconds
            // Example: 59 min 20 s left gives minutes 59, incremented to 60, so the hour is bumped
            // and "00" is shown as 1:00; 1 h 30 min 30 s shows 1:31.
            countdownText.append(hours + (minutes == 60 ? 1 : 0));
            countdownText.append(':');
            // Pads single-digit minutes to two digits, so 5 shows as 05.
            if (minutes < 10)
                countdownText.append('0');
            countdownText.append(minutes == 60 ? "00" : minutes);

            try {
                final StringBuilder text = countdownText;
                // Posted through the view so the text is set on its UI thread; the final local
                // lets the anonymous Runnable capture the builder.
                timer.post(new Runnable() {
                    public void run() {
                        timer.setText(text);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Unknown exception " + e.getMessage());
            }

            // Reschedules itself each refresh interval while any time remains.
            // Otherwise it shows 0:00 and selects the group's first button.
            if (60 * 60 * hours + minuteSeconds + seconds > 0) {
                countDownHandler.postDelayed(this, SLEEPTIMER_REFRESH_FREQUENCY);
            } else {
                try {
                    // Past the end time the parts are zero or negative; for example, 30 s past the
                    // end first posts 0:01, and this later post replaces it.
                    timer.post(new Runnable() {
                        public void run() {
                            timer.setText("0:00");
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Unknown exception " + e.getMessage());
                }

                // Selects the group's first child, which must be a RadioButton for the cast to
                // succeed.
                if (radioGroup != null)
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

                Log.i(TAG, "Sleeptimer ended!");
            }
        }
    }
}
