package de.garmemex.hitradioffh.voting

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitStringResponseResult

import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Music votes ("like" / "dislike") of the listener, sent to the station's voting server. A song
 * (by its master id) takes one vote a day; the vote is kept so the buttons show it.
 */
@Suppress("DEPRECATION")
class VotingApi(private val context: Context) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Sends the vote unless the song was voted on today; a sent vote is saved and announced with
     * EVENT_VOTED. onDone runs in both cases.
     */
    fun requestVote(
        action: String, songMasterId: String, songId: String, stationKey: String, isCar: Boolean,
        onDone: () -> Unit = {}
    ) {
        if (songMasterId.isBlank() || getSavedVotingActionForSongMasterId(songMasterId) != null) {
            onDone()
            return
        }
        scope.launch {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val fields = listOf(
                "action" to action, "masterid" to songMasterId, "songid" to songId,
                "station" to stationKey, "car" to isCar.toString(),
                "listenerid" to prefs.getString("listener_id", ""),
                "access_token" to prefs.getString("access_token", "")
            )
            val (_, response, result) = withContext(Dispatchers.IO) {
                Fuel.post(context.getString(R.string.URL_VOTING), fields).awaitStringResponseResult()
            }
            result.fold({
                saveVotingAction(songMasterId, action)
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(EVENT_VOTED))
            }, { Timber.e(it, "vote failed: ${response.statusCode}") })
            onDone()
        }
    }

    companion object {
        const val EVENT_VOTED = "de.ellefen.app.android.radio.hitradioffh.voting.EVENT_VOTED"

        private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        private fun saveVotingAction(songMasterId: String, action: String) {
            PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit()
                .putString("vote_$songMasterId", "${today()}|$action").apply()
        }

        /**
         * "like" or "dislike" when the song was voted on today, else null.
         */
        fun getSavedVotingActionForSongMasterId(songMasterId: String): String? {
            val saved = PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .getString("vote_$songMasterId", null) ?: return null
            return saved.split("|").takeIf { it.size == 2 && it[0] == today() }?.get(1)
        }
    }
}
