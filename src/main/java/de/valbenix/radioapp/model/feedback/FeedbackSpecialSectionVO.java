/*
 * Section value object that also carries a special-section string. The no-argument constructor
 * starts that string as empty rather than null, while the two-argument one passes the section on
 * to SectionVO.
 */
package de.valbenix.radioapp.model.feedback;

import de.valbenix.radioapp.model.SectionVO;

public class FeedbackSpecialSectionVO extends SectionVO {
	
	private String specialSection;

	public FeedbackSpecialSectionVO() {
		setSpecialSection("");
	}
	
	public FeedbackSpecialSectionVO(String section, String specialSection) {
		super(section);
		this.setSpecialSection(specialSection);
	}
	
	public String getSpecialSection() {
		return specialSection;
	}
	public void setSpecialSection(String specialSection) {
		this.specialSection = specialSection;
	}

}
