/*
 * Declares a type with no fields or methods.
 */
package de.valbenix.radioapp.util;

public class MyPCMFeed {
}
