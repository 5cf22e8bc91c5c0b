package de.garmemex.hitradioffh.alarmclock

import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONArray

/**
 * The alarm clocks of the app (default preferences, alarm_clocks: a JSON array of {time,
 * station}), one line each; the web pages read the same list through the JS bridge.
 */
@Suppress("DEPRECATION")
class AlarmClockEntryListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val alarms = JSONArray(PreferenceManager.getDefaultSharedPreferences(this).getString("alarm_clocks", "[]"))
        val lines = (0 until alarms.length()).map { i ->
            alarms.getJSONObject(i).let { "${it.optString("time")}  ${it.optString("station")}" }
        }
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(this@AlarmClockEntryListActivity, android.R.layout.simple_list_item_1, lines)
        })
    }
}
