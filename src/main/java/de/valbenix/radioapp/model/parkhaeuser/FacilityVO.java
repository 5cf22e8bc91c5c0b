package de.valbenix.radioapp.model.parkhaeuser;

/**
 * One car park. Status: 0 closed, 1 to 3 vacant places known (few, some, many), 4 no information.
 * Coordinates are kept as the strings of the document. The vehicle height starts as an empty
 * string (not shown), the opening times stay null when the document has none.
 */
public class FacilityVO {

	private String id = "";
	private String name = "";
	private int places;
	private String vehicleHeight = "";
	private String lat = "";
	private String lng = "";
	private OpeningTimeVO openingTimes;
	private int status = 4;
	private String statusTime = "";
	private int vacantPlaces;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPlaces() {
		return places;
	}

	public void setPlaces(int places) {
		this.places = places;
	}

	public String getVehicleHeight() {
		return vehicleHeight;
	}

	public void setVehicleHeight(String vehicleHeight) {
		this.vehicleHeight = vehicleHeight;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public OpeningTimeVO getOpeningTimes() {
		return openingTimes;
	}

	public void setOpeningTimes(OpeningTimeVO openingTimes) {
		this.openingTimes = openingTimes;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusTime(String statusTime) {
		this.statusTime = statusTime;
	}

	public int getVacantPlaces() {
		return vacantPlaces;
	}

	public void setVacantPlaces(int vacantPlaces) {
		this.vacantPlaces = vacantPlaces;
	}

	@Override
	public String toString() {
		return "FacilityVO [id=" + id + ", name=" + name + ", places=" + places + ", vehicleHeight=" + vehicleHeight
				+ ", lat=" + lat + ", lng=" + lng + ", status=" + status + ", statusTime=" + statusTime
				+ ", vacantPlaces=" + vacantPlaces + "]";
	}
}
