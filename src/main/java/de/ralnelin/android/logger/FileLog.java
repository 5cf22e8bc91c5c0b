/*
 * Appends timestamped lines to a file, but only while the static switch FILE_LOG_ENABLED is on;
 * any write failure is logged instead of being thrown.
 */
package de.ralnelin.android.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class FileLog {
    /**
     * This is off by default, so writeFileLog returns at once until some caller sets it to true.
     */
    public static boolean FILE_LOG_ENABLED = false;
    public static SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.GERMANY);


    public static void writeFileLog(final String filepath, final String logMessage) {
        if(!FILE_LOG_ENABLED) return;
        try {
            File file = new File(filepath);
            // Append mode keeps the earlier lines, and the file is opened anew for each message.
            FileOutputStream fout = new FileOutputStream(file, true);
            OutputStreamWriter osw = new OutputStreamWriter(fout);

            try {
                String message = getReadableLogTime() + " - " + logMessage;
                osw.append(message + "\n");
            } finally {
                osw.close();
            }
        } catch (Exception e) {
            Log.e("LOGWRITER", "Writing log failed");
        }
    }

    /**
     * Synchronized because SimpleDateFormat keeps mutable state and this single public instance is
     * shared by every caller.
     */
    public static synchronized final String getReadableLogTime() {
        return LOG_TIME_FORMAT.format(new Date());
    }
}
