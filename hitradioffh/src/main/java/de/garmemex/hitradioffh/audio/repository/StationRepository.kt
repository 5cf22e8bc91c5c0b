package de.garmemex.hitradioffh.audio.repository

import android.content.Context
import android.preference.PreferenceManager

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitStringResult
import com.google.gson.Gson

import de.garmemex.hitradioffh.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The station list as the server sends it. */
data class StationsResponse(val stations: List<StationEntity> = emptyList(), val startStationKey: String? = null)

/**
 * The stations from the station's server (URL_APP_CONFIG_STATIONS); the last list is kept in the
 * StationDao for when the server can't be reached.
 */
class StationRepository(private val context: Context) {

    val stationDao = StationDao(context)

    suspend fun fetchStations(): StationsResponse {
        val result = withContext(Dispatchers.IO) {
            Fuel.get(context.getString(R.string.URL_APP_CONFIG_STATIONS)).awaitStringResult()
        }
        return result.fold({ json ->
            val response = Gson().fromJson(json, StationsResponse::class.java)
            stationDao.save(json)
            response
        }, { stationDao.load() ?: throw it })
    }
}

/**
 * The stored station list (default preferences, key stationsJson).
 */
@Suppress("DEPRECATION")
class StationDao(private val context: Context) {
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)

    fun save(json: String) {
        prefs.edit().putString("stationsJson", json).apply()
    }

    fun load(): StationsResponse? =
        prefs.getString("stationsJson", null)?.let { Gson().fromJson(it, StationsResponse::class.java) }

    /** Throws nothing; empty before the first fetch. */
    suspend fun getAllStationsSuspend(): List<StationEntity> = withContext(Dispatchers.IO) {
        load()?.stations ?: emptyList()
    }
}
