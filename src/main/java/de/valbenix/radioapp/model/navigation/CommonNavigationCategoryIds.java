/*
 * Empty interface with no constants or methods, marked deprecated.
 */
package de.valbenix.radioapp.model.navigation;

@Deprecated
public interface CommonNavigationCategoryIds {
}
