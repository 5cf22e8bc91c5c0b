/*
 * Help content holding one text string, set once in the constructor.
 */
package de.valbenix.radioapp.help.model;

public class TextVO extends ContentVO {

	private String text;

	public TextVO(String text) {
		super();
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
