/*
 * Adds astrology sub-page IDs and one configuration-specific page to the shared constants; code
 * that uses this interface sees both sets.
 */
package de.valbenix.radioapp;

@SuppressWarnings("WeakerAccess")
public interface FfhFragmentConstants extends CommonFragmentConstants {
    /**
     * Unlike most shared IDs, these sub-page IDs join their words with underscores.
     */
    public final static String FN_ASTRO_HEUTE = "astro_heute";
    public final static String FN_ASTRO_WOCHE = "astro_woche";
    public final static String FN_ASTRO_MONAT = "astro_monat";
    public final static String FN_ASTRO_JAHR = "astro_jahr";
    public final static String FN_ASTRO_EROTIK = "astro_erotik";


    // config specific
    public final static String FN_AUGENZEUGEN = "augenzeugen";
}
