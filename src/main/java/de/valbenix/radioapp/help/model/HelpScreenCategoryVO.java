/*
 * Groups the help screens of one EHelpCategory into an ordered list, which HelpDAO fills from JSON
 * and callers then step through by index. The list is held by reference, so getHelpScreens,
 * addHelpScreen and getAmountOfHelpScreens all act on the same list that the constructor or setter
 * was given.
 */
package de.valbenix.radioapp.help.model;

import de.valbenix.radioapp.configuration.HelpConfiguration.EHelpCategory;

import java.util.ArrayList;

public class HelpScreenCategoryVO {

	private EHelpCategory category;
	private ArrayList<HelpScreenVO> helpScreens;

	public HelpScreenCategoryVO() {
		this(EHelpCategory.DEFAULT, new ArrayList<HelpScreenVO>());
	}

	public HelpScreenCategoryVO(EHelpCategory category) {
		this(category, new ArrayList<HelpScreenVO>());
	}

	public HelpScreenCategoryVO(EHelpCategory category, ArrayList<HelpScreenVO> helpScreens) {
		this.category = category;
		this.helpScreens = helpScreens;
	}

	/**
	 * @return the category
	 */
	public EHelpCategory getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(EHelpCategory category) {
		this.category = category;
	}

	/**
	 * @return the helpScreens
	 */
	public ArrayList<HelpScreenVO> getHelpScreens() {
		return helpScreens;
	}

	/**
	 * @param helpScreens
	 *            the helpScreens to set
	 */
	public void setHelpScreens(ArrayList<HelpScreenVO> helpScreens) {
		this.helpScreens = helpScreens;
	}

	/**
	 * Returns null for any index at or past the end, e.g. index 2 on a two-screen list; a negative
	 * index passes this check, and ArrayList.get then throws.
	 */
	public HelpScreenVO getHelpScreenAtIndex(int index) {
		if (index < helpScreens.size()) {
			return helpScreens.get(index);
		}
		return null;
	}

	public void addHelpScreen(HelpScreenVO helpScreen) {
		helpScreens.add(helpScreen);
	}

	public int getAmountOfHelpScreens() {
		return helpScreens.size();
	}
	
	@Override
	public String toString() {
		return "HelpScreenCategory [category=" + category + ", helpScreens=" + helpScreens + "]";
	}

}
