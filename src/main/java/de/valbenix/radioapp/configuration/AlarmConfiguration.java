/*
 * Keeps one alarm flag in the shared preferences file; it reads false until set, and the setter
 * only stages it until store() commits.
 */
package de.valbenix.radioapp.configuration;

public class AlarmConfiguration extends ConfigurationBase{

    private static final String HAS_SET_ALARM = "HasSetAlarm/hasSetAlarm";

    public boolean getHasSetAlarm() {
        return getPreferences().getBoolean(HAS_SET_ALARM, false);
    }

    public void setHasSetAlarm(boolean hasSetAlarm) {
        getEditor().putBoolean(HAS_SET_ALARM, hasSetAlarm);
                    }
}
