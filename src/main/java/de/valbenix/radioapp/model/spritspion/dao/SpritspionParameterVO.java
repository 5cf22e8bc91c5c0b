package de.valbenix.radioapp.model.spritspion.dao;

import java.math.BigDecimal;

/**
 * Parameters of one fuel price search: fuel, radius, and either a position or an address. Values
 * left null are not sent. The number of stations asked for is always sent and stays at
 * DEFAULT_LIMIT.
 */
public class SpritspionParameterVO {

	public static final int DEFAULT_LIMIT = 10;

	private SpritSpionFuelType fueltype;
	private SpritspionRadiusType radiusType;
	private BigDecimal lat;
	private BigDecimal lng;
	private String address;
	private int limit = DEFAULT_LIMIT;

	public SpritSpionFuelType getFueltype() {
		return fueltype;
	}

	public void setFueltype(SpritSpionFuelType fueltype) {
		this.fueltype = fueltype;
	}

	public SpritspionRadiusType getRadiusType() {
		return radiusType;
	}

	public void setRadiusType(SpritspionRadiusType radiusType) {
		this.radiusType = radiusType;
	}

	public BigDecimal getLat() {
		return lat;
	}

	public void setLat(BigDecimal lat) {
		this.lat = lat;
	}

	public BigDecimal getLng() {
		return lng;
	}

	public void setLng(BigDecimal lng) {
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getLimit() {
		return limit;
	}
}
