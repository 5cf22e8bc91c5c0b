package de.valbenix.radioapp.model.spritspion;

import java.util.List;

/**
 * Result of one fuel price search: where it came from, whether it succeeded, the searched radius,
 * position and fuel, an error code and text, and the stations found. The stations stay null when
 * the response has none.
 */
public class SpritspionVO {

	private String source;
	private boolean success;
	private int radius;
	private String lat;
	private String lng;
	private String searchedFuel;
	private int errorCode;
	private String errorText;
	private List<StationVO> stations;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getSearchedFuel() {
		return searchedFuel;
	}

	public void setSearchedFuel(String searchedFuel) {
		this.searchedFuel = searchedFuel;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public List<StationVO> getStations() {
		return stations;
	}

	public void setStations(List<StationVO> stations) {
		this.stations = stations;
	}

	@Override
	public String toString() {
		return "SpritspionVO [source=" + source + ", success=" + success + ", radius=" + radius + ", lat=" + lat
				+ ", lng=" + lng + ", searchedFuel=" + searchedFuel + ", errorCode=" + errorCode + ", errorText="
				+ errorText + ", stations=" + stations + "]";
	}
}
