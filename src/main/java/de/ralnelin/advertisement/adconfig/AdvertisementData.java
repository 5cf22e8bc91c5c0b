/*
 * Mutable holder for one ad entry that the interface exposes, filled through setters. Only name
 * and ids have setters, so getWeight and getCustomTargeting return null for every instance of this
 * class.
 */
package de.ralnelin.advertisement.adconfig;

import java.util.List;
import java.util.Map;

/**
 * Plain {@link IAdvertisementData}, e.g. the debug entry of a prestream factory.
 */
public class AdvertisementData implements IAdvertisementData {

    private String name;
    private Integer weight;
    private List<String> ids;
    private Map<String, String> customTargeting;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Integer getWeight() {
        return weight;
    }

    @Override
    public List<String> getIds() {
        return ids;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to it show through
     * getIds.
     */
    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    @Override
    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }
}
