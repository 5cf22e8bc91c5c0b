/*
 * Section variant adding a specialSection string, the base for the map, price-list, search and
 * complaint sections.
 */
package de.valbenix.radioapp.model.spritpreise;

public class SpritpreiseSpecialSectionVO extends SpritpreiseSectionVO {

	private String specialSection;

	public String getSpecialSection() {
		return specialSection;
	}

	public void setSpecialSection(String specialSection) {
		this.specialSection = specialSection;
	}
	
}
