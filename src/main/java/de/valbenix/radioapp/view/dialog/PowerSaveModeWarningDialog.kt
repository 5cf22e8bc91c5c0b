/*
 * Shows the power-save warning as a two-button alert and exposes the answer as an Observable: true
 * for change settings, false for not now.
 */
package de.valbenix.radioapp.view.dialog

import android.content.Context

import de.ellefen.app.android.radio.R

import io.reactivex.Observable

class PowerSaveModeWarningDialog(context: Context) : RxAlertDialog(context) {
    override val TAG: String = PowerSaveModeWarningDialog::class.java.simpleName

    /**
     * Nothing is shown until the returned Observable is subscribed.
     */
    fun createDialogObservable(): Observable<Boolean> {
        return createDialogObservable(
            R.string.power_save_warning_alert_title,
            R.string.power_save_warning_alert_message,
            R.string.buttonTextChangeSettings,
            R.string.buttonTextNotNow
        )
    }
}
