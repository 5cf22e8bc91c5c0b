/*
 * Maps the twelve zodiac signs to their lowercase text, read back by fromString and written by
 * toString.
 */
package de.valbenix.radioapp.fragments.horoskop;

public enum Zodiacs {
    CAPRICORN("capricorn"),
    AQUARIUS("aquarius"),
    PISCES("pisces"),
    ARIES("aries"),
    TAURUS("taurus"),
    GEMINI("gemini"),
    CANCER("cancer"),
    LEO("leo"),
    VIRGO("virgo"),
    LIBRA("libra"),
    SCORPIO("scorpio"),
    SAGITTARIUS("sagittarius");

    private final String text;

    Zodiacs(String text) {
        this.text = text;
    }

    /**
     * From string zodiacs.
     *
     * @param text the text
     * @return the zodiacs
     */
    public static Zodiacs fromString(String text)
    {
        if(text != null) {
            // Matching ignores case, so "Leo" or "LEO" gives LEO; null or unknown text yields null
            // instead of an exception.
            for(Zodiacs currentType : Zodiacs.values()) {
                if(text.equalsIgnoreCase(currentType.text)) {
                    return currentType;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Gives the lowercase text, so fromString(sign.toString()) returns the same sign.
        return this.text;
    }
}
