package de.garmemex.hitradioffh.menu.repository

import android.content.Context
import android.preference.PreferenceManager

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.google.gson.Gson

import de.garmemex.hitradioffh.menu.api.MenuApi
import de.garmemex.hitradioffh.menu.api.MenuResponse
import de.garmemex.hitradioffh.menu.api.TabItem

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Refreshes the cached menu configuration (enqueued by the player on every resume).
 */
class RefreshWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    private val menuApi: MenuApi by inject()

    override suspend fun doWork(): Result {
        return try {
            refreshMenu(applicationContext, menuApi)
            Result.success()
        } catch (e: Exception) {
            Timber.e(e, "menu refresh failed")
            Result.retry()
        }
    }

    @Suppress("DEPRECATION")
    companion object {
        private const val MENU_JSON = "menuJson"

        /**
         * Fetches the menu and keeps it; an unchanged menu (null) keeps the cached one.
         */
        suspend fun refreshMenu(context: Context, menuApi: MenuApi) {
            val menu = menuApi.fetchMenu() ?: return
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(MENU_JSON, Gson().toJson(menu)).apply()
        }

        /** The tabs of the cached menu; null before the first fetch. */
        fun cachedTabItems(context: Context): List<TabItem>? {
            val json = PreferenceManager.getDefaultSharedPreferences(context).getString(MENU_JSON, null) ?: return null
            return Gson().fromJson(json, MenuResponse::class.java)?.tabs
        }
    }
}
