package de.garmemex.hitradioffh.auto

import android.view.View
import android.widget.TextView

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.startPlayer
import de.garmemex.hitradioffh.testing.waitUntil

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Car mode: the current station in large, run through the activity's media controller. */
@RunWith(RobolectricTestRunner::class)
class CarModeTest {

    @get:Rule
    val server = StationServerRule()

    @Suppress("DEPRECATION")
    @Test
    fun carModeShowsTheStationAndTheBackKeyClosesIt() {
        val activity = startPlayer()
        activity.findViewById<View>(R.id.viewPagerOverlay).performClick()

        activity.findViewById<View>(R.id.autoModeImageView).performClick()

        waitUntil { activity.isAutoModeFragmentVisible() }
        val carMode = activity.supportFragmentManager.findFragmentByTag("autoModeDialogFragment")!!.requireView()
        waitUntil { carMode.findViewById<TextView>(R.id.autoModeStationName).text == "Station One" }

        activity.onBackPressed()
        waitUntil { !activity.isAutoModeFragmentVisible() }
        assertTrue(activity.findViewById<View>(R.id.fullScreenPlayer).visibility == View.VISIBLE)
        assertFalse(activity.isFinishing)
    }
}
