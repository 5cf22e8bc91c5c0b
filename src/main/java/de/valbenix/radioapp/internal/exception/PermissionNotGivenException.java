package de.valbenix.radioapp.internal.exception;

/**
 * Thrown when the user didn't allow a certain permission.
 *
 * @see android.Manifest.permission
 */
public class PermissionNotGivenException extends Throwable {
}
