/*
 * Static helpers for choosing an ad entry. They filter entries by provider, treat nameless entries
 * as skipped, pick one by weighted chance with a highest-weight fallback, and turn an entry's
 * custom targeting into a Bundle for ad requests.
 */
package de.valbenix.radioapp.advertisement;

import android.os.Bundle;

import de.valbenix.radioapp.model.advertisement.AdProviderType;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;
import de.valbenix.radioapp.model.advertisement.random.WeightRanges;
import de.valbenix.radioapp.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvertisementDataUtil {

    private final static String TAG = "AdvertisementDataUtil";

    /**
     * Null data gives null and a null filter returns the same list; otherwise a new list keeps
     * only entries whose name maps to a known provider that is in the set.
     */
    public static List<IAdvertisementData> filterCategories(List<IAdvertisementData> data, Set<AdProviderType> filterCriteria) {
        if (data == null)
            return null;

        if (filterCriteria == null)
            return data;

        List<IAdvertisementData> filtered = new ArrayList<>();

        for (IAdvertisementData d : data) {
            AdProviderType type = AdProviderType.forNameKey(d.getName());
            if (type != null && (filterCriteria == null ||  filterCriteria.contains(type))) {
                filtered.add(d);
            }
        }

        return filtered;
    }

    public static boolean isAdvertisementSkipped(IAdvertisementData data) {
        return data == null || data.getName() == null || data.getName().isEmpty();
    }

    /**
     * A null or empty list gives null, and a single entry is returned without looking at weights.
     * Otherwise WeightRanges chooses an index, and a null index falls back to
     * getHighestWeightEntry.
     */
    public static IAdvertisementData getRandomEntry(List<IAdvertisementData> ret) {
        if (ret == null || ret.size() < 1) {
            return null;
        }

        if (ret.size() == 1) {
            Log.i(TAG, "ONLY ON ENTRY FOUND, RETURN");
            return ret.get(0);
        }

        Integer randomIndex = null;
        randomIndex = new WeightRanges(ret).calculateRandomIndex();

        if (randomIndex != null) {
            Log.i(TAG, "RANDOM ENTRY FOUND: " + randomIndex);
            return ret.get(randomIndex);
        } else {
            Log.e(TAG, "RANDOM ENTRY NOT LOCATABLE, EITHER NO WEIGHTED ENTRIES, OR ALGORITM ERROR");
            return getHighestWeightEntry(ret);
        }
    }

    /**
     * Keeps the first non-null entry and replaces it only with an entry of strictly greater
     * non-null weight; while the current best has a null weight, the next entry replaces it.
     * Example: weights [null, 3, 5, 5] yield the entry at index 2.
     */
    public static IAdvertisementData getHighestWeightEntry(List<IAdvertisementData> ret) {
        IAdvertisementData highestWeightResult = null;
        Integer weight = null;
        Log.w(TAG, "FIND HIGHEST WEIGHT ENTRY OR NEXT BEST ENTRY WITH IF NO WEIGHTS ARE SET");
        if (ret != null && ret.size() >= 1) {
            for (IAdvertisementData entry : ret) {
                if (entry == null)
                    continue;

                if (highestWeightResult == null || weight == null ||
                        (entry.getWeight() != null && weight < entry.getWeight())) {
                    weight = entry.getWeight();
                    highestWeightResult = entry;
                }
            }
        }
        return highestWeightResult;
    }

    /**
     * Null keys and null values are skipped; null data or null targeting gives an empty Bundle.
     */
    public static Bundle getCustomTargetingBundle(IAdvertisementData data) {
        Bundle b = new Bundle();
        if (data != null) {
            if (data.getCustomTargeting() != null) {
                Map<String, String> values = data.getCustomTargeting();
                for (String key : values.keySet()) {
                    if (key != null) {
                        String value = values.get(key);
                        if (value != null) {
                            b.putString(key, value);
                        }
                    }
                }
            }
        }
        return b;
    }

}
