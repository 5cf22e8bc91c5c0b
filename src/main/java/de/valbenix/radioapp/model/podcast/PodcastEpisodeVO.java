/*
 * Holds one podcast episode for listing and playback: title, mp3 address, description, display
 * date and a ScaledImageVO with its images.
 */
package de.valbenix.radioapp.model.podcast;

import de.valbenix.radioapp.model.ScaledImageVO;

/**
 * One episode of a podcast: its title, mp3 stream, description, date text and images.
 */
public class PodcastEpisodeVO {

    /**
     * The four text fields start as empty strings and images starts as null, so only getImages
     * returns null unless a setter stores null.
     */
    private String title = "";
    private String mp3Url = "";
    private String description = "";
    private String visibleDate = "";
    private ScaledImageVO images = null;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getMp3Url() { return mp3Url; }

    public void setMp3Url(String mp3Url) { this.mp3Url = mp3Url; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getVisibleDate() { return visibleDate; }

    public void setVisibleDate(String visibleDate) { this.visibleDate = visibleDate; }

    public ScaledImageVO getImages() { return images; }

    public void setImages(ScaledImageVO images) { this.images = images; }
}
