/*
 * Mutable holder for a station complaint form: the station it concerns, the chosen complaint type,
 * the free-text message and a submit flag, all set and read through plain accessors with no
 * validation.
 */
package de.valbenix.radioapp.fragments.service.data;

import de.valbenix.radioapp.model.spritpreise.SpritpreiseComplaintTypeVO;
import de.valbenix.radioapp.model.spritspion.StationVO;

public class SpritspionErrorFormData {

	private boolean isSubmit;
	private StationVO station;
	
	private SpritpreiseComplaintTypeVO complaintType;
	private String complaintMessage;
	
	/**
	 * All fields start at Java defaults, so the flag is false and the three references are null
	 * until their setters are called.
	 */
	public SpritspionErrorFormData() {
	}
	
	// getter and setter
	public boolean isSubmit() {
		return isSubmit;
	}
	public void setSubmit(boolean isSubmit) {
		this.isSubmit = isSubmit;
	}
	public StationVO getStation() {
		return station;
	}
	public void setStation(StationVO station) {
		this.station = station;
	}	
	public SpritpreiseComplaintTypeVO getComplaintType() {
		return complaintType;
	}
	public void setComplaintType(SpritpreiseComplaintTypeVO complaintType) {
		this.complaintType = complaintType;
	}
	public String getComplaintMessage() {
		return complaintMessage;
	}
	public void setComplaintMessage(String complaintMessage) {
		this.complaintMessage = complaintMessage;
	}
	
}
