package de.valbenix.radioapp.util;

/**
 * Helps out suppressing checked cast warnings.
 */
public class GenericsUtil {

    /**
     * The cast is unchecked; a wrong type fails later where the result is used.
     */
    @SuppressWarnings("unchecked")
    public static <T> T unsafeCast(Object o){
        return (T) o;
    }
}
