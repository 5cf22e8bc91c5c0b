package de.valbenix.radioapp.model.advertisement;

import java.util.List;
import java.util.Map;

/**
 * Read-only view of one ad entry in a category (weight, skip settings, ids, sizes, targeting),
 * implemented by AdvertisementCategoryDataVO.
 */
public interface IAdvertisementData {
    Integer getWeight();

    Boolean getSkipable();

    Integer getSkiptime();

    String getName();

    List<String> getIds();

    String getFirstId();

    List<AdvertisementSize> getValidsizes();

    AdvertisementSize getSize();

    Map<String, String> getCustomTargeting();

}
