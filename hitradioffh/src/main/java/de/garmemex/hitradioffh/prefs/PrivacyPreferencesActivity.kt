/*
 * Shows a settings screen with a single switch saved under the preference key tracking_enabled,
 * which is on by default. The activity only hosts the fragment, and the fragment builds the screen
 * in code, with no XML.
 */
package de.garmemex.hitradioffh.prefs

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import de.garmemex.hitradioffh.R

/**
 * The listener's privacy settings: whether usage is tracked (tracking_enabled).
 */
class PrivacyPreferencesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a first start. After recreation the fragment manager restores the
        // fragment itself, and replacing it again would throw away the restored one and create a
        // new one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PrivacyPreferencesFragment())
                .commit()
        }
    }

    class PrivacyPreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val screen = preferenceManager.createPreferenceScreen(requireContext())
            screen.addPreference(SwitchPreferenceCompat(requireContext()).apply {
                key = "tracking_enabled"
                setTitle(R.string.prefs_tracking_title)
                // The switch shows as on while no choice is stored under tracking_enabled.
                setDefaultValue(true)
            })
            preferenceScreen = screen
        }
    }
}
