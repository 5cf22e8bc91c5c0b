/*
 * Turns an AlertDialog button press into a single emitted Boolean followed by completion. The
 * dialog is built and shown inside the create block, so each subscription shows a new dialog and
 * replaces the one held in alertDialog.
 */
package de.valbenix.radioapp.view.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.ContextThemeWrapper

import de.ellefen.app.android.radio.R

import io.reactivex.Observable

open class RxAlertDialog(context: Context) {
    open val TAG: String = RxAlertDialog::class.java.simpleName

    private val contextThemeWrapper = ContextThemeWrapper(context, R.style.AppTheme_Dialog_Alert)
    private lateinit var observable: Observable<Boolean>
    internal var alertDialog: AlertDialog? = null


    fun createDialogObservable(
        title: Int,
        message: Int,
        positive: Int,
        negative: Int? = null)
        : Observable<Boolean> = Observable.create<Boolean> { emitter ->

        val builder = AlertDialog.Builder(contextThemeWrapper)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive) { _, _ ->
                emitter.onNext(true)
                emitter.onComplete()
            }

        // Without a negative resource, only true can ever be emitted.
        negative?.let {
            builder.setNegativeButton(negative) { _, _ ->
                emitter.onNext(false)
                emitter.onComplete()
            }
        }

        alertDialog = builder.create()
        alertDialog?.show()
    }.also {
        this.observable = it
    }

    fun dismiss() {
        // Call only after a subscription has shown a dialog; before that alertDialog is null and
        // !! throws.
        alertDialog!!.dismiss()
    }
}
