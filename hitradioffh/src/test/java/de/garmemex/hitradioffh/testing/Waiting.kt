package de.garmemex.hitradioffh.testing

import android.os.Looper

import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until done() holds (at most 10 s): for work that hops between threads.
 * Intents started for AudioPlayerService meanwhile reach the running service.
 */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        AppStart.deliverServiceStarts()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
