package de.valbenix.radioapp.model.parkhaeuser;

/**
 * Map centre and zoom of a city's parking map. Zoom -1 and empty coordinates mean "no config": the
 * map is then fitted to the facilities.
 */
public class MapConfigVO {

	private String lat = "";
	private String lng = "";
	private int zoom = -1;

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

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "MapConfigVO [lat=" + lat + ", lng=" + lng + ", zoom=" + zoom + "]";
	}
}
