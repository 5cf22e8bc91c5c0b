/*
 * Holds intro text, an image file name, a SectionVO, optional social data and a list of RegionVO,
 * each carrying its own schools. The fields start as empty strings, a fresh SectionVO, null social
 * data and an empty region list. SchulausfaelleDAO fills them from JSON.
 */
package de.valbenix.radioapp.model.traffic;

import de.valbenix.radioapp.model.SectionVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

import java.util.ArrayList;

public class SchulausfaelleVO {
	private String content;
	private String image;
	private SectionVO section;
	private SocialMediaVO social;
	private ArrayList<RegionVO> regions;	
	
	public SchulausfaelleVO() {
		this.content = "";
		this.image = "";
		this.section = new SectionVO();
		// Stays null unless the parser finds a social entry, so readers of getSocial must allow
		// for null.
		this.social = null;
		this.regions = new ArrayList<RegionVO>();
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public SectionVO getSection() {
		return section;
	}

	public void setSection(SectionVO section) {
		this.section = section;
	}

	public SocialMediaVO getSocial() {
		return social;
	}

	public void setSocial(SocialMediaVO social) {
		this.social = social;
	}

	public ArrayList<RegionVO> getRegions() {
		return regions;
	}

	public void setRegions(ArrayList<RegionVO> regions) {
		this.regions = regions;
	}
	
	public RegionVO getRegionAtIndex(int regionIndex) {
		// Follows the same bounds rule as RegionVO: an index at or past the end gives null, and a
		// negative one throws.
		return regionIndex < regions.size() ? regions.get(regionIndex) : null;
	}
	
	public void addRegion(RegionVO regionVO) {
		this.regions.add(regionVO);
	}
	
	public void clearRegions() {
		this.regions.clear();
	}
	
	public int getAmountOfRegions() {
		return this.regions.size();
	}
	
	/**
	 * Counts schools across all regions: regions with 3 and 0 schools give 3, and no regions give
	 * 0.
	 */
	public int getAmountOfSchulausfaelle() {
		int amount = 0;
		for (RegionVO regionVO : regions) {
			amount += regionVO.getAmountOfSchools();
		}
		return amount;
	}

	@Override
	public String toString() {
		return "SchulausfaelleVO [content=" + content + ", image=" + image
				+ ", section=" + section + ", social=" + social + ", regions="
				+ regions + "]";
	}

}
