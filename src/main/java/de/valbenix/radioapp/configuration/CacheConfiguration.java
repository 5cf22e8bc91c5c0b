/*
 * Keeps one hash string per source ID under "CachedHashes/" plus the ID. An unknown ID reads as
 * "", and writes need store().
 */
package de.valbenix.radioapp.configuration;

public class CacheConfiguration extends ConfigurationBase {

    private static final String BASE_SEGMENT = "CachedHashes/";

    public String getCachedHash(String sourceID) {

        return getPreferences().getString(BASE_SEGMENT + sourceID, "");
    }

    public void setCachedHash(String sourceID, String newHash) {
        getEditor().putString(BASE_SEGMENT + sourceID, newHash);
    }

}
