/*
 * Describes the view a help screen points at: the view itself, a layout resource ID, which arrow
 * style to draw and an optional drawable ID. Both int IDs start at -1, and HelpDAO replaces them
 * with resource IDs it resolves by name.
 */
package de.valbenix.radioapp.help.model;

import android.view.View;

public class TargetVO {

	public enum ETargetHighlighter {
		LEFT, RIGHT_HEAVY, RIGHT_LIGHT;
	};

	private View view;
	private int layoutID;
	private ETargetHighlighter highlighter;
	private int targetDrawable;

	public TargetVO() {
		this(null, -1, ETargetHighlighter.LEFT);
	}

	public TargetVO(View view, int layoutID, ETargetHighlighter highlighter) {
		this.view = view;
		this.layoutID = layoutID;
		this.highlighter = highlighter;
		// Stays -1 unless HelpDAO finds a drawable key in the JSON target.
		this.targetDrawable = -1;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getLayoutID() {
		return layoutID;
	}

	public void setLayoutID(int layoutID) {
		this.layoutID = layoutID;
	}

	public ETargetHighlighter getHighlighter() {
		return highlighter;
	}

	public void setHighlighter(ETargetHighlighter highlighter) {
		this.highlighter = highlighter;
	}

	/**
	 * Maps the highlighter to a drawable resource name, e.g. RIGHT_HEAVY gives
	 * help_arrow_right_heavy. A null highlighter matches no branch and yields the initial value.
	 */
	public String getHighlighterName() {
		String drawable = "";
		if (highlighter == ETargetHighlighter.LEFT) {
			drawable = "help_arrow_left";
		} else if (highlighter == ETargetHighlighter.RIGHT_HEAVY) {
			drawable = "help_arrow_right_heavy";
		} else if (highlighter == ETargetHighlighter.RIGHT_LIGHT) {
			drawable = "help_arrow_right_light";
		}
		return drawable;
	}

	public boolean isEmpty() {
		if (view != null && layoutID > -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the targetDrawable
	 */
	public int getTargetDrawable() {
		return targetDrawable;
	}

	/**
	 * @param targetDrawable the targetDrawable to set
	 */
	public void setTargetDrawable(int targetDrawable) {
		this.targetDrawable = targetDrawable;
	}

}
