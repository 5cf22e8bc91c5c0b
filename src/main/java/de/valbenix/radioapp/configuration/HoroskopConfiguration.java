/*
 * Stores one zodiac string, which reads as null rather than an empty string when unset; writes
 * need store().
 */
package de.valbenix.radioapp.configuration;

public class HoroskopConfiguration extends ConfigurationBase {
	private static final String DEFAULT_ZODIAC = "Horoskop/DefaultZodiac";

	public String getDefaultZodiac() {
		return getPreferences().getString(DEFAULT_ZODIAC, null);
	}

	public void setDefaultZodiac(String zodiac) {
		getEditor().putString(DEFAULT_ZODIAC, zodiac);
	}
}
