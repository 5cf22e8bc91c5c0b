package de.garmemex.hitradioffh.testing

import android.os.Looper

import java.time.Duration

import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until done() holds (at most 10 s): for work that hops between threads.
 * The looper's clock goes on as the wait does, so delayed work runs; intents started for
 * AudioPlayerService meanwhile reach the running service.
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
