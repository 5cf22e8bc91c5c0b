package de.valbenix.radioapp.model.tiles;

import de.valbenix.radioapp.model.ListVO;

/**
 * Content of a news tile: the teasers shown in the tile, plus the hash and text the tile content
 * document gives for it. The hash is handed to the news DAOs so they can tell whether their
 * cached list is still current.
 */
public class NewsContentVO extends ListVO<ContentVO> implements IContentVO {

	private static final long serialVersionUID = 1L;

	private String hash = "";
	private String text = "";


	public String getHash() {
		return hash;
	}


	public void setHash(String hash) {
		this.hash = hash;
	}


	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}
}
