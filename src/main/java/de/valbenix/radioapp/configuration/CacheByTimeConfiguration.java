/*
 * Keeps one long timestamp per source ID under "CachedByTime/" plus the ID. An unknown ID reads as
 * 0, and writes need store().
 */
package de.valbenix.radioapp.configuration;

public class CacheByTimeConfiguration extends ConfigurationBase {

    private static final String BASE_SEGMENT = "CachedByTime/";

    public Long getCachedTimeStamp(String sourceID) {

        return getPreferences().getLong(BASE_SEGMENT + sourceID, 0L);
    }

    public void setCachedTimeStamp(String sourceID, Long newTimeStamp) {
        getEditor().putLong(BASE_SEGMENT + sourceID, newTimeStamp);
    }

}
