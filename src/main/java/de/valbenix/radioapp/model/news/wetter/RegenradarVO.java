/*
 * Holds a rain radar result: the file name of a background image and an ordered list of frame
 * image names.
 */
package de.valbenix.radioapp.model.news.wetter;

import java.util.ArrayList;
import java.util.List;

public class RegenradarVO {
	
	private String background = "";
	private List<String> frames = null;

	public RegenradarVO() {
	}

	public String getBackground() {
		return this.background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	/**
	 * Creates an empty list on the first call when none was set, so callers never get null;
	 * setFrames(null) brings back this behaviour.
	 */
	public List<String> getFrames() {
		if(this.frames == null) {
			this.frames = new ArrayList<String>();
		}
		
		return this.frames;
	}

	public void setFrames(List<String> frames) {
		this.frames = frames;
	}

}
