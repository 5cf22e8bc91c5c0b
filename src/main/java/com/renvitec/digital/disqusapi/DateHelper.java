package com.renvitec.digital.disqusapi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The {@link DateHelper} class provides additional features to compute e.g. the difference
 * between two datestamps, to print a timespan in style of "Vor 2 Tagen" rather than
 * "2014-07-21T12:00:00" and more.
 */
public class DateHelper
{
    /**
     * Created lazily on first use, and the same instance is returned on every later call.
     */
    private static SimpleDateFormat format;
    public static final String DATE_STRING = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String TIME_ZONE = "Europe/Berlin";
    public static final long ONE_SECOND = 1000;
    public static final long SECONDS = 60;
    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long MINUTES = 60;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long HOURS = 24;
    public static final long ONE_DAY = ONE_HOUR * 24;
    public static final long DAYS = 30;
    /**
     * A month is fixed at 30 days and a year at 12 of those, which is 360 days.
     */
    public static final long ONE_MONTH = ONE_DAY * 30;
    public static final long MONTHS = 12;
    public static final long ONE_YEAR = ONE_MONTH * 12;

    /**
     * Returns the {@link SimpleDateFormat} with {@link DateHelper#DATE_STRING} as format and
     * in time zone {@link DateHelper#TIME_ZONE}. If there's no existing {@link SimpleDateFormat}
     * a new one will be created and stored locally for further requests.
     *
     * @return The one and only {@link SimpleDateFormat}
     */
    public static SimpleDateFormat getDateFormat()
    {
        if ( format == null )
        {
            format = new SimpleDateFormat(DATE_STRING, getLocale());
            format.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
        }
        return format;
    }

    public static Locale getLocale()
    {
        return Locale.GERMANY;
    }

    /**
     * Returns the time difference between now and a timestamp.
     *
     * @param timestamp The first time.
     * @return The difference between <b>now</b> and the first timestamp in milliseconds.
     */
    public static long getTimeDifference(long timestamp)
    {
        // Positive for timestamps in the past and negative for timestamps in the future.
        return Calendar.getInstance().getTimeInMillis() - timestamp;
    }

    /**
     * This function can be used to get the most fit timespan matching a
     * given duration (in milliseconds).
     *
     * @param duration The duration in milliseconds.
     * @return A string containing the most fitting timespan for the given duration.
     */
    public static String durationToTimespan(long duration)
    {
        // Two hours (7,200,000 ms) are subtracted before choosing a unit. So 3h10m gives "Vor 1
        // Stunde", and anything below 2h plus one minute gives "Eben gerade".
        long value = duration - (60 * 1000 * 120);
        StringBuilder sb = new StringBuilder();
        if ( value >= ONE_MINUTE )
        {
            sb.append("Vor ");
            long temp;
            // Units are tried from largest to smallest and the count is truncated. For example, 45
            // days gives 45d minus 2h, which is 1 month, so "Vor 1 Monat".
            if ( (temp = value / (ONE_MONTH * MONTHS)) > 0 )
            {
                sb.append(temp).append(" Jahr").append(temp > 1 ? "en" : "");
            } else if ( (temp = value / ONE_MONTH) > 0 ) {
                sb.append(temp).append(" Monat").append(temp > 1 ? "en" : "");
            } else if ( (temp = value / ONE_DAY) > 0 ) {
                sb.append(temp).append(" Tag").append(temp > 1 ? "en" : "");
            } else if ( (temp = value / ONE_HOUR) > 0 ) {
                sb.append(temp).append(" Stunde").append(temp > 1 ? "n" : "");
            } else if ( (temp = value / ONE_MINUTE) > 0 ) {
                sb.append(temp);
                sb.append(" Minute");
                sb.append(temp > 1 ? "n" : "");
            }
        } else {
            sb.append("Eben gerade");
        }
        return sb.toString();
    }
}
