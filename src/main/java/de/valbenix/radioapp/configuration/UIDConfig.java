/*
 * Hands out a random UUID that is created and persisted on first request, so later calls return
 * the same string.
 */
package de.valbenix.radioapp.configuration;

import java.util.UUID;

public class UIDConfig extends ConfigurationBase {
    private static final String UUID_KEY = "ffh_uuid/";

     public String getID() {
        String result = "";

        if (getPreferences().contains(UUID_KEY)) {
            result = getPreferences().getString(UUID_KEY, "");
        } else {
            UUID id = UUID.randomUUID();
            String uuidStr = id.toString();
            getEditor().putString(UUID_KEY, uuidStr);
            // Stored immediately so that a second call finds the key.
            store();
            result = uuidStr;
        }

        return result;
    }
}
