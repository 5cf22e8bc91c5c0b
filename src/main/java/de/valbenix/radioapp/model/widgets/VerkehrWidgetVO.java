/*
 * Holds the traffic widget's report count and the two jam strings. These default to 0 and empty
 * strings, so the getters return non-null values unless a setter is given null. WidgetDAO fills
 * them from the verkehr section.
 */
package de.valbenix.radioapp.model.widgets;

public class VerkehrWidgetVO {
    int meldungen = 0;
    String stauStatus = "";
    String stauSituation = "";

    public int getMeldungen() {
        return meldungen;
    }

    public void setMeldungen(int meldungen) {
        this.meldungen = meldungen;
    }

    public String getStauStatus() {
        return stauStatus;
    }

    public void setStauStatus(String stauStatus) {
        this.stauStatus = stauStatus;
    }

    public String getStauSituation() {
        return stauSituation;
    }

    public void setStauSituation(String stauSituation) {
        this.stauSituation = stauSituation;
    }
}
