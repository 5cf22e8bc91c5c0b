package de.garmemex.hitradioffh.misc

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.PowerManager

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import de.garmemex.hitradioffh.R

/**
 * Tells the user that the energy saver may stop the radio in the background. Informational
 * only: playback starts either way.
 */
class EnergySaverWarningDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.energy_saver_warning_title)
            .setMessage(R.string.energy_saver_warning_message)
            .setPositiveButton(R.string.button_okay, null)
            .create()
    }

    companion object {
        /**
         * True while the device's energy saver is on.
         */
        fun hasEnergySaverWarning(activity: Activity): Boolean {
            val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager?
            return powerManager?.isPowerSaveMode == true
        }
    }
}
