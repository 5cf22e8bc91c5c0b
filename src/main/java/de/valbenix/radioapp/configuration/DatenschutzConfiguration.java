/*
 * Stores two consent flags in the shared preferences file, and both read as true until set
 * otherwise. The setters take a boxed Boolean and only stage the value, so store() must follow for
 * it to persist.
 */
package de.valbenix.radioapp.configuration;

public class DatenschutzConfiguration extends ConfigurationBase {

    private static final String SKALIERBARE_ZENTRALE_MESSUNG = "datenschutz/SZMessung";
    private static final String VERBESSERUNG_DER_APP = "datenschutz/verbesserungDerApp";

    public Boolean getSZMessung() {
        return getPreferences().getBoolean(SKALIERBARE_ZENTRALE_MESSUNG, true);
    }

    public void setSZMessung(Boolean newValue) {
        getEditor().putBoolean(SKALIERBARE_ZENTRALE_MESSUNG, newValue);
    }

    public Boolean getVerbesserungApp() {
        return getPreferences().getBoolean(VERBESSERUNG_DER_APP, true);
    }

    public void setVerbesserungApp(Boolean newValue) {
        getEditor().putBoolean(VERBESSERUNG_DER_APP, newValue);
    }
}
