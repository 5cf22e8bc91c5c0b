/*
 * Plain holder for one track's metadata: title and artist, store and like links, cover image URLs
 * in six variants, and timing values, exposed through getters and setters with no logic of its
 * own. All fields use boxed or reference types, so any of them can be null when unset.
 */
package de.valbenix.radioapp.model.radio.player.songinfo;

public class JSTitleInfo {
	
	/**
	 * Fields are package-private, so code in this package can read and write them directly without
	 * going through the setters.
	 */
	Long dbid; 
	String title; 
	String artist;
	/**
	 * Boxed Boolean: when unset it is null, and using getReleased() in a boolean condition then
	 * throws NullPointerException on unboxing.
	 */
	Boolean released;
	String googlePlayUrl; 
	String amazonURL; 
	String musicloadURL; 
	String facebookLikeURL; 
	/**
	 * Six independent URL fields, one per numeric suffix; nothing here chooses between them or
	 * falls back from one to another.
	 */
	String coverImageURL50;
	String coverImageURL120;
	String coverImageURL150;
	String coverImageURL200;
	String coverImageURL300;
	String coverImageURL400;
	/**
	 * Stored as given: nothing here checks that endDate follows startDate or that duration matches
	 * their difference, and this class does not fix their unit.
	 */
	Long startDate;
	Long endDate; 
	Long duration; 
	/**
	 * A separate text value, not derived from duration here, so the two can disagree when set
	 * independently.
	 */
	String lengthDisplay;

	public Long getDbid() {
		return dbid;
	}

	public void setDbid(Long dbid) {
		this.dbid = dbid;
	}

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

	public Boolean getReleased() {
		return released;
	}

	public void setReleased(Boolean released) {
		this.released = released;
	}

	public String getGooglePlayUrl() {
		return googlePlayUrl;
	}

	public void setGooglePlayUrl(String googlePlayUrl) {
		this.googlePlayUrl = googlePlayUrl;
	}

	public String getAmazonURL() {
		return amazonURL;
	}

	public void setAmazonURL(String amazonURL) {
		this.amazonURL = amazonURL;
	}

	public String getMusicloadURL() {
		return musicloadURL;
	}

	public void setMusicloadURL(String musicloadURL) {
		this.musicloadURL = musicloadURL;
	}

	public String getFacebookLikeURL() {
		return facebookLikeURL;
	}

	public void setFacebookLikeURL(String facebookLikeURL) {
		this.facebookLikeURL = facebookLikeURL;
	}

	public String getCoverImageURL50() {
		return coverImageURL50;
	}

	public void setCoverImageURL50(String coverImageURL50) {
		this.coverImageURL50 = coverImageURL50;
	}

	public String getCoverImageURL120() {
		return coverImageURL120;
	}

	public void setCoverImageURL120(String coverImageURL120) {
		this.coverImageURL120 = coverImageURL120;
	}

	public String getCoverImageURL150() {
		return coverImageURL150;
	}

	public void setCoverImageURL150(String coverImageURL150) {
		this.coverImageURL150 = coverImageURL150;
	}

	public String getCoverImageURL200() {
		return coverImageURL200;
	}

	public void setCoverImageURL200(String coverImageURL200) {
		this.coverImageURL200 = coverImageURL200;
	}

	public String getCoverImageURL300() {
		return coverImageURL300;
	}

	public void setCoverImageURL300(String coverImageURL300) {
		this.coverImageURL300 = coverImageURL300;
	}

	public String getCoverImageURL400() {
		return coverImageURL400;
	}

	public void setCoverImageURL400(String coverImageURL400) {
		this.coverImageURL400 = coverImageURL400;
	}

	public Long getStartDate() {
		return startDate;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	public Long getEndDate() {
		return endDate;
	}

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}

	/**
	 * Returns null when unset; assigning the result to a primitive long then throws
	 * NullPointerException.
	 */
	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public String getLengthDisplay() {
		return lengthDisplay;
	}

	public void setLengthDisplay(String lengthDisplay) {
		this.lengthDisplay = lengthDisplay;
	}

}
