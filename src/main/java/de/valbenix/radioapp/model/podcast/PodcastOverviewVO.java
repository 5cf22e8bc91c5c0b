/*
 * Holds one podcast with a list of further podcasts given as news items and a hash string. The
 * podcast starts as an empty PodcastVO, while the further-podcast list stays null until it is set
 * or first added to.
 */
package de.valbenix.radioapp.model.podcast;

import de.valbenix.radioapp.model.news.NewsItemVO;

import java.util.ArrayList;
import java.util.List;

public class PodcastOverviewVO {

    private PodcastVO podcast = new PodcastVO();
    private List<NewsItemVO> additionalPodcasts = null;
    private String hash;

    public PodcastVO getPodcast() { return podcast; }

    public void setPodcast(PodcastVO podcast) { this.podcast = podcast; }

    public List<NewsItemVO> getAdditionalPodcasts() { return additionalPodcasts; }

    public void setAdditionalPodcasts(List<NewsItemVO> additionalPodcasts) { this.additionalPodcasts = additionalPodcasts; }

    public String getHash() { return hash; }

    public void setHash(String hash) { this.hash = hash; }

    public void addAdditionalPodcast(NewsItemVO podcast) {
        // The list is created lazily, so getAdditionalPodcasts returns null until the first add.
        if (additionalPodcasts == null) { additionalPodcasts = new ArrayList<>(); }
        additionalPodcasts.add(podcast);
    }

    public void clearAdditionalPodcasts() {
        if (additionalPodcasts != null) {
            additionalPodcasts.clear();
        }
    }
}
