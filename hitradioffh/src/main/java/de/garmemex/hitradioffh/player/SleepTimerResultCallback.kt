/*
 * Applies the sleep-timer option picked in a list dialog. The chosen index selects a minutes
 * string from sleepTimerValues, and that value is stored, sent to AudioPlayerService and tracked.
 * An index outside the array, or a value that is not a whole number, is ignored without effect.
 */
package de.garmemex.hitradioffh.player

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import com.afollestad.materialdialogs.MaterialDialog
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.audio.AudioPlayerService
import de.garmemex.hitradioffh.tracking.trackSleepTimer
import timber.log.Timber

class SleepTimerResultCallback(
    private val sleepTimerValues: Array<String>,
    private val sharedPrefs: SharedPreferences,
    private val shownDialog: MaterialDialog,
    private val fragment: PlayerFragment
) : (MaterialDialog, Int, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        Timber.d("chooseSleepTimer: index $index")
        val minutes = sleepTimerValues.getOrNull(index)?.toIntOrNull()
        if (minutes != null) {
            // commit writes synchronously, so the stored minutes are saved before the service is
            // started.
            sharedPrefs.edit().putInt("sleeptimer_minutes", minutes).commit()
            Timber.d("chooseSleepTimer: minutes for intent $minutes")
            val intent = Intent(shownDialog.context, AudioPlayerService::class.java)
            intent.putExtra(AudioPlayerService.EXTRAS_KEY_ACTION, AudioPlayerService.ACTION_SLEEP_TIMER_MINUTES)
            intent.putExtra(AudioPlayerService.EXTRAS_KEY_SLEEP_TIMER_MINUTES, minutes)
            // On API 26 and up with playback running, the service is started with
            // startForegroundService; otherwise a plain startService is used.
            if (Build.VERSION.SDK_INT > 25 && fragment.isPlaying()) {
                shownDialog.context.startForegroundService(intent)
            } else {
                shownDialog.context.startService(intent)
            }
            val stationName = fragment.playerFragmentViewModel.viewState.value?.currentStation?.name ?: ""
            val tracker = (fragment.activity?.application as App).tracker
            // The tracker gets seconds as text; for example, 15 minutes becomes "900".
            trackSleepTimer(tracker!!, stationName, (minutes * 60).toString())
        }
    }
}
