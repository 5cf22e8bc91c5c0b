/*
 * Picks an ad entry at random, weighted, by giving each entry a contiguous span of a number line
 * as wide as its weight and drawing one uniform value over the total width. The constructor lays
 * out the spans and their sum once, and calculateRandomIndex reads both. The setters replace
 * either one without recomputing the other.
 */
package de.ralnelin.advertisement.adconfig.random;

import de.ralnelin.advertisement.adconfig.IAdvertisementData;
import de.ralnelin.android.logger.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper Random Calculation in {@link de.ralnelin.advertisement.adconfig.AdvertisementDataUtil}
 */
public class WeightRanges {

    public static final String TAG = "WeightRanges";

    /**
     * The Range List that needs to be calculated.
     */
    private List<WeightRange> ranges = new ArrayList<>();

    /**
     * The Max Range equals the sum of all range sizes.
     */
    private int maxRange = 0;

    /**
     * Sets up the Ranges for the list to calculate into.
     */
    public WeightRanges(List<IAdvertisementData> sourceList) {
        int rangeStart = 0;
        if (sourceList != null) {
            for (int i = 0; i < sourceList.size(); i++) {
                IAdvertisementData advertisementData = sourceList.get(i);
                Log.e(TAG, "WeightRanges [" + i + "] " + advertisementData.getName() + ", weight = " + advertisementData.getWeight());

                // Entries with no weight, or a weight of zero or less, still get a span of one, so
                // they can still be picked.
                int rangeSize = 1;
                if (advertisementData.getWeight() != null && advertisementData.getWeight() > 0) {
                    // use defined weight as range size if its > 0, default size 1
                    rangeSize = advertisementData.getWeight();
                }
                WeightRange range = new WeightRange();
                range.setIndex(i);
                range.setRangeStart(rangeStart);
                range.setRangeEnd(rangeStart + rangeSize);
                ranges.add(range);
                Log.e(TAG, "WeightRanges [" + i + "] RANGE = " + range.getRangeStart() + " .. " + range.getRangeEnd());
                // Spans sit end to end: weights 3, null and 2 give 0..3, 3..4 and 4..6, and
                // maxRange becomes 6.
                rangeStart += rangeSize;
            }
        }
        maxRange = rangeStart;
    }

    public Integer calculateRandomIndex() {
        Integer result = null;
        if (maxRange >= 0) {
            // Math.random is below 1, so the draw lies in [0, maxRange). With an empty list,
            // maxRange is 0, no span is checked and null is returned.
            double randomRangeValue = Math.random() * maxRange;
            Log.e(TAG, "WeightRanges calculateRandomIndex... randomRangeValue = " + randomRangeValue);
            for (WeightRange weightRange : ranges) {
                Log.e(TAG, "CHECK WEIGHT ENTRY INDEX=" + weightRange.getIndex() + " RANGE = " + weightRange.getRangeStart() + " .. " + weightRange.getRangeEnd());
                // Both bounds are inclusive, so a draw exactly on a shared boundary such as 3.0
                // goes to the earlier span, which is index 0 in the example above.
                if (weightRange.getRangeStart() <= randomRangeValue && weightRange.getRangeEnd() >= randomRangeValue) {
                    Log.e(TAG, "WeightRanges RETURN " + weightRange.getIndex());
                    return weightRange.getIndex();
                } else {
                    Log.e(TAG, "WeightRanges NOT RETURNED");
                }
            }
        }
        return result;
    }

    public List<WeightRange> getRanges() {
        return ranges;
    }

    public void setRanges(List<WeightRange> ranges) {
        this.ranges = ranges;
    }

    public int getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(int maxRange) {
        this.maxRange = maxRange;
    }

}
