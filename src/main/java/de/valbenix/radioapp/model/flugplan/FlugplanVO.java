/*
 * Holds the arrival and departure lists of a flight plan. Both start as empty lists, so callers
 * get an empty list rather than null until a setter replaces them.
 */
package de.valbenix.radioapp.model.flugplan;

import java.util.ArrayList;
import java.util.List;

public class FlugplanVO {
	
	private List<FlugVO> arrivals = new ArrayList<FlugVO>();
	private List<FlugVO> departures = new ArrayList<FlugVO>();
	
	public List<FlugVO> getArrivals() {
		return arrivals;
	}
	public void setArrivals(List<FlugVO> arrivals) {
		this.arrivals = arrivals;
	}
	public List<FlugVO> getDepartures() {
		return departures;
	}
	public void setDepartures(List<FlugVO> departures) {
		this.departures = departures;
	}
	
	
}
