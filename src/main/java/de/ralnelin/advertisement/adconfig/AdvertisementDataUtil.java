package de.ralnelin.advertisement.adconfig;

import android.os.Bundle;

import de.ralnelin.advertisement.adconfig.random.WeightRanges;
import de.ralnelin.android.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper for AdvertisementData.
 */
public class AdvertisementDataUtil {

    private static final String TAG = "AdvertisementDataUtil";

    /**
     * Returns only those ads from the given list that are part of the filter set.
     */
    public static List<IAdvertisementData> filterCategories(List<IAdvertisementData> list, Set<String> filterCategories) {
        // A null list yields null rather than an empty list, so callers must handle both.
        if (list == null) {
            return null;
        }
        // A null filter returns the same list instance unfiltered, while an empty set filters out
        // every entry.
        if (filterCategories == null) {
            // no filter requested
            return list;
        }

        List<IAdvertisementData> result = new ArrayList<>();
        for (IAdvertisementData entry : list) {
            String name = entry.getName();
            // Entries without a name are never kept, even when their category would otherwise
            // match.
            if (name != null && (filterCategories == null || filterCategories.contains(name))) {
                // only add entries part of the filter
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Determines whether the Prestream entry of the given {@link IAdvertisementData} is skipped,
     * i.e. missing or without a name.
     *
     * @param data the Prestream entry
     */
    public static boolean isAdvertisementSkipped(IAdvertisementData data) {
        // An empty name counts as skipped, the same as a null name or null data.
        return data == null || data.getName() == null || data.getName().isEmpty();
    }

    /**
     * Returns any random entry from the list. A entry is selected randomly within the
     * available weights.
     */
    public static IAdvertisementData getRandomEntry(List<IAdvertisementData> list) {
        // A null or empty list returns null; a single entry is returned without any weighting.
        if (list != null && list.size() >= 1) {
            if (list.size() == 1) {
                // only one entry available, take this one
                Log.i(TAG, "ONLY ON ENTRY FOUND, RETURN");
                return list.get(0);

            }

            // Each entry gets a range sized by its weight, so higher weights are picked
            // proportionally more often.
            WeightRanges ranges = new WeightRanges(list);
            Integer randomEntry = ranges.calculateRandomIndex();
            if (randomEntry != null) {
                Log.i(TAG, "RANDOM ENTRY FOUND: " + randomEntry);
                return list.get(randomEntry);

            } else {
                // calculated index returned null: no weights or algorithm failed
                Log.e(TAG, "RANDOM ENTRY NOT LOCATABLE, EITHER NO WEIGHTED ENTRIES, OR ALGORITM ERROR");
                // Falls back to a deterministic pick by highest weight when the random pick finds
                // no range.
                return getHighestWeightEntry(list);
            }

        }
        return null;
    }


    /**
     * Returns the highest weighted entry or next best entry. While no weight has been found,
     * each non-null entry replaces the current candidate.
     */
    public static IAdvertisementData getHighestWeightEntry(List<IAdvertisementData> list) {
        IAdvertisementData weightEntry = null;
        Log.w(TAG, "FIND HIGHEST WEIGHT ENTRY OR NEXT BEST ENTRY WITH IF NO WEIGHTS ARE SET");

        if (list != null && list.size() >= 1) {
            Integer lastWeight = null;
            for (IAdvertisementData entry : list) {
                if (entry != null) {

                    // The first non-null entry is taken, and while its weight is null each later
                    // non-null entry replaces it. After that, only a strictly higher weight wins,
                    // so ties keep the earlier entry. Example: weights null, 3, 5, 5 give the
                    // entry at index 2.
                    if (weightEntry == null || lastWeight == null) {
                        // no weight found yet, take the current one
                        lastWeight = entry.getWeight();
                        weightEntry = entry;

                    } else if (entry.getWeight() != null && lastWeight < entry.getWeight()) {
                        //  weight is higher
                        lastWeight = entry.getWeight();
                        weightEntry = entry;
                    }

                }
            }
            // Null when every entry in the list is null.
            return weightEntry;
        }
        return null;
    }

    /**
     * Creates the custom targeting data for the ad.
     * @return the {@link Bundle}, might be empty
     */
    public static Bundle getCustomTargetingBundle(IAdvertisementData adData) {
        Bundle bundle = new Bundle();
        if (adData != null && adData.getCustomTargeting() != null) {
            Map<String, String> custom = adData.getCustomTargeting();
            // Null keys and null values are skipped; the bundle may be empty but is never null.
            for (String key : custom.keySet()) {
                if (key != null) {
                    String value = custom.get(key);
                    if (value != null) {
                        bundle.putString(key, value);
                    }
                }
            }
        }
        return bundle;
    }

}
