/*
 * Plain holder for one opening-time entry of a station: a day range text, a times text and a
 * closed flag, each read and written through its own getter and setter.
 */
package de.valbenix.radioapp.model.spritspion;

public class OpeningTimeVO {

	private String dayrange;
	private String times;
	private boolean closed;

	public String getDayrange() {
		return dayrange;
	}

	public void setDayrange(String dayrange) {
		this.dayrange = dayrange;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}
}
