/*
 * Holds one day of event listings: a datehtml string plus the events for that day. VTippsDAO
 * builds one per entry of its eventDays array.
 */
package de.valbenix.radioapp.model.vtipps;

import java.util.Arrays;

public class EventsVO {

	private String datehtml = "";
	/**
	 * Starts as an empty array rather than null. The constructor and setEvents store the given
	 * array reference as is, without copying.
	 */
	private EventVO[] events = new EventVO[0];
	
	public EventsVO() {
		
	}
	
	public EventsVO(String datehtml, EventVO[] events) {
		this.datehtml = datehtml;
		this.events = events; 
	}

	public String getDatehtml() {
		return datehtml;
	}
	
	public void setDatehtml(String datehtml) {
		this.datehtml = datehtml;
	}
	
	public EventVO[] getEvents() {
		return events;
	}
	
	public void setEvents(EventVO[] events) {
		this.events = events;
	}
	
	@Override
	public String toString() {
		return "EventsVO [datehtml=" + datehtml + ", events=" + Arrays.toString(events) + "]";
	} 
}
