/*
 * Carries a single meldungen count for a tile, starting at 0, and toString prints that count.
 */
package de.valbenix.radioapp.model.tiles;

public class BlitzerContentVO implements IContentVO {

    private int meldungen = 0;


    public int getMeldungen() {
        return meldungen;
    }


    public void setMeldungen(int meldungen) {
        this.meldungen = meldungen;
    }


    @Override
    public String toString() {
        return "BlitzerContentVO [meldungen=" + meldungen + "]";
    }
}
