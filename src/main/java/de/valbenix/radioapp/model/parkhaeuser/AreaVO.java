package de.valbenix.radioapp.model.parkhaeuser;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of parking facilities of one city. A city without areas gets one area without id
 * and name that holds all its facilities.
 */
public class AreaVO {

	private String id = "";
	private String name = "";
	private List<FacilityVO> facilities = new ArrayList<FacilityVO>();

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<FacilityVO> getFacilities() {
		return facilities;
	}

	public void setFacilities(List<FacilityVO> facilities) {
		this.facilities = facilities;
	}

	@Override
	public String toString() {
		return "AreaVO [id=" + id + ", name=" + name + ", facilities=" + facilities + "]";
	}
}
