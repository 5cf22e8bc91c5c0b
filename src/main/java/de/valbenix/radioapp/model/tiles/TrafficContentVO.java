/*
 * Carries traffic tile content: two counts, two street-name lists, the stauampel status and
 * situation strings, and a map of TrafficCountVO values keyed by string. The lists and strings
 * start empty and the counts start at 0, while countMap starts null.
 */
package de.valbenix.radioapp.model.tiles;

import de.valbenix.radioapp.model.traffic.TrafficCountVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrafficContentVO implements IContentVO {

    private int meldungen = 0;

    private List<String> streets = new ArrayList<>();

    private List<String> streetsPersonalized = new ArrayList<>();

    private String stauampelStatus = "";

    private String stauampelSituation = "";

    /**
     * Kept separate from meldungen, and neither count is derived from the list sizes here.
     */
    private int persoMeldungen = 0;

    /**
     * No initializer, so getCountMap returns null until setCountMap is called. Callers must check
     * for null before iterating.
     */
    private Map<String, TrafficCountVO> countMap;


    public int getMeldungen() {
        return meldungen;
    }


    public void setMeldungen(int meldungen) {
        this.meldungen = meldungen;
    }

    /**
     * Returns the stored list itself, and setStreets stores the caller's list without copying, so
     * changes on either side are shared.
     */
    public List<String> getStreets() {
        return streets;
    }


    public void setStreets(List<String> streets) {
        this.streets = streets;
    }


    public List<String> getStreetsPersonalized() {
        return streetsPersonalized;
    }


    public void setStreetsPersonalized(List<String> streetsPersonalized) {
        this.streetsPersonalized = streetsPersonalized;
    }


    public String getStauampelStatus() {
        return stauampelStatus;
    }


    public void setStauampelStatus(String stauampelStatus) {
        this.stauampelStatus = stauampelStatus;
    }


    public String getStauampelSituation() {
        return stauampelSituation;
    }


    public void setStauampelSituation(String stauampelSituation) {
        this.stauampelSituation = stauampelSituation;
    }


    public int getPersoMeldungen() {
        return persoMeldungen;
    }


    public void setPersoMeldungen(int persoMeldungen) {
        this.persoMeldungen = persoMeldungen;
    }


    public Map<String, TrafficCountVO> getCountMap() {
        return countMap;
    }

    public void setCountMap(Map<String, TrafficCountVO> countMap) {
        this.countMap = countMap;
    }

    /**
     * Omits streetsPersonalized, persoMeldungen and countMap.
     */
    @Override
    public String toString() {
        return "TrafficContentVO [meldungen=" + meldungen + ", streets=" + streets + ", stauampelStatus="
                + stauampelStatus + ", stauampelSituation=" + stauampelSituation + "]";
    }


}
