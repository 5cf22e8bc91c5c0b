/*
 * Reports the build target by comparing each target constant with the fixed value "ffh", so isFFH
 * returns true and the other two return false.
 */
package de.valbenix.radioapp.util;

public class TargetUtil {
    public static final String FFH = "ffh";
    public static final String PLANET = "planet";
    public static final String HARMONY = "harmony";

    // The target of this build is fixed to "ffh"
    public static boolean isFFH() {
        return FFH.equals("ffh");
    }

    public static boolean isPlanet() {
        return PLANET.equals("ffh");
    }

    public static boolean isHarmony() {
        return HARMONY.equals("ffh");
    }
}
