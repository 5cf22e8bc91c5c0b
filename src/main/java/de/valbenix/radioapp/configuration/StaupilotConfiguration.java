/*
 * Persists the set of observed streets as one string with each name followed by '#', and rebuilds
 * a sorted set from it.
 */
package de.valbenix.radioapp.configuration;

import de.valbenix.radioapp.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class StaupilotConfiguration extends ConfigurationBase {
    private static final String TAG = "StaupilotConfiguration";

    private static final String STRASSEN = "Staupilot/Strassen";

    public Set<String> getStreets() {
        Set<String> result = new TreeSet<>();
        String roads = getPreferences().getString(STRASSEN, "");
        // split drops trailing empty pieces, and the check below removes the lone "" from an empty
        // stored value. A street containing '#' comes back as two entries.
        String[] str = roads.split("#");
        for (String s : str) {
            if (s != null && !s.equals("")) {
                result.add(s);
            }
        }
        return result;
    }

    public void setStreets(Set<String> streets) {
        String str = "";
        for (String s : streets) {
            Log.d(TAG, "store street " +s);
            // {"A3","A5"} becomes "A3#A5#".
            str += s + "#";
        }
        getEditor().putString(STRASSEN, str);
    }
}
