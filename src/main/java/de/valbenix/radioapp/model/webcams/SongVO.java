package de.valbenix.radioapp.model.webcams;

/**
 * The song now playing in the studio: title, artist and cover URL. All start as empty strings.
 */
public class SongVO {

	private String title = "";
	private String artist = "";
	private String cover = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	@Override
	public String toString() {
		return "SongVO [title=" + title + ", artist=" + artist + ", cover=" + cover + "]";
	}
}
