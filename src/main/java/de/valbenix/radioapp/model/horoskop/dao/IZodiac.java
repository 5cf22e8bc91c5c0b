/*
 * Lowercase names for the twelve zodiac signs. HoroskopDAO implements this interface to use them
 * unqualified, and a value such as LEO fits its zodiac argument for the URL and cache key.
 */
package de.valbenix.radioapp.model.horoskop.dao;

public interface IZodiac {
    public final static String ARIES = "aries";
    public final static String TAURUS = "taurus";
    public final static String GEMINI = "gemini";
    public final static String CANCER = "cancer";
    public final static String LEO = "leo";
    public final static String VIRGO = "virgo";
    public final static String LIBRA = "libra";
    public final static String SCORPIO = "scorpio";
    public final static String SAGITTARIUS = "sagittarius";
    public final static String CAPRICORN = "capricorn";
    public final static String AQUARIUS = "aquarius";
    public final static String PISCES = "pisces";
}
