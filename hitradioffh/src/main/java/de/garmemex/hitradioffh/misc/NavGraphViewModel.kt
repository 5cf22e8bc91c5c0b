/*
 * Carries one-shot navigation and playback commands to whatever observes viewEffect. Each public
 * method wraps one ViewEffect in an Event and emits it through the single _viewEffect LiveData.
 * Some methods use postValue, which is callable from any thread but delivers later on the main
 * thread. The others assign value directly, which takes effect at once but must run on the main
 * thread. Observers see only the latest emission, so rapid posts can collapse into the last one.
 */
package de.garmemex.hitradioffh.misc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import timber.log.Timber

class NavGraphViewModel : ViewModel() {
    /**
     * The mutable backing field is private and exposed only as read-only LiveData, so only this
     * class can emit effects.
     */
    private val _viewEffect: MutableLiveData<Event<ViewEffect>> = MutableLiveData<Event<ViewEffect>>()
    val viewEffect: LiveData<Event<ViewEffect>>
        get() = _viewEffect

    /**
     * Each subclass is one command kind; the data classes carry the arguments an observer needs to
     * act.
     */
    sealed class ViewEffect {
        data class PlayStation(val stationKey: String) : ViewEffect()
        data class SwitchToWeb(
            val url: String,
            val shouldCollapseFullPlayer: Boolean,
            val shouldWaitForDeepLinkUrl: Boolean = false
        ) : ViewEffect()
        object OpenSleepTimerSettings : ViewEffect()
        data class SwitchToWebAndPlayStation(val url: String, val shouldCollapseFullPlayer: Boolean, val stationKey: String) : ViewEffect()
        object RefreshCurrentWebPage : ViewEffect()
        object CloseFullScreenPlayer : ViewEffect()
    }

    /**
     * This is a plain flag: it is not observed and emits nothing when changed.
     */
    var shouldPlayAtStartup = false

    fun onPlayStation(stationKey: String) {
        _viewEffect.postValue(Event(ViewEffect.PlayStation(stationKey)))
    }

    /**
     * When shouldPostValue is true, the effect is queued with postValue and may be called from a
     * background thread. When false, the value is set synchronously and the call must be on the
     * main thread.
     */
    fun onSwitchToWeb(
        url: String,
        shouldCollapseFullPlayer: Boolean = false,
        shouldPostValue: Boolean = true,
        shouldWaitForDeepLinkUrl: Boolean = false
    ) {
        Timber.d("WebViewURL - NavGraphViewModel/onSwitchToWeb: $url $shouldCollapseFullPlayer")
        if (shouldPostValue) {
            _viewEffect.postValue(
                Event(
                    ViewEffect.SwitchToWeb(
                        url,
                        shouldCollapseFullPlayer,
                        shouldWaitForDeepLinkUrl
                    )
                )
            )
        } else {
            _viewEffect.value =
                Event(ViewEffect.SwitchToWeb(url, shouldCollapseFullPlayer, shouldWaitForDeepLinkUrl))
        }
    }

    fun onSwitchToWebAndPlayStation(url: String, shouldCollapseFullPlayer: Boolean, stationKey: String) {
        Timber.d("WebViewURL - NavGraphViewModel :: onSwitchToWebAndPlayStation")
        // This assigns value directly, so it must be called on the main thread, as must
        // closeFullScreenPlayer.
        _viewEffect.value = Event(ViewEffect.SwitchToWebAndPlayStation(url, shouldCollapseFullPlayer, stationKey))
    }

    fun closeFullScreenPlayer() {
        _viewEffect.value =
            Event(ViewEffect.CloseFullScreenPlayer)
    }

    fun onRefreshCurrentWebPage() {
        Timber.d("onRefreshCurrentWebPage")
        _viewEffect.postValue(
            Event(ViewEffect.RefreshCurrentWebPage)
        )
    }

    fun onOpenSleepTimerSettings() {
        Timber.d("onOpenSleepTimerSettings")
        _viewEffect.postValue(
            Event(ViewEffect.OpenSleepTimerSettings)
        )
    }
}
