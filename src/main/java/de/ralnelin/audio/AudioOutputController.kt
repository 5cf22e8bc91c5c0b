/*
 * Turns the system's audio-becoming-noisy broadcast, sent for example when headphones are
 * unplugged, into a Long event on an RxJava subject. Subclasses call register to subscribe a
 * consumer and start receiving the broadcast. They call unregister to complete the subject and
 * stop receiving it.
 */
package de.ralnelin.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

open class AudioOutputController(context: Context) : BroadcastReceiver() {

    open var context: Context = context
    /**
     * Created lazily by register and cleared by unregister, so each register/unregister cycle uses
     * a fresh subject.
     */
    open var audioOutputChangeDispatcher: PublishSubject<Long>? = null

    init {
        this.context = context
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                // The subject is null before register and after unregister, so a broadcast
                // arriving then is dropped.
                audioOutputChangeDispatcher?.onNext(BECOMING_NOISY)
            }
        }
    }

    protected fun register(consumer: Consumer<Long>) {
        if (audioOutputChangeDispatcher == null) {
            audioOutputChangeDispatcher = PublishSubject.create<Long>()
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        // Each call adds the consumer as one more subscriber. Unregister needs a prior register,
        // because Android throws when unregistering a receiver it does not hold.
        audioOutputChangeDispatcher?.subscribe(consumer)
        context.registerReceiver(this, intentFilter)
    }

    protected fun unregister() {
        audioOutputChangeDispatcher?.apply {
            // Subscribers get onComplete only when there are any, and the subject is then
            // discarded.
            takeIf { it.hasObservers() }?.apply {
                onComplete()
            }
        }
        context.unregisterReceiver(this)
        audioOutputChangeDispatcher = null
    }

    companion object {
        const val BECOMING_NOISY = 0L

        @Retention(AnnotationRetention.SOURCE)
        annotation class AudioOutputEvent
    }
}
