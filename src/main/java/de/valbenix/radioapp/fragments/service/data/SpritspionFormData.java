/*
 * Mutable holder for fuel-price search settings: whether to search at the current coordinates or
 * at an address, the coordinates themselves, the search radius and the fuel type.
 */
package de.valbenix.radioapp.fragments.service.data;

import com.google.android.gms.maps.model.LatLng;

import de.valbenix.radioapp.model.spritspion.dao.SpritSpionFuelType;
import de.valbenix.radioapp.model.spritspion.dao.SpritspionRadiusType;

public class SpritspionFormData {
	
	/**
	 * Nothing here keeps this flag consistent with currentCoordinates or address; callers decide
	 * which of the two applies.
	 */
	private boolean isSearchCurrentCoordinates;
	private LatLng currentCoordinates;
	private String address;
	private SpritspionRadiusType radiusType;
	private SpritSpionFuelType fuelType;

	/**
	 * A new instance starts with RADIUS_5 and E10 so callers get usable defaults, while the
	 * address is set explicitly to null and the coordinates and the flag keep their Java defaults
	 * of null and false.
	 */
	public SpritspionFormData() {
		setRadiusType(SpritspionRadiusType.RADIUS_5);
		setFuelType(SpritSpionFuelType.E10);
		setAddress(null);
	}
	
	// getter and setter
	public boolean isSearchCurrentCoordinates() {
		return isSearchCurrentCoordinates;
	}
	public void setSearchCurrentCoordinates(boolean isSearchCurrentCoordinates) {
		this.isSearchCurrentCoordinates = isSearchCurrentCoordinates;
	}
	public LatLng getCurrentCoordinates() {
		return currentCoordinates;
	}
	public void setCurrentCoordinates(LatLng currentCoordinates) {
		this.currentCoordinates = currentCoordinates;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public SpritspionRadiusType getRadiusType() {
		return radiusType;
	}
	public void setRadiusType(SpritspionRadiusType radiusType) {
		this.radiusType = radiusType;
	}
	public SpritSpionFuelType getFuelType() {
		return fuelType;
	}
	public void setFuelType(SpritSpionFuelType fuelType) {
		this.fuelType = fuelType;
	}
	
}
