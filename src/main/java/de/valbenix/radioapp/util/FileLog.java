/*
 * Appends timestamped, tagged lines to a text file at the root of external storage, but only while
 * the public FILE_LOG_ENABLED flag is true. The file is resolved once, on first use. Each call
 * opens it in append mode, writes one line and closes it; on any failure it logs the error and
 * drops the line.
 */
package de.valbenix.radioapp.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLog {

    public static boolean FILE_LOG_ENABLED = false;

    public static SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.GERMANY);

    private static final String TAG = "FileLog";

    private static File logFile;

    public static void writeFileLog(String tag, String message) {
        if (FILE_LOG_ENABLED) {
            try {
                if (logFile == null) {
                    logFile = new File(Environment.getExternalStorageDirectory(), "de-valbenix-radioapp-filelog.txt");
                    Log.i(TAG, "Init Filelog: " + logFile.getAbsolutePath());
                }

                FileOutputStream fOut = new FileOutputStream(logFile, true);
                try {
                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                    String time = getReadableLogTime();
                    // A written line looks like "[Player] 14:03:22.517 - started".
                    message = time + " - " + message;
                    myOutWriter.append("[" + tag + "] " + message + "\n");
                    myOutWriter.close();
                } finally {
                    fOut.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Writing log failed");
            }
        }
    }

    public static final String getReadableLogTime() {
        // SimpleDateFormat is not thread-safe, so calls take turns on the one shared instance.
        synchronized (LOG_TIME_FORMAT) {
            return LOG_TIME_FORMAT.format(new Date());
        }
    }

}
