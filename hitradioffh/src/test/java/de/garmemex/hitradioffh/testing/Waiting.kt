package de.garmemex.hitradioffh.testing

import android.os.Looper

import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * Runs the main looper until done() holds (at most 10 s): for work that hops between threads.
 * Intents started for AudioPlayerService meanwhile reach the running service. The looper's clock
 * goes on with the wait, so delayed posts come due as on a device.
 */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        AppStart.deliverServiceStarts()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}
