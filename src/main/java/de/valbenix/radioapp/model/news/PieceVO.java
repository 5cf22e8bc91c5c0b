/*
 * Bundles the media attached to one article piece: a list of podcast episodes, a list of audio
 * clips, a gallery section and a headline. Only the headline has a default, empty text. Both lists
 * and the gallery are null until set, and the setters store the given list objects themselves.
 */
package de.valbenix.radioapp.model.news;

import de.valbenix.radioapp.model.augenzeugen.GallerySectionVO;
import de.valbenix.radioapp.model.podcast.PodcastEpisodeVO;

import java.util.List;

public class PieceVO {

    /**
     * Both lists share the PodcastEpisodeVO element type but are kept apart.
     */
    private List<PodcastEpisodeVO> podcasts, audios;
    private GallerySectionVO gallery;
    private String headline;

    public PieceVO() {
        this.podcasts = null;
        this.audios = null;
        this.gallery = null;
        this.headline = "";
    }

    public List<PodcastEpisodeVO> getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(List<PodcastEpisodeVO> podcasts) {
        this.podcasts = podcasts;
    }

    public List<PodcastEpisodeVO> getAudios() {
        return audios;
    }

    public void setAudios(List<PodcastEpisodeVO> audios) {
        this.audios = audios;
    }

    public GallerySectionVO getGallery() {
        return gallery;
    }

    public void setGallery(GallerySectionVO gallery) {
        this.gallery = gallery;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }


}
