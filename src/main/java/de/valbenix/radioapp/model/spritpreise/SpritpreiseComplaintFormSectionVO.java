/*
 * Complaint-form section of the fuel-price page: a special section that also carries the URL the
 * form posts to and its selectable complaint types.
 */
package de.valbenix.radioapp.model.spritpreise;

import java.util.List;

public class SpritpreiseComplaintFormSectionVO extends SpritpreiseSpecialSectionVO {

	private String submitURL;
	/**
	 * Filled by SpritpreiseDAO in sorted key order; null when the JSON has no complaintTypes.
	 */
	private List<SpritpreiseComplaintTypeVO> complaintTypes;
	
	public String getSubmitURL() {
		return submitURL;
	}

	public void setSubmitURL(String submitURL) {
		this.submitURL = submitURL;
	}

	public List<SpritpreiseComplaintTypeVO> getComplaintTypes() {
		return complaintTypes;
	}

	public void setComplaintTypes(List<SpritpreiseComplaintTypeVO> complaintTypes) {
		this.complaintTypes = complaintTypes;
	}
}
