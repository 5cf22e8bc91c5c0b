/*
 * Describes one help screen: which page it is, how it advances (Mode), its ordered text and image
 * contents, an optional view to point at, and an optional IHelpDecidable. HelpDAO builds each
 * instance with the default constructor and then calls setters, so any key missing from the JSON
 * keeps the defaults set here.
 */
package de.valbenix.radioapp.help.model;

import de.valbenix.radioapp.configuration.HelpConfiguration.EHelpPage;
import de.valbenix.radioapp.help.HelpManager;
import de.valbenix.radioapp.help.IHelpDecidable;

import java.util.ArrayList;

public class HelpScreenVO {

	private HelpManager.Mode mode;
	private EHelpPage page;
	private ArrayList<ContentVO> contents;
	private TargetVO target;
	private IHelpDecidable decidable;
	private boolean showOnlyFirstTime = false;

	public HelpScreenVO(EHelpPage page, ArrayList<ContentVO> contents, TargetVO target, HelpManager.Mode mode, IHelpDecidable decidable) {
		this.page = page;
		this.mode = mode;
		// A null list is replaced by an empty one, so addContent and getContentAtIndex can rely on
		// contents being non-null.
		this.contents = (contents != null) ? contents : new ArrayList<ContentVO>();
		this.target = target;
		this.decidable = decidable;
		this.showOnlyFirstTime = false;
	}

	public HelpScreenVO() {
		this(EHelpPage.DEFAULT, new ArrayList<ContentVO>(), null, HelpManager.Mode.NEXT, null);
	}

	/**
	 * True only when a TargetVO exists, its view was found and its layout ID is above -1. A target
	 * from the TargetVO default constructor, with a null view and -1, therefore counts as no
	 * target.
	 */
	public boolean hasTarget() {
		return (target != null && target.getView() != null && target.getLayoutID() > -1);
	}

	public HelpManager.Mode getMode() {
		return mode;
	}

	public void setMode(HelpManager.Mode mode) {
		this.mode = mode;
	}

	public EHelpPage getPage() {
		return page;
	}

	public void setPage(EHelpPage page) {
		this.page = page;
	}

	public TargetVO getTarget() {
		return target;
	}

	public void setTarget(TargetVO target) {
		this.target = target;
	}

	/**
	 * @return the decidable
	 */
	public IHelpDecidable getDecidable() {
		return decidable;
	}

	/**
	 * @param decidable
	 *            the decidable to set
	 */
	public void setDecidable(IHelpDecidable decidable) {
		this.decidable = decidable;
	}

	public ArrayList<ContentVO> getContents() {
		return contents;
	}

	/**
	 * Null for an index at or beyond size; a negative index reaches ArrayList.get and throws.
	 */
	public ContentVO getContentAtIndex(int index) {
		if (index < contents.size()) {
			return contents.get(index);
		}
		return null;
	}

	public void setContens(ArrayList<ContentVO> contents) {
		this.contents = contents;
	}

	public void addContent(ContentVO content) {
		contents.add(content);
	}

	@Override
	public String toString() {
		return "HelpScreenVO [mode=" + mode + ", page=" + page + ", target=" + target + ", contents=" + contents + ", decidable=" + decidable + "]";
	}

	public boolean isShowOnlyFirstTime() {
		return showOnlyFirstTime;
	}

	public void setShowOnlyFirstTime(boolean showOnlyFirstTime) {
		this.showOnlyFirstTime = showOnlyFirstTime;
	}

}
