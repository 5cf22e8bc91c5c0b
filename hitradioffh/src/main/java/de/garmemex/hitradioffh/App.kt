package de.garmemex.hitradioffh

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager

import androidx.work.Configuration

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

import de.garmemex.hitradioffh.audio.repository.MediaQueueRepository
import de.garmemex.hitradioffh.audio.repository.StationRepository
import de.garmemex.hitradioffh.chromecast.ChromeCastManager
import de.garmemex.hitradioffh.login.api.LoginApi
import de.garmemex.hitradioffh.main.MainHostViewModel
import de.garmemex.hitradioffh.menu.api.MenuApi
import de.garmemex.hitradioffh.menu.api.MenuApiImpl
import de.garmemex.hitradioffh.misc.NavGraphViewModel
import de.garmemex.hitradioffh.player.PlayerFragmentViewModel
import de.garmemex.hitradioffh.tracking.TrackingApi
import de.garmemex.hitradioffh.voting.VotingApi

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.matomo.sdk.Matomo
import org.matomo.sdk.Tracker
import org.matomo.sdk.TrackerBuilder

import timber.log.Timber

@Suppress("DEPRECATION")
class App : Application(), Configuration.Provider {

    /**
     * Matomo tracker of the app; null until onCreate.
     */
    var tracker: Tracker? = null

    /**
     * Set on every start of the process; the player plays once at startup when the user enabled
     * it (radioPlaysAtStartupEnabled) and clears this flag.
     */
    var shouldPlayAtStartup = true

    val appModule = module {
        single { MediaQueueRepository(androidContext(), get()) }
        single { StationRepository(androidContext()) }
        single { ChromeCastManager(androidContext()) }
        single { LoginApi(androidContext()) }
        single { VotingApi(androidContext()) }
        single<MenuApi> { MenuApiImpl(androidContext(), get()) }
        single { TrackingApi() }
        factory<RequestManager> { Glide.with(androidContext()) }
        viewModel { PlayerFragmentViewModel(androidContext(), get(), get(), get(), get(), get()) }
        viewModel { NavGraphViewModel() }
        viewModel { MainHostViewModel() }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        if (BuildConfig.DEBUG) {
            Timber.plant(Timber.DebugTree())
        }
        // a process holds one Koin context; Robolectric creates the application anew for every test
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
        tracker = TrackerBuilder.createDefault(getString(R.string.URL_MATOMO), 1)
            .build(Matomo.getInstance(this))
        // interstitials wait a while after the start of the app
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putLong("app_start_ms_since_epoch", System.currentTimeMillis()).apply()
    }

    /** WorkManager (the menu refresh) starts on first use with this configuration. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getAppContext(): Context = instance
    }
}
