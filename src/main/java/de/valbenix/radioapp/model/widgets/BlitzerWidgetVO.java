/*
 * Holds this widget's report count, 0 until WidgetDAO sets it from the meldungen value.
 */
package de.valbenix.radioapp.model.widgets;

public class BlitzerWidgetVO {
    private int meldungen = 0;


    public int getMeldungen() {
        return meldungen;
    }

    public void setMeldungen(int meldungen) {
        this.meldungen = meldungen;
    }
}
