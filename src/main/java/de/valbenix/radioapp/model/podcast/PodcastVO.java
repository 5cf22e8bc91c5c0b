package de.valbenix.radioapp.model.podcast;

import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

import java.util.ArrayList;
import java.util.List;

public class PodcastVO {

    private int id = 0;
    private String visibleDate = "";
    private String headline = "";
    private String copyright;
    /**
     * Stays null until addPodcastEpisode or setPodcastEpisodes runs, so a podcast without episodes
     * reports null, not an empty list.
     */
    private List<PodcastEpisodeVO> podcastEpisodes = null;
    private ScaledImageVO image = null;
    private String content = "";
    private SocialMediaVO social;

    public int getId() { return id; }

    public void setId(int id) {
        this.id = id;
    }

    public String getVisibleDate() {
        return visibleDate;
    }

    public void setVisibleDate(String visibleDate) { this.visibleDate = visibleDate; }

    public String getHeadline() { return headline; }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public ScaledImageVO getImage() {
        return image;
    }

    public void setImage(ScaledImageVO image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) { this.content = content; }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public List<PodcastEpisodeVO> getPodcastEpisodes() { return podcastEpisodes; }

    public void setPodcastEpisodes(List<PodcastEpisodeVO> podcastEpisodes) { this.podcastEpisodes = podcastEpisodes; }

    /**
     * Appends in call order, so episodes keep the order in which the loader reads them from the
     * JSON array.
     */
    public void addPodcastEpisode(PodcastEpisodeVO podcast) {
        if (podcastEpisodes == null) {
            podcastEpisodes = new ArrayList<>();
        }
        podcastEpisodes.add(podcast);
    }

    /**
     * Empties the list in place but keeps it non-null, so after clearing, getPodcastEpisodes
     * returns an empty list rather than null.
     */
    public void clearPodcastEpisode() {
        if (podcastEpisodes != null) {
            podcastEpisodes.clear();
        }
    }

    public SocialMediaVO getSocial() {
        return social;
    }

    public void setSocial(SocialMediaVO social) {
        this.social = social;
    }
}
