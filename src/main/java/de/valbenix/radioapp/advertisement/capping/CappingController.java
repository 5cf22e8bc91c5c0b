/*
 * Limits how often an ad slot identified by a key may be shown. After an initial delay counted
 * from the first initialization, each showing counts down from the configured capping count; when
 * the count reaches zero, the slot stays blocked for the configured timeout in seconds.
 * initOrUpdate runs from the constructor and can run again with a new config. Each run recomputes
 * the first show time and then enables, adjusts or disables capping, always keeping the first
 * initialization time. increaseCapping records a showing and throws CappingException while
 * blocked, and isCurrentlyCapped answers the same question without changing any state.
 */
package de.valbenix.radioapp.advertisement.capping;

import de.valbenix.radioapp.model.advertisement.AdvertisementConfigVO;
import de.valbenix.radioapp.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class CappingController {
    private static final String TAG = "CappingController";
    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance is only used inside a
     * block synchronized on itself.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set on the first initOrUpdate and kept across later updates, so the delay always counts from
     * the first initialization.
     */
    private Long initializationTime;
    /**
     * Epoch millis before which an enabled capping blocks every showing: initializationTime plus
     * the delay.
     */
    private Long firstShowTime;
    /**
     * Showings left before the timeout starts; Integer.MAX_VALUE while capping is off.
     */
    private int cappingCountdown = Integer.MAX_VALUE;
    /**
     * End of the running block in epoch millis, or null when no timeout is running.
     */
    private Long cappingEndTime;
    private boolean cappingEnabled;
    private final String key;
    private AdvertisementConfigVO configVO;

    public CappingController(String key, AdvertisementConfigVO configVO) {
        this.key = key;
        Log.d(TAG, "CONSTRUCT CAPPING CONTROLLER [" + key + "]");
        initOrUpdate(configVO);
    }

    /**
     * Formats an epoch-millis value for log output, adding its distance from now in whole seconds
     * (negative for past times); e.g. a time 90500 ms ahead prints "(90 Seconds from now)".
     */
    public static String getDateDisplayTime(Long inTimeInMillies) {
        if (inTimeInMillies == null) return "(timeInMillies is null)";
        Date date = new Date();
        long current = date.getTime();
        date.setTime(inTimeInMillies);
        StringBuilder result = new StringBuilder();
        String format;
        synchronized (dateFormatter) {
            format = dateFormatter.format(date);
        }
        result.append(format).append(" (").append((inTimeInMillies - current) / 1000).append(" Seconds from now)");
        return result.toString();
    }

    public synchronized AdvertisementConfigVO getConfigVO() {
        return configVO;
    }

    /**
     * Capping counts as enabled only when both capping and timeout are at least 1. Moving from
     * disabled to enabled starts a fresh countdown, staying enabled merges the changes into the
     * running state, and any other case clears the state.
     */
    synchronized public void initOrUpdate(AdvertisementConfigVO newConfigVO) {
        Log.d(TAG, "INIT OR UPDATE CAPPING CONTROLLER [" + key + "]");
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        long timeInMillis = gregorianCalendar.getTimeInMillis();
        if (initializationTime == null) {
            // Reduce Initialization time by one ms so that delay of 0ms will not block any calls
            initializationTime = timeInMillis - 1;
        }

        // A null config turns capping off and drops the stored config, and the first show time
        // falls back to the initialization time.
        if (newConfigVO == null) {
            Log.w(TAG, "CAPPING [" + key + "]: configVO is null");
            cappingEnabled = false;
            cappingCountdown = Integer.MAX_VALUE;
            cappingEndTime = null;
            firstShowTime = initializationTime;
            this.configVO = null;
            return;
        }
        // Read before any helper runs, because enableCappingMode and disableCappingMode overwrite
        // cappingEnabled.
        boolean wasEnabled = cappingEnabled;
        boolean isEnabled = newConfigVO != null //
                && newConfigVO.getCapping() != null //
                && newConfigVO.getCapping() >= 1 //
                && newConfigVO.getTimeout() != null //
                && newConfigVO.getTimeout() >= 1;

        // --> Init first show time
        initOrUpdateFirstShowTime(newConfigVO);

        // The first show time was just recomputed for every update, so a changed delay takes
        // effect even when the capping mode itself does not change.
        if (!isEnabled) {
            // --> update destroy
            disableCappingMode();
        } else {
            if (wasEnabled) {
                // --> update logic
                updateCappingMode(newConfigVO);
            } else {
                // --> init
                enableCappingMode(newConfigVO);
            }
        }

        // Stored last because updateCappingMode reads the old config through this field to compute
        // its differences.
        this.configVO = newConfigVO;
    }

    /**
     * Delay is in seconds; e.g. a delay of 5 gives initializationTime + 5000. A null, zero or
     * negative delay leaves the first show time at initializationTime, which lies 1 ms before
     * construction and so blocks nothing.
     */
    protected void initOrUpdateFirstShowTime(AdvertisementConfigVO configVO) {
        if (configVO.getDelay() != null && configVO.getDelay() > 0) {
            this.firstShowTime = initializationTime + configVO.getDelay() * 1000;
        } else {
            this.firstShowTime = initializationTime;
        }
        Log.i(TAG, "CAPPING [" + key + "]:  init or update first show time: " + getDateDisplayTime(firstShowTime));
    }

    /**
     * Starts a fresh countdown from the configured capping count, with no timeout running.
     */
    protected void enableCappingMode(AdvertisementConfigVO configVO) {
        Log.i(TAG, "CAPPING [" + key + "]: enable capping mode");
        this.cappingEnabled = true;
        this.cappingCountdown = configVO.getCapping();
        this.cappingEndTime = null;
    }

    protected void disableCappingMode() {
        Log.i(TAG, "CAPPING [" + key + "]: disable capping mode");
        this.cappingEnabled = false;
        this.cappingCountdown = Integer.MAX_VALUE;
        this.cappingEndTime = null;
    }

    /**
     * Only reached while capping stays enabled, so both the old and the new config hold capping
     * and timeout values of at least 1.
     */
    private void updateCappingMode(AdvertisementConfigVO newConfigVO) {

        int diffCount = newConfigVO.getCapping() - configVO.getCapping();
        Log.i(TAG, "CAPPING [" + key + "]: update capping config - diff in capping count = " + diffCount);
        // A higher capping count restarts the countdown at the new value and ends any running
        // timeout. An equal or lower count keeps the current countdown as it is.
        if (diffCount > 0) {
            // --> reset capping fully
            Log.i(TAG, "CAPPING [" + key + "]: update capping config - new config has increased capping counter. currently active capping disabled");
            this.cappingCountdown = newConfigVO.getCapping();
            this.cappingEndTime = null;
        } else {
            // --> keep state, update timeout
            if (cappingEndTime != null) {
                Integer oldTimeout = configVO.getTimeout();
                Integer newTimeout = newConfigVO.getTimeout();

                // convert timeout in sec to ms
                int diffTimeout = newTimeout * 1000 - oldTimeout * 1000;
                // Shifts a running timeout by the change in timeout; e.g. going from 60 s to 90 s
                // moves the end time 30000 ms later, and going from 90 s to 60 s moves it 30000 ms
                // earlier.
                this.cappingEndTime += diffTimeout;

                if (diffTimeout != 0) {
                    Log.i(TAG, "CAPPING [" + key + "]: update capping config - old timeout: " + oldTimeout);
                    Log.i(TAG, "CAPPING [" + key + "]: update capping config - new timeout: " + newTimeout);
                    Log.i(TAG, "CAPPING [" + key + "]: update capping config - diff Timeout: " + diffTimeout);
                    Log.i(TAG, "CAPPING [" + key + "]: update capping config - capping active, update end time " + getDateDisplayTime(cappingEndTime));
                } else {
                    Log.i(TAG, "CAPPING [" + key + "]: update capping config - capping active, update end time unchanged at " + getDateDisplayTime(cappingEndTime));
                }
            } else {
                Log.i(TAG, "CAPPING [" + key + "]: update capping config - capping end time is null. no change needed");
            }
        }
    }

    /**
     * When capping is off, this only logs and never throws. Otherwise it throws while the initial
     * delay or a running timeout has not yet passed.
     */
    public synchronized void increaseCapping() throws CappingException {
        if (cappingEnabled) {
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            long timeInMillis = gregorianCalendar.getTimeInMillis();

            // check if inital ad display is already done
            if (firstShowTime != null && firstShowTime > timeInMillis) {
                Log.w(TAG, "CAPPING [" + key + "]: increaseCapping - initial time not passed: " + getDateDisplayTime(firstShowTime));
                throw new CappingException("Already Capped. Initial Delay not passed");
            }

            // check if current capping is over
            if (cappingEndTime != null) {
                if (cappingEndTime > timeInMillis) {
                    Log.w(TAG, "CAPPING [" + key + "]: increaseCapping - capping end time not passed: " + getDateDisplayTime(cappingEndTime));
                    throw new CappingException("Already Capped. End time not yet passed.");
                } else {
                    // A timeout that has passed restarts the countdown from the config's capping
                    // count before this showing is counted.
                    cappingEndTime = null;
                    cappingCountdown = configVO.getCapping();
                    Log.i(TAG, "CAPPING [" + key + "]: increaseCapping - capping end time reached, reset capping countdown to " + cappingCountdown);
                }
            }

            // reduce capping counter
            cappingCountdown--;
            Log.i(TAG, "CAPPING [" + key + "]: increaseCapping - decrease capping countdown to " + cappingCountdown);

            // check new capping counter
            if (cappingCountdown <= 0) {
                // The showing that brings the countdown to zero starts the timeout. E.g. with
                // capping 3 and timeout 60, three calls count 3 to 2 to 1 to 0, and the third sets
                // the end time to now + 60000 ms. The first call after that time resets the count
                // to 3 and counts down to 2.
                cappingEndTime = timeInMillis + configVO.getTimeout() * 1000;
                Log.i(TAG, "CAPPING [" + key + "]: increaseCapping - capping countdown limit reached. Set capping end time " + getDateDisplayTime(cappingEndTime));
            }
        } else {
            Log.w(TAG, "CAPPING [" + key + "]: Capping not enabled in webservice config json");
        }
    }

    /**
     * Runs the same checks as increaseCapping, but neither counts a showing nor clears an expired
     * timeout. Returns false whenever capping is disabled.
     */
    public synchronized boolean isCurrentlyCapped() {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        long timeInMillis = gregorianCalendar.getTimeInMillis();
        if (cappingEnabled) {
            if (firstShowTime != null && firstShowTime > timeInMillis) {
                Log.i(TAG, "CAPPING [" + key + "]: isCurrentlyCapped - initial time not passed: " + getDateDisplayTime(firstShowTime));
                return true;
            } else if (cappingEndTime != null && cappingEndTime > timeInMillis) {
                Log.i(TAG, "CAPPING [" + key + "]: isCurrentlyCapped - capping end time not passed: " + getDateDisplayTime(cappingEndTime));
                return true;
            }
        }
        return false;
    }
}
