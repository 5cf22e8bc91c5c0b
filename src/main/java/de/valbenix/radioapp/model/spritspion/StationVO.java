/*
 * Holds one station as a mutable bean: each field has a plain getter and setter with no checks or
 * conversion, so a value comes back exactly as it was set. The three fuels each have a price field
 * and a date field, paired by the suffixes Diesel, E10 and E5.
 */
package de.valbenix.radioapp.model.spritspion;

import java.util.List;

/**
 * One petrol station of a fuel price search. All values are kept as the strings of the response
 * (prices, distance, coordinates) and stay null when the response has none. closed is the
 * station's "currentlyClosed" flag. The opening and override times stay null when the response
 * has none.
 */
public class StationVO {

	private String brand;
	private String distance;
	/**
	 * A fuel's date sits beside its price, but the setters don't tie the two together, so changing
	 * a price leaves its date as it was unless that is set too.
	 */
	private String fuelDateDiesel;
	private String fuelDateE10;
	private String fuelDateE5;
	/**
	 * Prices are text, so they must be parsed before comparing: as strings, "10.5" sorts before
	 * "9.99".
	 */
	private String fuelPriceDiesel;
	private String fuelPriceE10;
	private String fuelPriceE5;
	private String holidayIdentifier;
	private String houseNumber;
	/**
	 * Two separate identifiers are held; neither setter derives or checks the other, and toString
	 * prints both.
	 */
	private String id;
	/**
	 * Coordinates are text as well and must be parsed before any distance or map use.
	 */
	private String latitude;
	private String longitude;
	private String mdmId;
	private String name;
	private String place;
	private String postcode;
	private String street;
	/**
	 * Each station carries its own flags, set one by one; nothing here stops several stations of a
	 * list from being marked cheapest or nearest.
	 */
	private boolean cheapest;
	private boolean nearest;
	/**
	 * A boolean field starts as false, so a station whose flag is never set counts as open.
	 */
	private boolean closed;
	/**
	 * The list is stored by reference, not copied.
	 */
	private List<OpeningTimeVO> openingTimes;
	private List<OpeningTimeVO> overrideTimes;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getFuelDateDiesel() {
		return fuelDateDiesel;
	}

	public void setFuelDateDiesel(String fuelDateDiesel) {
		this.fuelDateDiesel = fuelDateDiesel;
	}

	public String getFuelDateE10() {
		return fuelDateE10;
	}

	public void setFuelDateE10(String fuelDateE10) {
		this.fuelDateE10 = fuelDateE10;
	}

	public String getFuelDateE5() {
		return fuelDateE5;
	}

	public void setFuelDateE5(String fuelDateE5) {
		this.fuelDateE5 = fuelDateE5;
	}

	public String getFuelPriceDiesel() {
		return fuelPriceDiesel;
	}

	public void setFuelPriceDiesel(String fuelPriceDiesel) {
		this.fuelPriceDiesel = fuelPriceDiesel;
	}

	public String getFuelPriceE10() {
		return fuelPriceE10;
	}

	public void setFuelPriceE10(String fuelPriceE10) {
		this.fuelPriceE10 = fuelPriceE10;
	}

	public String getFuelPriceE5() {
		return fuelPriceE5;
	}

	public void setFuelPriceE5(String fuelPriceE5) {
		this.fuelPriceE5 = fuelPriceE5;
	}

	public String getHolidayIdentifier() {
		return holidayIdentifier;
	}

	public void setHolidayIdentifier(String holidayIdentifier) {
		this.holidayIdentifier = holidayIdentifier;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMdmId() {
		return mdmId;
	}

	public void setMdmId(String mdmId) {
		this.mdmId = mdmId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public boolean isCheapest() {
		return cheapest;
	}

	public void setCheapest(boolean cheapest) {
		this.cheapest = cheapest;
	}

	public boolean isNearest() {
		return nearest;
	}

	public void setNearest(boolean nearest) {
		this.nearest = nearest;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/**
	 * The stored list itself is returned, so a caller that changes it changes this station's
	 * opening times; with nothing set it is null, not empty.
	 */
	public List<OpeningTimeVO> getOpeningTimes() {
		return openingTimes;
	}

	public void setOpeningTimes(List<OpeningTimeVO> openingTimes) {
		this.openingTimes = openingTimes;
	}

	public List<OpeningTimeVO> getOverrideTimes() {
		return overrideTimes;
	}

	public void setOverrideTimes(List<OpeningTimeVO> overrideTimes) {
		this.overrideTimes = overrideTimes;
	}

	/**
	 * Prices, dates, coordinates and the time lists are left out, so a logged station shows which
	 * one it is and where, but not what it charges.
	 */
	@Override
	public String toString() {
		return "StationVO [id=" + id + ", mdmId=" + mdmId + ", brand=" + brand + ", name=" + name + ", street=" + street
				+ ", houseNumber=" + houseNumber + ", postcode=" + postcode + ", place=" + place + ", distance=" + distance
				+ ", cheapest=" + cheapest + ", nearest=" + nearest + ", closed=" + closed + "]";
	}
}
