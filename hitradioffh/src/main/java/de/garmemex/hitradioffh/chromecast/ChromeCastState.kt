package de.garmemex.hitradioffh.chromecast

/**
 * Cast session and device availability as the app shows it.
 */
enum class ChromeCastState {
    CONNECTED, DISCONNECTED, AVAILABLE, NOT_AVAILABLE
}

/** A missing state counts as neither connected nor available. */
fun ChromeCastState?.isConnected(): Boolean = this == ChromeCastState.CONNECTED

fun ChromeCastState?.isNotConnected(): Boolean = !isConnected()

/** Devices are found, or a session is running on one. */
fun ChromeCastState?.isAvailable(): Boolean = this == ChromeCastState.AVAILABLE || this == ChromeCastState.CONNECTED

fun ChromeCastState?.isNotAvailable(): Boolean = this == null || this == ChromeCastState.NOT_AVAILABLE
