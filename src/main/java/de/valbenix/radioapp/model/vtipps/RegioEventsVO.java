/*
 * Pairs a region's display name with a single event. VTippsRegioDAO builds one per regioevents
 * entry and also copies the name into the event's displayed category.
 */
package de.valbenix.radioapp.model.vtipps;

public class RegioEventsVO {

	private String displayName = "";
	/**
	 * Unlike displayName, which defaults to an empty string, eventItem stays null until it is set.
	 */
	private EventVO eventItem = null;
	
	
	public RegioEventsVO() {
	
	}
	
	public RegioEventsVO(String displayName, EventVO eventItem) {
		this.displayName = displayName;
		this.eventItem = eventItem;
	}


	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public EventVO getEventItem() {
		return eventItem;
	}

	public void setEventItem(EventVO eventItem) {
		this.eventItem = eventItem;
	}
	
	@Override
	public String toString() {
		return "EventsVO [displayName=" + displayName + ", eventItem=" + eventItem + "]";
	}
}
