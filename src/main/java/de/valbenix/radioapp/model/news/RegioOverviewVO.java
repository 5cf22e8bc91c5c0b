package de.valbenix.radioapp.model.news;

import de.valbenix.radioapp.model.ListVO;

import java.util.List;

/**
 * News of one region: its display name and its news items (the list starts empty).
 */
public class RegioOverviewVO {

    private String displayName;
    private final ListVO<NewsItemVO> regionews = new ListVO<NewsItemVO>();
    private String hash;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<NewsItemVO> getRegionews() {
        return regionews;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
