/*
 * Holds no state; WidgetVO keeps a default instance as this widget's slot.
 */
package de.valbenix.radioapp.model.widgets;

public class MorningshowWidgetVO {
}
