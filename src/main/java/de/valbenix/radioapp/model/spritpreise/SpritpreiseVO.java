/*
 * Container for the five fuel-price page sections, each filled by SpritpreiseDAO from a fixed
 * position in the JSON content array; any section beyond the array's length stays null.
 */
package de.valbenix.radioapp.model.spritpreise;

public class SpritpreiseVO {

	private SpritpreiseContentSectionVO section0Content;
	private SpritpreiseSearchFormSectionVO section1SearchFrom;
	/**
	 * Declared as the special-section type, but the DAO stores a SpritpreiseSearchFormSectionVO
	 * instance here, as it does for section3PriceList.
	 */
	private SpritpreiseSpecialSectionVO section2Map;
	private SpritpreiseSpecialSectionVO section3PriceList;
	private SpritpreiseComplaintFormSectionVO section4ComplaintForm;

	public SpritpreiseContentSectionVO getSection0Content() {
		return section0Content;
	}

	public void setSection0Content(SpritpreiseContentSectionVO section0Content) {
		this.section0Content = section0Content;
	}

	public SpritpreiseSearchFormSectionVO getSection1SearchFrom() {
		return section1SearchFrom;
	}

	public void setSection1SearchFrom(SpritpreiseSearchFormSectionVO section1SearchFrom) {
		this.section1SearchFrom = section1SearchFrom;
	}

	public SpritpreiseSpecialSectionVO getSection2Map() {
		return section2Map;
	}

	public void setSection2Map(SpritpreiseSpecialSectionVO section2Map) {
		this.section2Map = section2Map;
	}

	public SpritpreiseSpecialSectionVO getSection3PriceList() {
		return section3PriceList;
	}

	public void setSection3PriceList(SpritpreiseSpecialSectionVO section3PriceList) {
		this.section3PriceList = section3PriceList;
	}

	public SpritpreiseComplaintFormSectionVO getSection4ComplaintForm() {
		return section4ComplaintForm;
	}

	public void setSection4ComplaintForm(SpritpreiseComplaintFormSectionVO section4ComplaintForm) {
		this.section4ComplaintForm = section4ComplaintForm;
	}

}
