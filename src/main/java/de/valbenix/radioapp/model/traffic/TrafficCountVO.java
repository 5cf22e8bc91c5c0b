/*
 * Pairs a count with a street icon string. The default constructor gives zero and an empty string,
 * and the other constructor sets both values as given.
 */
package de.valbenix.radioapp.model.traffic;

public class TrafficCountVO {

	private int count;
	private String streetIcon;
	
	public TrafficCountVO() {
		count = 0;
		streetIcon = "";
	}
	
	public TrafficCountVO(int count, String streetIcon) {
		this.count = count;
		this.streetIcon = streetIcon;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getStreetIcon() {
		return streetIcon;
	}

	public void setStreetIcon(String streetIcon) {
		this.streetIcon = streetIcon;
	}
	
}
