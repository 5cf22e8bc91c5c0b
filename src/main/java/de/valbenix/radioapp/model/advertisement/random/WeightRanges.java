package de.valbenix.radioapp.model.advertisement.random;

import de.valbenix.radioapp.model.advertisement.IAdvertisementData;
import de.valbenix.radioapp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Werte wie sie über {@link IAdvertisementData#getWeight()} hinterlegt werden können
 * können nun verwendet werden um folgende Grenzen zu berechnen:
 * <ul>
 * <li>sum(weight) gibt die Maximalgröße an
 * <li>für alle Objekte der Liste wird nun eine Range angegeben, wobei für Objekte mit weight = null oder weight <= 0 dann als Range =1 angegeben wird
 * </ul>
 * 
 * Beispiel:
 * 	<br> LIST mit 3 Objekte = {"A", "B", "C"}
 * 	<br> Weights = {"A" = 3; "B" = 1; "C"=null} 
 *  <br>
 *  <br> max-Range= 5
 * 	<br> Range A: 0 bis 3
 * 	<br> Range B: 3 bis 4
 * 	<br> Range C: 4 bis 5
 * 
 *
 */
public class WeightRanges {

	public static final String TAG = "WeightRanges";
	
	private List<WeightRange> ranges = new ArrayList<WeightRange>();
	private int maxRange;
	
	public WeightRanges(List<IAdvertisementData> list) {
		int currentMax = 0;
		if (list != null) {
			for (int i=0; i < list.size(); i++) {
				IAdvertisementData data = list.get(i);
				Log.e(TAG, "WeightRanges ["+i+"] "+data.getName()+", weight = "+data.getWeight());
				// Entries with null or non-positive weight count as weight 1, so each entry keeps
				// a chance of being picked.
				int thisWeight = 1;
				if (data.getWeight() != null && data.getWeight() > 0) {
					thisWeight = data.getWeight();
				}
				WeightRange thisRange = new WeightRange();
				thisRange.setIndex(i);
				// Ranges are contiguous, each starting where the previous ended; weights 3, 1,
				// null give 0..3, 3..4, 4..5 and maxRange 5.
				thisRange.setRangeStart(currentMax);
				currentMax = currentMax + thisWeight;
				thisRange.setRangeEnd(currentMax);
				ranges.add(thisRange);
				Log.e(TAG, "WeightRanges ["+i+"] RANGE = "+thisRange.getRangeStart()+" .. "+thisRange.getRangeEnd());
			}
		}
		// A null or empty list leaves maxRange at 0 and no ranges.
		this.maxRange = currentMax;
	}
	
	/**
	 * Returns an index into the list given to the constructor, or null when no range matches the
	 * drawn value.
	 */
	public Integer calculateRandomIndex() {
		if (maxRange < 0) {
			return null;
		}
		// Math.random() lies in [0, 1), so the value lies in [0, maxRange); with maxRange 5 a draw
		// of 0.7 gives 3.5.
		double weightedIndex = Math.random()*maxRange;
		Log.e(TAG, "WeightRanges calculateRandomIndex... randomRangeValue = "+weightedIndex);
		
		for (WeightRange range : ranges) {
			Log.e(TAG, "CHECK WEIGHT ENTRY INDEX="+range.getIndex()+" RANGE = "+range.getRangeStart()+" .. "+range.getRangeEnd());
		 	// Both bounds are inclusive, so a value exactly on a boundary such as 3.0 goes to the
		 	// earlier range, because ranges are checked in list order.
		 	if (range.getRangeStart() <= weightedIndex && range.getRangeEnd() >= weightedIndex) {
		 		Log.e(TAG, "WeightRanges RETURN "+range.getIndex());
		 		return range.getIndex();
		 	} else {
		 		Log.e(TAG, "WeightRanges NOT RETURNED");
		 	}
		}
		return null;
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
