/*
 * Checked exception thrown by increaseCapping while a showing is blocked.
 */
package de.valbenix.radioapp.advertisement.capping;

public class CappingException extends Exception {
    public CappingException(String msg) {
        super(msg);
    }
}
