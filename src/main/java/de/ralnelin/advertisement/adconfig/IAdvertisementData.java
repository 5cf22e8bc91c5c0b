package de.ralnelin.advertisement.adconfig;

import java.util.List;
import java.util.Map;

/**
 * One ad entry of the ad configuration: its provider name, its weight for the random pick, its
 * ids (zone or tag) and its custom targeting. Values may be null when unset.
 */
public interface IAdvertisementData {
    String getName();

    Integer getWeight();

    List<String> getIds();

    Map<String, String> getCustomTargeting();
}
