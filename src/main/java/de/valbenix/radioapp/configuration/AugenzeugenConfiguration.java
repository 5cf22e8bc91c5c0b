/*
 * Holds a contact name, phone and email as three strings in the shared preferences file. Each
 * getter returns an empty string when its key is absent. Each setter only stages a value in the
 * editor until store() commits it.
 */
package de.valbenix.radioapp.configuration;

public class AugenzeugenConfiguration extends ConfigurationBase {
    private static final String NAME = "Augenzeugen/Name";
    private static final String PHONE = "Augenzeugen/Telefon";
    private static final String EMAIL = "Augenzeugen/Email";

    public String getName() {
        return getPreferences().getString(NAME, "");
    }

    public void setName(String name) {
        getEditor().putString(NAME, name);
    }

    public String getPhone() {
        return getPreferences().getString(PHONE, "");
    }

    public void setPhone(String phone) {
        getEditor().putString(PHONE, phone);
    }

    public String getEmail() {
        return getPreferences().getString(EMAIL, "");
    }

    public void setEmail(String email) {
        getEditor().putString(EMAIL, email);
    }
}
