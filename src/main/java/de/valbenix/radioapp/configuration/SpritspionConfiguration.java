/*
 * Stores the fuel-station search settings: a location string, plus a fuel type and a radius kept
 * as enum constant names. Each enum getter returns null when nothing, or an unknown name, is
 * stored.
 */
package de.valbenix.radioapp.configuration;

public class SpritspionConfiguration extends ConfigurationBase{
    private static final String LOCATION = "spritspion/Location";
    private static final String FUELTYPE = "spritspion/FuelType";
    private static final String RADIUS = "spritspion/Radius";

    /**
     * Returns null when no location was stored.
     */
    public String getLocation() {
        return getPreferences().getString(LOCATION, null);
    }

    public void setLocation(String location) {
        getEditor().putString(LOCATION, location);
    }

    public de.valbenix.radioapp.model.spritspion.dao.SpritSpionFuelType getFuelType() {
        final String value = getPreferences().getString(FUELTYPE, null);

        de.valbenix.radioapp.model.spritspion.dao.SpritSpionFuelType result = null;
        if (value != null) {
            try {
                // Any exception is swallowed and yields null, such as the IllegalArgumentException
                // for a stored name that no longer matches a constant after an enum rename.
                result = de.valbenix.radioapp.model.spritspion.dao.SpritSpionFuelType.valueOf(value);
            } catch (Exception e) {

            }
        }

        return result;
    }

    public void setFuelType(de.valbenix.radioapp.model.spritspion.dao.SpritSpionFuelType fuelType) {
        // Stores name() so that getFuelType can restore it with valueOf; passing null writes null.
        getEditor().putString(FUELTYPE, fuelType == null ? null : fuelType.name());
    }

    public de.valbenix.radioapp.model.spritspion.dao.SpritspionRadiusType getRadius() {
        final String value = getPreferences().getString(RADIUS, null);

        de.valbenix.radioapp.model.spritspion.dao.SpritspionRadiusType result = null;
        if (value != null) {
            try {
                result = de.valbenix.radioapp.model.spritspion.dao.SpritspionRadiusType.valueOf(value);
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * Uses the same name() encoding as setFuelType, read back by getRadius.
     */
    public void setRadius(de.valbenix.radioapp.model.spritspion.dao.SpritspionRadiusType radius) {
        getEditor().putString(RADIUS, radius == null ? null : radius.name());
    }
}
