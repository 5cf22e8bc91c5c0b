package de.valbenix.radioapp.model.eilmeldungen;

import java.util.List;

/**
 * The breaking news of the ticker: the messages, the header label and the link a tap opens.
 */
public class EilmeldungenVO {

	private final List<String> messages;
	private final String label;
	private final String link;


	public EilmeldungenVO(List<String> messages, String label, String link) {
		this.messages = messages;
		this.label = label;
		this.link = link;
	}


	public List<String> getMessages() {
		return messages;
	}


	public String getLabel() {
		return label;
	}


	public String getLink() {
		return link;
	}
}
