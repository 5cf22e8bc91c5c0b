/*
 * Holds one song's display and link data as mutable strings: artist and title for text, cover and
 * hook addresses for the image and preview playback, and four shop links. Each field starts as an
 * empty string, so a getter returns null only when a setter or the full constructor stored null.
 */
package de.valbenix.radioapp.model.music;

/**
 * A song of the charts or the playlist: artist, title, cover image URL, the URL of its short
 * preview ("hook") and the shop links. Everything starts as an empty string, so a song without
 * cover still parses to an (empty) image address.
 */
public class SongVO {
    private String artist = "";
    private String title = "";
    private String coverUrl = "";
    private String hookUrl = "";
    private String itunesUrl = "";
    private String amazonUrl = "";
    private String musicloadUrl = "";
    private String playstoreUrl = "";

    /**
     * Leaves every field at its empty default so the setters can fill it.
     */
    public SongVO() {

    }

    /**
     * Assigns the eight arguments in order. A null argument replaces the empty default with null.
     */
    public SongVO(String artist, String title, String coverUrl, String hookUrl,
                  String itunesUrl, String amazonUrl, String musicloadUrl, String playstoreUrl) {
        this.artist = artist;
        this.title = title;
        this.coverUrl = coverUrl;
        this.hookUrl = hookUrl;
        this.itunesUrl = itunesUrl;
        this.amazonUrl = amazonUrl;
        this.musicloadUrl = musicloadUrl;
        this.playstoreUrl = playstoreUrl;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getHookUrl() {
        return hookUrl;
    }

    public void setHookUrl(String hookUrl) {
        this.hookUrl = hookUrl;
    }

    public void setItunesUrl(String itunesUrl) {
        this.itunesUrl = itunesUrl;
    }

    public String getAmazonUrl() {
        return amazonUrl;
    }

    public void setAmazonUrl(String amazonUrl) {
        this.amazonUrl = amazonUrl;
    }

    public String getMusicloadUrl() {
        return musicloadUrl;
    }

    public void setMusicloadUrl(String musicloadUrl) {
        this.musicloadUrl = musicloadUrl;
    }

    public String getPlaystoreUrl() {
        return playstoreUrl;
    }

    public void setPlaystoreUrl(String playstoreUrl) {
        this.playstoreUrl = playstoreUrl;
    }

    @Override
    public String toString() {
        // Lists only artist, title, cover and hook; the shop links are left out.
        return "SongVO [artist=" + artist + ", title=" + title + ", coverUrl=" + coverUrl + ", hookUrl=" + hookUrl + "]";
    }
}
