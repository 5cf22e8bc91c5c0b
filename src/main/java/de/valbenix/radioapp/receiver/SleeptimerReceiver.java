/*
 * Stops audio playback through AudioPlayerAction when SLEEPTIMER_ACTION arrives; other actions are
 * ignored.
 */
package de.valbenix.radioapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.ralnelin.audio.player.AudioPlayerAction;

import java.util.Locale;

public class SleeptimerReceiver extends BroadcastReceiver
{
    private static final String TAG = SleeptimerReceiver.class.getSimpleName();

    /**
     * Lowercased with the default locale; onReceive matches it with exact equals, so senders must
     * reuse this constant rather than rebuild the string.
     */
    public static final String SLEEPTIMER_ACTION = SleeptimerReceiver.class.getPackage() + "." + SleeptimerReceiver.class.getSimpleName().toLowerCase(Locale.getDefault()) + "intent.action.SLEEPTIMER_ACTION";

    public SleeptimerReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (SLEEPTIMER_ACTION.equals(intent.getAction()))
        {
            AudioPlayerAction.stop(context);
        }
    }
}
