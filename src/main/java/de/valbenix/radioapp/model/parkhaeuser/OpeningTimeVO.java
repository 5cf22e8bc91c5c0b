/*
 * Holds a list of opening-time strings; addOpeningTimes replaces the whole list instead of
 * appending to it.
 */
package de.valbenix.radioapp.model.parkhaeuser;

import java.util.ArrayList;
import java.util.List;

public class OpeningTimeVO {

	List<String> times = new ArrayList<String>();

	public void addOpeningTimes(List<String> openingTimes) {
		times = openingTimes;
	}

	public List<String> getOpeningTimes() {
		return times;
	}

}
