package de.valbenix.radioapp.model.blitzer;

import de.valbenix.radioapp.model.ListVO;

/**
 * One region of speed camera reports: the region's id and name, and its cams as the list itself.
 */
public class BlitzerVO extends ListVO<CamVO> {

	private static final long serialVersionUID = 4021876551290784310L;

	private int regionID;
	private String region = "";

	public int getRegionID() {
		return regionID;
	}

	public void setRegionID(int regionID) {
		this.regionID = regionID;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
