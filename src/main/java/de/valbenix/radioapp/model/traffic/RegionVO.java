/*
 * Holds a region name and the SchoolVO entries parsed for it, starting with an empty name and an
 * empty list.
 */
package de.valbenix.radioapp.model.traffic;

import java.util.ArrayList;

public class RegionVO {
	private String name;
	private ArrayList<SchoolVO> schools;
	
	public RegionVO() {
		this.name = "";
		this.schools = new ArrayList<SchoolVO>();
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the live list, so changes made by callers affect this region directly.
	 */
	public ArrayList<SchoolVO> getSchools() {
		return schools;
	}

	public void setSchools(ArrayList<SchoolVO> schools) {
		this.schools = schools;
	}
	
	public SchoolVO getSchoolAtIndex(int index) {
		// Only an index at or past the end yields null; a negative index still reaches
		// ArrayList.get, which throws IndexOutOfBoundsException.
		return index < schools.size() ? schools.get(index) : null;
	}
	
	public void addSchool(SchoolVO school) {
		this.schools.add(school);
	}
	
	public void clearSchools() {
		this.schools.clear();
	}
	
	public int getAmountOfSchools() {
		return this.schools.size();
	}
	
	@Override
	public String toString() {
		return "RegionVO [name=" + name + ", schools=" + schools + "]";
	}

}
