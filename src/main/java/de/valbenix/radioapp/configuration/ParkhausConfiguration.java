/*
 * Stores the selected city as one string, which reads as "" when unset; the setter only stages it
 * until store().
 */
package de.valbenix.radioapp.configuration;

public class ParkhausConfiguration extends ConfigurationBase {

    private static final String SELECTED_CITY = "Parkhaus/Stadt";

    public String getSelectedCity() {
        return getPreferences().getString(SELECTED_CITY, "");
    }

    public void setSelectedCity(String city) {
        getEditor().putString(SELECTED_CITY, city);
    }
}
