/*
 * Common base for help-screen content items; EContentType tells TEXT and IMAGE apart.
 */
package de.valbenix.radioapp.help.model;

public class ContentVO {
	
	public enum EContentType {
		TEXT, IMAGE;
	}

	public ContentVO() {
	}
	
}
